/*
 * Empty placeholder view. It only takes up layout space.
 */
package cmcc.indoormap.view;

import android.content.Context;
import android.view.View;

/**
 * 左上角的占位面板 (布局与指南针同尺寸), 不画内容.
 */
public class TopLeftView extends View {
	public TopLeftView(Context context) {
		super(context);
	}
}
