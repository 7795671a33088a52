/*
 * Robolectric tests of the multi-floor map screens, driven through AppHost. Each test opens its
 * own MainActivity and taps views by their id names. It then reads the map view's level, scale and
 * routes, or the texts on screen. Several tests write a position into the "indoorloc" preferences
 * before the map opens: a building id, a floor and two coordinates. The map then starts from that
 * fix.
 */
package com.evrerel.chinamobile.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cmcc.indoormap.entity.InDoorLocationMap;
import cmcc.indoormap.inf.OnRoutedListener;
import cmcc.indoormap.view.CMapView;

import com.evrerel.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	/**
	 * Opens the map screen, gives it one second to load, and fails unless it is the current
	 * screen.
	 */
	private AppHost openMap() {
		Context app = RuntimeEnvironment.getApplication();
		AppHost host = AppHost.start(new Intent(app, MainActivity.class)).waitSeconds(1);
		assertTrue(host.current() instanceof MainActivity);
		return host;
	}

	@Test
	public void showsBuildingFloorsZoomCompassAndScale() {
		AppHost host = openMap();
		CMapView map = (CMapView) host.view("indoormapview");
		// The map opens on floor "1".
		assertEquals("1", map.getCurLevel());
		float scale = map.getCurRealScale();
		assertTrue(scale > 0);
		host.tap("mBtn_zoom_in");
		// Zoom in halves the real scale, and each zoom out doubles it. With start scale s the path
		// is s, s/2, s, 2s.
		assertEquals(scale / 2, map.getCurRealScale(), 1e-6);
		host.tap("mBtn_zoom_out").tap("mBtn_zoom_out");
		assertEquals(scale * 2, map.getCurRealScale(), 1e-6);
		// A second switch up still returns "2", so the switch stays on the top floor it reached.
		assertEquals("2", map.switchUpFloor());
		assertEquals("2", map.switchUpFloor());
		assertEquals("1", map.switchDownFloor());
		// This only checks that the compass view is still there after a tap.
		host.tap("compass");
		assertNotNull(host.view("compass"));
	}

	@Test
	public void searchesRoomsByNameAndEmptySearch() {
		AppHost host = openMap().tap("img_search");
		host.waitFor(SearchActivity.class, 2);
		host.tap("search_btn");
		// An empty search shows a toast; AppHost lists toasts among the texts with a "toast: "
		// prefix.
		assertTrue(host.texts().contains("toast: 请输入搜索内容"));
		host.type("search_content", "展台").tap("search_btn").waitFor(SearchResultActivity.class, 2);
		assertTrue(host.texts().contains("展台101"));
		assertTrue(host.texts().contains("展台201"));
		// the closed result screens leave the list of screens that the map's exit finishes
		Activity results = host.current();
		host.back().type("search_content", "会议室").tap("search_btn").waitFor(SearchResultActivity.class, 2);
		assertTrue(host.texts().contains("会议室101"));
		host.back();
		// activityList is read by reflection from the TZShow singleton. After both result screens
		// close it must hold only the current screen.
		List<Activity> kept = ReflectionHelpers.getField(TZShow.getInstance(), "activityList");
		assertFalse(kept.contains(results));
		assertEquals(Arrays.asList(host.current()), kept);
	}

	@Test
	public void plansRouteFromMyPositionToATappedRoomWithDistance() {
		RuntimeEnvironment.getApplication().getSharedPreferences("indoorloc", Context.MODE_PRIVATE).edit()
				.putString("position", "1133,1,116.3002,39.98015").commit();
		// Three seconds give the first position fix time to arrive before the map is tapped.
		AppHost host = openMap().waitSeconds(3);
		CMapView map = (CMapView) host.view("indoormapview");
		// Taps right of centre at the same point for down and up, where the test expects room
		// 会议室101.
		float x = map.getWidth() * 0.6f, y = map.getHeight() / 2f;
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		host.waitSeconds(1).tap("gotohere").waitSeconds(2); // the bottom bar shows once it has slid in
		List<String> texts = host.texts();
		assertTrue(texts.contains("会议室101"));
		// The texts go in as the assert message, so a failure prints what was on screen.
		assertTrue(texts.toString(), texts.contains("全程120米，步行约2分钟"));
	}

	@Test
	public void navigatingWithOnlyAnEndPointAsksForTheStartWithoutPlanning() {
		AppHost host = openMap();
		CMapView map = (CMapView) host.view("indoormapview");
		float x = map.getWidth() * 0.6f, y = map.getHeight() / 2f;
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// With only an end point set, pressing navigate must not show the planning message.
		List<String> texts = host.waitSeconds(1).tap("end").waitSeconds(1).tap("mBtn_nav").waitSeconds(1).texts();
		assertFalse(texts.toString(), texts.contains("正在规划路线…"));
	}

	@Test
	public void routeAcrossFloorsGoesThroughTheStairs() {
		CMapView map = (CMapView) openMap().view("indoormapview");
		final String[] path = new String[1];
		// Both points are in building 1133; the start is on floor 1 and the end on floor 2.
		InDoorLocationMap from = new InDoorLocationMap(1133, "1", "");
		from.setcordx(116.3002f);
		from.setcordy(39.98015f);
		InDoorLocationMap to = new InDoorLocationMap(1133, "2", "");
		to.setcordx(116.3013f);
		to.setcordy(39.98055f);
		map.planRoute(from, to, "ll", new OnRoutedListener() {
			public void onRouteBack(String p, float d) {
				path[0] = p;
			}
		});
		// The listener may answer later, so the test yields for up to three seconds until path[0]
		// is filled.
		long end = System.currentTimeMillis() + 3000;
		while (path[0] == null && System.currentTimeMillis() < end)
			Thread.yield();
		// entrance, hall, stairs on 1, stairs on 2, hall, room
		String[] coordinates = path[0].split(",");
		String floors = "";
		// The path is a comma list of triples with the floor third. Starting at index 2 and
		// stepping by 3 collects one floor per point.
		for (int i = 2; i < coordinates.length; i += 3)
			floors += coordinates[i];
		// Six points, and the floor changes only once, from 1 to 2.
		assertEquals("111222", floors);
	}

	@Test
	public void showsMyPositionFromPositioningStandIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("indoorloc", Context.MODE_PRIVATE).edit()
				.putString("position", "1133,2,116.3007,39.9805").commit();
		AppHost host = openMap().waitSeconds(3);
		// The map switches to the floor of the fix, and the floor label shows it with 层 appended.
		assertEquals("2", ((CMapView) host.view("indoormapview")).getCurLevel());
		assertEquals("2层", ((TextView) host.view("tv_current_floor")).getText().toString());
	}

	@Test
	public void leavingTheMapStopsPositioning() {
		RuntimeEnvironment.getApplication().getSharedPreferences("indoorloc", Context.MODE_PRIVATE).edit()
				.putString("position", "1133,1,116.3002,39.98015").commit();
		AppHost host = openMap().waitSeconds(3);
		MainActivity map = (MainActivity) host.current();
		host.back();
		// back finishes the map screen.
		assertTrue(map.isDestroyed());
		// isfirstloadMapOver is read before and after five more seconds. An unchanged value shows
		// that nothing more was handled once the screen had closed.
		int fixes = ReflectionHelpers.getField(map, "isfirstloadMapOver");
		host.waitSeconds(5);
		assertEquals(fixes, (int) ReflectionHelpers.getField(map, "isfirstloadMapOver"));
	}
}
