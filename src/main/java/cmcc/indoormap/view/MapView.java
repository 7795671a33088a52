/*
 * Draws the current floor of a Building and maps between degrees and screen pixels. It also drives
 * floor, zoom, search and routing. Every state change goes through mapChanged, which recomputes
 * metres per pixel and pushes the floor label, scale, north direction and position to the owning
 * CmccIndoorMapView when one is set. Routes may be computed off the main thread, but showRoute
 * always applies them on the main thread.
 */
package cmcc.indoormap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cmcc.indoormap.Building;
import cmcc.indoormap.entity.InDoorLocationMap;
import cmcc.indoormap.entity.RoomInfo;
import cmcc.indoormap.entity.SearchResult;
import cmcc.indoormap.inf.OnTouchPointListener;

import java.util.ArrayList;

/**
 * 地图引擎视图: 房间画成带名称的矩形, 路线画成折线, 定位点画成圆点; 楼层, 缩放, 搜索与路线规划在建筑数据上计算.
 */
public class MapView extends View {
	/**
	 * May be null, as in PositionTask, and mapChanged then skips the owner updates.
	 */
	private CmccIndoorMapView owner;
	protected Building building;
	protected MapState state = new MapState();
	/* 每像素代表的米数 */
	public float realScale;
	/**
	 * The route split on commas into flat x, y, floor triples. The trailing comma adds no element,
	 * because split drops trailing empty strings.
	 */
	protected String[] routeLine;
	protected PointF position;
	protected boolean showSign = true;
	protected boolean clickOn = false;
	protected OnTouchPointListener touchListener;
	protected Handler ui = new Handler(Looper.getMainLooper());
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs, CmccIndoorMapView owner) {
		super(context, attrs);
		this.owner = owner;
	}

	/**
	 * Resets to the first floor, because the old index may not exist in the new building.
	 */
	void setBuilding(Building b) {
		building = b;
		state.floorIndex = 0;
		invalidate();
		mapChanged();
	}

	public Building getBuilding() {
		return building;
	}

	protected Building.Floor floor() {
		return building == null ? null : building.floors.get(state.floorIndex);
	}

	public String getCurFloorName() {
		return building == null ? null : floor().name;
	}

	public String getCurLevel() {
		return building == null ? null : floor().hid;
	}

	public String getFloorLabel() {
		return building == null ? "-" : floor().name;
	}

	public void setOnTouchPointListener(OnTouchPointListener listener) {
		touchListener = listener;
	}

	public void setClickOn(boolean on) {
		clickOn = on;
	}

	public void setSignIconVisibility(boolean visible) {
		showSign = visible;
		invalidate();
	}

	public void destroy() {
		building = null;
		touchListener = null;
	}

	/**
	 * Clamped at the top floor. The change is still announced even when the floor stays the same.
	 */
	public String switchUpFloor() {
		if (building != null && state.floorIndex < building.floors.size() - 1)
			state.floorIndex++;
		floorChanged();
		return getFloorLabel();
	}

	public String switchDownFloor() {
		if (building != null && state.floorIndex > 0)
			state.floorIndex--;
		floorChanged();
		return getFloorLabel();
	}

	/**
	 * An unknown floor name leaves the current floor unchanged.
	 */
	public String switchToFloor(String name) {
		if (building != null && building.floorIndex(name) >= 0)
			state.floorIndex = building.floorIndex(name);
		floorChanged();
		return getFloorLabel();
	}

	public void switchToPoint(String floorName, PointF pos) {
		switchToFloor(floorName);
		updateLoc(pos);
	}

	private void floorChanged() {
		invalidate();
		mapChanged();
	}

	public void zoomIn() {
		// Doubles up to 16× (1, 2, 4, 8, 16). zoomOut halves down to 0.25×.
		state.zoom = Math.min(state.zoom * 2, 16);
		floorChanged();
	}

	public void zoomOut() {
		state.zoom = Math.max(state.zoom / 2, 0.25f);
		floorChanged();
	}

	public void updateLoc(float x, float y) {
		updateLoc(new PointF(x, y));
	}

	public void updateLoc(PointF point) {
		position = point;
		floorChanged();
	}

	public void clearRoute() {
		routeLine = null;
		invalidate();
	}

	/**
	 * Substring match on room names, so an empty name matches every room. A null floorName
	 * searches all floors, and otherwise it may be a floor's name or its hid.
	 */
	public ArrayList<SearchResult> search(String name, String floorName) {
		ArrayList<SearchResult> results = new ArrayList<SearchResult>();
		if (building == null)
			return results;
		for (Building.Floor f : building.floors)
			for (Building.Room r : f.rooms)
				if ((floorName == null || floorName.equals(f.name) || floorName.equals(f.hid)) && r.name.contains(name))
					results.add(new SearchResult(r.center(), r.name, r.desc, f.hid, r.id, r.type));
		return results;
	}

	/**
	 * Floors are compared by index, so floorName may be a name or a hid. An unknown floorName
	 * gives index -1, which matches no room.
	 */
	protected Building.Room roomNamed(String name, String floorName) {
		for (Building.Room r : building.rooms.values())
			if (r.name.equals(name) && (floorName == null || building.floorIndex(floorName) == building.floorIndex(r.floor)))
				return r;
		return null;
	}

	public void planRoute(String startName, String startFloor, String endName, String endFloor) {
		if (building == null)
			return;
		Building.Room a = roomNamed(startName, startFloor), b = roomNamed(endName, endFloor);
		if (a != null && b != null)
			showRoute(building.route(a, b, new float[1]));
	}

	/** 在给定的两个位置 (各取所在楼层最近的房间) 之间求路线; length[0] 得其长度 (米). */
	String route(InDoorLocationMap start, InDoorLocationMap end, float[] length) {
		// Each endpoint snaps to the nearest room on its own level. Either level being unknown
		// gives null and draws nothing.
		if (building == null || building.floorIndex(start.getLevel()) < 0 || building.floorIndex(end.getLevel()) < 0)
			return null;
		Building.Room a = building.nearest(start.getLevel(), new PointF(start.getcordx(), start.getcordy()));
		Building.Room b = building.nearest(end.getLevel(), new PointF(end.getcordx(), end.getcordy()));
		String path = building.route(a, b, length);
		showRoute(path);
		return path;
	}

	void showRoute(final String path) {
		// Posted to the main thread because route runs on RouteTask's worker thread, and routeLine
		// is only touched during drawing.
		ui.post(new Runnable() {
			public void run() {
				routeLine = path == null ? null : path.split(",");
				invalidate();
			}
		});
	}

	/* 经纬度 -> 屏幕坐标 (当前楼层的包围盒居中, 乘以缩放) */
	protected PointF toScreen(float x, float y) {
		// The box spans the rooms of every floor, so all floors share one transform. Screen y is
		// flipped because latitude grows upward and pixels grow downward.
		RectF box = bounds();
		float k = pixelsPerDegree(box);
		return new PointF(getWidth() / 2f + (x - box.centerX()) * k, getHeight() / 2f - (y - box.centerY()) * k);
	}

	protected PointF toMap(float sx, float sy) {
		RectF box = bounds();
		float k = pixelsPerDegree(box);
		return new PointF(box.centerX() + (sx - getWidth() / 2f) / k, box.centerY() - (sy - getHeight() / 2f) / k);
	}

	private RectF bounds() {
		// Stays null when the building has no rooms.
		RectF box = null;
		for (Building.Floor f : building.floors)
			for (Building.Room r : f.rooms) {
				if (box == null) box = new RectF(r.rect);
				else box.union(r.rect);
			}
		return box;
	}

	private float pixelsPerDegree(RectF box) {
		// The max with 1 avoids dividing by a zero size before layout. The 0.9 leaves a margin.
		// For example, a 1000×1000 px view, a 0.01°×0.005° box and zoom 1 give 0.9·min(100000,
		// 200000) = 90000 px per degree.
		float w = Math.max(getWidth(), 1), h = Math.max(getHeight(), 1);
		return 0.9f * Math.min(w / box.width(), h / box.height()) * state.zoom;
	}

	/** 地图变化后通知外层控件 (比例尺, 指北针, 定位点) */
	protected void mapChanged() {
		if (building == null)
			return;
		// 111199 metres per degree divided by pixels per degree. At 90000 px/° that is about 1.24
		// m per pixel.
		realScale = 111199f / pixelsPerDegree(bounds());
		if (owner != null && owner.floorLabel != null) {
			owner.floorLabel.setText(getFloorLabel());
			owner.setScale(realScale);
			owner.upMapNorthDirection(state.rotation);
			if (position != null)
				owner.syncPositionPointF(toScreen(position.x, position.y));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mapChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed. Only a finger lift with clicks enabled reports a point.
		if (event.getAction() != MotionEvent.ACTION_UP || !clickOn || building == null || touchListener == null)
			return true;
		PointF p = toMap(event.getX(), event.getY());
		RoomInfo info = null;
		// When rooms overlap, the last matching room wins. info stays null outside all rooms.
		for (Building.Room r : floor().rooms)
			if (r.rect.contains(p.x, p.y))
				info = new RoomInfo(r.name, r.desc, r.id, r.type);
		touchListener.touchedPoint(new double[] { p.x, p.y }, new float[] { event.getX(), event.getY() }, info);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (building == null)
			return;
		paint.setTextSize(24);
		for (Building.Room r : floor().rooms) {
			PointF a = toScreen(r.rect.left, r.rect.top), b = toScreen(r.rect.right, r.rect.bottom);
			// min/max reorder the corners, because the y flip swaps top and bottom on screen.
			RectF rect = new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(0xE8, 0xF0, 0xFA));
			canvas.drawRect(rect, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.rgb(0x55, 0x66, 0x88));
			canvas.drawRect(rect, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawText(r.name, rect.left + 4, rect.centerY(), paint);
		}
		paint.setStrokeWidth(6);
		paint.setColor(Color.rgb(0x20, 0x90, 0x30));
		PointF last = null;
		// Walks the triples by their floor element. A segment is drawn only between consecutive
		// points that are both on the current level, so a point on another floor breaks the line
		// there.
		for (int i = 2; routeLine != null && i < routeLine.length; i += 3) {
			PointF p = routeLine[i].equals(getCurLevel())
					? toScreen(Float.parseFloat(routeLine[i - 2]), Float.parseFloat(routeLine[i - 1])) : null;
			if (p != null && last != null)
				canvas.drawLine(last.x, last.y, p.x, p.y, paint);
			last = p;
		}
		// Restores the width so the next draw's room outlines are not 6 px thick.
		paint.setStrokeWidth(1);
		if (position != null && showSign) {
			PointF p = toScreen(position.x, position.y);
			paint.setColor(Color.rgb(0x10, 0x60, 0xE0));
			canvas.drawCircle(p.x, p.y, 12, paint);
		}
	}
}
