/*
 * Runnable that computes a route through MapView.route off the main thread and hands the path
 * string and its length in metres to the listener.
 */
package cmcc.indoormap.view;

import cmcc.indoormap.entity.InDoorLocationMap;
import cmcc.indoormap.inf.OnRoutedListener;

/**
 * 在工作线程中规划路线, 结果 (路线点串与长度, 米) 交给监听者.
 */
public class RouteTask implements Runnable {
	private MapView mapView;
	private InDoorLocationMap start, end;
	private OnRoutedListener listener;

	public RouteTask(MapView mapView, InDoorLocationMap start, InDoorLocationMap end, String defaultFloor, OnRoutedListener listener) {
		this.mapView = mapView;
		this.start = start;
		this.end = end;
		this.listener = listener;
	}

	public void run() {
		float[] length = new float[1];
		// MapView.route posts the drawing itself, so this thread never touches the view's
		// routeLine.
		String path = mapView.route(start, end, length);
		// Called on the worker thread. When no route exists, path is null and length[0] is still
		// 0.
		if (listener != null)
			listener.onRouteBack(path, length[0]);
	}
}
