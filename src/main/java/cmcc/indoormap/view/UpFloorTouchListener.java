/*
 * Up-floor button that moves the map one floor up when pressed.
 */
package cmcc.indoormap.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * 上楼按钮: 按下时切到上一层并更新楼层标签.
 */
public class UpFloorTouchListener implements View.OnTouchListener {
	private CmccIndoorMapView owner;

	public UpFloorTouchListener(CmccIndoorMapView owner) {
		this.owner = owner;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Acting only on ACTION_DOWN makes one press change exactly one floor.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			owner.floorLabel.setText(owner.switchUpFloor());
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
