/*
 * Forwards the location button's clicks to CmccIndoorMapView.onClick.
 */
package cmcc.indoormap.view;

import android.view.View;

/**
 * 定位按钮: 交给 CmccIndoorMapView.onClick 切换跟随状态.
 */
public class LocButtonClickListener implements View.OnClickListener {
	private CmccIndoorMapView owner;

	public LocButtonClickListener(CmccIndoorMapView owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.onClick(v);
	}
}
