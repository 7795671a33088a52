/*
 * Acts either as the CMapView map view or as a one-shot building loader. The first constructor
 * gives a view that reports to its CMapView through mapChanged. The second gives a Runnable that
 * reads indoormap/{bid}.json on a worker thread and then, on the main thread, sets the building on
 * its target and calls back. loadMap and planRoute each start a new thread.
 */
package cmcc.indoormap.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import cmcc.indoormap.Building;
import cmcc.indoormap.entity.InDoorLocationMap;
import cmcc.indoormap.entity.RoomInfo;
import cmcc.indoormap.entity.SearchResult;
import cmcc.indoormap.inf.CmccIndoorCallBack;
import cmcc.indoormap.inf.OnMapRotateCallBack;
import cmcc.indoormap.inf.OnRoutedListener;
import cmcc.indoormap.inf.OnTouchPointListener;
import cmcc.indoormap.util.AssetLoader;
import cmcc.indoormap.util.IndoorConstants;

import java.util.ArrayList;

/**
 * 两种用法: CMapView 中的地图视图 (MapView 的功能加上 CMapView 的接口), 以及 CmccIndoorMapView 中载入建筑数据的任务.
 */
public class PositionTask extends MapView implements Runnable {
	/**
	 * Null in loader instances, which makes mapChanged a no-op for them.
	 */
	private CMapView cOwner;
	private MapView target;
	private int bid;
	private CmccIndoorCallBack callBack;
	private OnMapRotateCallBack rotateCallBack;
	/**
	 * Copy of realScale kept for CMapView readers.
	 */
	public float curRealScale;

	public PositionTask(Context context, AttributeSet attrs, CMapView owner) {
		super(context, attrs, null);
		cOwner = owner;
	}

	/** 载入任务: 在工作线程读建筑数据, 在主线程交给地图并回调. */
	public PositionTask(MapView target, int bid, CmccIndoorCallBack callBack) {
		// The loader is itself a View built only to reuse the main-thread handler. It has no owner
		// and is never shown.
		super(target.getContext(), null, null);
		this.target = target;
		this.bid = bid;
		this.callBack = callBack;
	}

	public void run() {
		final String path = "indoormap/" + bid + ".json";
		Building b = null;
		try {
			// Any failure, whether IO or JSON, becomes a null building and is reported as
			// LOAD_MAP_ERROR.
			b = new Building(AssetLoader.getText(target.getContext(), path));
		} catch (Exception e) {
			b = null;
		}
		final Building loaded = b;
		// The target's state and the callbacks are touched only on the main thread.
		ui.post(new Runnable() {
			public void run() {
				if (loaded == null) {
					if (callBack != null) callBack.onFailure(IndoorConstants.LOAD_MAP_ERROR);
					return;
				}
				target.setBuilding(loaded);
				// 调用者把结果读作 (建筑id, 逗号分隔的楼层列表)
				String hids = "";
				for (Building.Floor f : loaded.floors)
					hids += (hids.length() == 0 ? "" : ",") + f.hid;
				if (callBack != null) callBack.onLoadMapResult(loaded.bid, hids);
			}
		});
	}

	public void loadMap(int bid, CmccIndoorCallBack callBack) {
		// This view becomes the target of a new loader, so the building arrives asynchronously.
		new Thread(new PositionTask(this, bid, callBack)).start();
	}

	@Override
	protected void mapChanged() {
		// Also guards super.mapChanged, so realScale is not updated while cOwner is null.
		if (building == null || cOwner == null)
			return;
		super.mapChanged();
		curRealScale = realScale;
		if (cOwner.levelText != null)
			cOwner.levelText.setText(getLevelLabel());
		cOwner.setScale(realScale);
		cOwner.upMapNorthDirection(state.rotation);
		if (rotateCallBack != null)
			rotateCallBack.onMapRotate(state.rotation);
		// Done here because the superclass's owner is null in this mode and skips the position
		// sync.
		if (position != null)
			cOwner.syncPositionPointF(toScreen(position.x, position.y));
	}

	public String getLevelLabel() {
		return getFloorLabel();
	}

	public void updateLoc(PointF gp, boolean animate) {
		// The animate flag is ignored and the position moves at once.
		updateLoc(gp);
	}

	public void showMyTrack(PointF gp) {
		updateLoc(gp);
	}

	public void hideMyTrack() {
		// With position null, neither the dot nor the position sync runs.
		position = null;
		invalidate();
	}

	public void rotateMapToNorth() {
		state.rotation = 0;
		mapChanged();
	}

	public void finish() {
		destroy();
	}

	public void getMapRotate(OnMapRotateCallBack listener) {
		rotateCallBack = listener;
	}

	public void getCurrentTouchPoint(OnTouchPointListener listener) {
		setOnTouchPointListener(listener);
	}

	public ArrayList<SearchResult> search(String key) {
		return search(key, null);
	}

	/** 坐标所在的房间; 调用者传入的是楼层. */
	public RoomInfo pointInside(PointF p, String floor) {
		if (building == null || building.floorIndex(floor) < 0)
			return null;
		for (Building.Room r : building.floors.get(building.floorIndex(floor)).rooms)
			if (r.rect.contains(p.x, p.y))
				return new RoomInfo(r.name, r.desc, r.id, r.type);
		return null;
	}

	public void switchToPoint(String floorid, PointF pp, String Bid, String BName) {
		// The building id and name are ignored. Only the floor and the point are used.
		switchToPoint(floorid, pp);
	}

	public void planRoute(InDoorLocationMap startLoc, InDoorLocationMap endLoc, String indoor, OnRoutedListener listener) {
		// The route is computed off the main thread, and the listener is called on that worker
		// thread.
		new Thread(new RouteTask(this, startLoc, endLoc, indoor, listener)).start();
	}
}
