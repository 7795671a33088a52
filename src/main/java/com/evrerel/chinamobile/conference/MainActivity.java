/*
 * Runs the indoor map screen for the building Constanats.bid: it loads the map into a CMapView
 * behind a timed progress dialog, starts an IndoorLocClient whose fixes move the user's marker and
 * fill routeStart, and lets the user tap rooms or pick search results to set route endpoints. A
 * route request goes to CMapView.planRoute with myOnRoutedListener, which splits the returned
 * comma-separated path into per-floor entries in aPoints and route_points, then posts a code to
 * upMainButtomBarHandler to redraw the bottom bar or the step-by-step route bar. isPlanRoute
 * records whether a route is on screen, curProgState names the operation the shared progress
 * dialog belongs to, and DataManager holds the floor currently drawn. MyHandler is registered with
 * the application so other screens can send floor changes, route requests and point jumps back
 * here.
 */
package com.evrerel.chinamobile.conference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.indoormap.entity.BuildingInfo;
import cmcc.indoormap.entity.CityInfo;
import cmcc.indoormap.entity.InDoorLocationMap;
import cmcc.indoormap.entity.RoomInfo;
import cmcc.indoormap.entity.SearchResult;
import cmcc.indoormap.inf.CmccIndoorCallBack;
import cmcc.indoormap.inf.OnMapRotateCallBack;
import cmcc.indoormap.inf.OnRoutedListener;
import cmcc.indoormap.inf.OnTouchPointListener;
import cmcc.indoormap.view.CMapView;

import com.cmcc.indoorloc.InDoorLocation;
import com.cmcc.indoorloc.IndoorLocClient;
import com.cmcc.indoorloc.inf.OnGetIndoorLocListenner;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.conference.util.CalculateDistence;
import com.evrerel.chinamobile.conference.util.DataManager;
import com.evrerel.chinamobile.conference.util.LogUtiltxt;
import com.evrerel.chinamobile.conference.util.ProgressDialogWithTimeOut;
import com.evrerel.chinamobile.conference.view.CompassView;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The activity is also the click listener for most of its own controls, so onClick dispatches on
 * the view id; inner listener classes are kept as fields so the map view and location client
 * receive the same instances for the activity's lifetime.
 */
public class MainActivity extends Activity implements OnClickListener {
	private LinearLayout search_btn;
	private RelativeLayout lay_loc;
	private RelativeLayout lay_nav;
	private Button mBtn_zoom_in;
	private Button mBtn_zoom_out;
	private RelativeLayout main_bottom_bar;
	private TextView mTV_bottom_msg;
	/**
	 * detial_tv carries multi-line details; getlinecount hides it and copies its text into
	 * detial_tv2 when the text fits on one line or a route summary is showing.
	 */
	private TextView detial_tv, detial_tv2;
	private Button mBtn_nav;
	private Button startBtn;
	private Button endBtn;
	private Button mBtn_location;
	private Button gotoBtn;
	/**
	 * True while no route is on screen. The route handlers and MyHandler flip it to false when a
	 * route is drawn, and routeReset flips it back; mBtn_nav plans a route when it is true and
	 * clears the route when it is false, and map taps are handled only while it is true.
	 */
	private boolean isPlanRoute = true;
	private RelativeLayout detail;
	private ImageButton back_main;
	private RelativeLayout route_bar;
	private ImageButton left_btn;
	private ImageButton right_btn;
	private ImageView route_go;
	private RelativeLayout route_centerlay;
	private TextView route_tv1;
	private TextView route_tv2;
	private TextView route_distence;
	private RelativeLayout more_lay;
	private ImageView more_img;
	private TextView more_tv;
	/**
	 * Line count of detial_tv measured by the last getlinecount run.
	 */
	private int count = 0;
	/**
	 * True when the details text is expanded; the more_lay click toggles it between 10 and 2
	 * visible lines.
	 */
	private Boolean ismore = true;

	private ListView floor_names;
	private TextView floor_name;
	private ImageView iv_down;
	private FrameLayout route_stair;
	private TextView stair_tv;

	private LinearLayout current_floor_name;
	private TextView tv_current_floor;
	private RelativeLayout fast_switch_floor;

	private PowerManager.WakeLock wakeLock = null;

	/**
	 * A single listener instance serves every planRoute request, so every route result lands in
	 * onRouteBack regardless of which control started it.
	 */
	private myOnRoutedListener rBack = new myOnRoutedListener();

	private CMapView mView = null;
	private myCmccIndoorCallBack callBack = new myCmccIndoorCallBack();

	private IndoorLocClient mIndoorLocationClient = null;
	private myOnTouchPointListener mTouchListener = new myOnTouchPointListener();
	private myOnGetIndoorLocListenner mLocListenner = new myOnGetIndoorLocListenner();
	/**
	 * One of "none", "map_loading", "locating" or "PLAN_ROUTE". Each result callback dismisses pd
	 * only when this matches its own operation, so a location fix cannot close a dialog opened for
	 * routing.
	 */
	private String curProgState = "none";
	/**
	 * The one progress dialog shared by map loading, locating and routing; callers show it only
	 * when it is not already showing, and its timeout reports the FAILED_* mark set with
	 * setTimeOut.
	 */
	private ProgressDialogWithTimeOut pd = null;
	/**
	 * Set once the map has loaded. Location fixes do not touch the map before then, and
	 * wifiReceiver reloads the map only while it is still false.
	 */
	private boolean loadMapOver = false;
	/**
	 * Counts location fixes received after the map loaded; the automatic switch to the user's
	 * floor happens only while it equals 1, that is on the first such fix.
	 */
	private int isfirstloadMapOver = 0;
	/**
	 * Floor id of the most recent in-building fix.
	 */
	private String curLocLevel;
	/**
	 * Set only after IndoorLocClient.start returns without throwing.
	 */
	private boolean isClientstart = false;
	/**
	 * Set by the location button so the next fix is treated as a user request: failures are
	 * toasted and the map recenters and changes floor; each branch that handles it clears it
	 * again.
	 */
	private boolean manualLoc = false;
	/**
	 * Becomes true after the first fix inside the building; from then on a tapped room offers "go
	 * here" from the user's position instead of separate start and end buttons.
	 */
	private boolean locflag = false;
	private WifiManager wifiManger = null;
	private BluetoothManager bleManager = null;
	/**
	 * Static, so it is shared by every instance of the activity and replaced on each onCreate.
	 */
	private static BluetoothAdapter bleAdapter = null;

	/**
	 * Floor ids from the loaded map, sorted highest first; the floor list adapter reads its size
	 * and entries directly.
	 */
	private String[] floorCounts = null;
	/**
	 * Route endpoints; a null level means the endpoint is unset, and every planning path checks
	 * both levels before calling planRoute.
	 */
	InDoorLocationMap routeStart = new InDoorLocationMap();
	InDoorLocationMap routeEnd = new InDoorLocationMap();
	/**
	 * Each entry describes one floor of a parsed route: a "route" key with the walked points or a
	 * "stair" key with a single transfer point, plus "route_flag", "floor" and "ptNum".
	 */
	ArrayList<HashMap<String, String>> aPoints = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds the same map objects as the aPoints entries that have a "route" key, in order, so the
	 * "index" key written here is also visible through aPoints.
	 */
	ArrayList<HashMap<String, String>> route_points = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch points reused by SubRoute for pointInside lookups; they are overwritten on each
	 * call.
	 */
	private PointF latlon = new PointF();
	private PointF latlon2 = new PointF();
	/**
	 * Distance of each walking segment, indexed like route_points, computed by CalculateDistence
	 * from the total route length.
	 */
	private ArrayList<Double> route_dis = new ArrayList<Double>();
	private CompassView cpView = null;
	private myOnMapRotateCallBack rotateCallBack = new myOnMapRotateCallBack();
	private MyHandler myhandler = null;
	private RCSApp mAPP = null;

	/**
	 * Floor, path and the two drawing modes for planRoute(String, ...), taken from the launch
	 * extras or a CHANGEFLOOR message.
	 */
	private String curlocfloor;
	private String curpoints;
	private String mode_x;
	private String mode_y;
	/**
	 * Floor of the segment SubRoute is currently drawing.
	 */
	private String cfloor;
	/**
	 * Segment index received in a CHANGEFLOOR message.
	 */
	private int route_num;
	/**
	 * Index into aPoints of the segment currently shown in the route bar; the arrow buttons scan
	 * from it.
	 */
	private int click_num;
	/**
	 * Record whether the start and end buttons have been pressed; a route is planned from those
	 * buttons only once the other button was pressed too.
	 */
	private boolean plantstart = false;
	private boolean plantend = false;

	private String route_flag;
	/**
	 * Rooms found at the ends of the segment SubRoute shows; roomInfo2 is usually the start and
	 * roomInfo the end.
	 */
	private RoomInfo roomInfo;
	private RoomInfo roomInfo2;
	ArrayList<SearchResult> aSpoints = null;
	/**
	 * Comma split of the last successful route path, in x, y, floor triples.
	 */
	private String[] sq;

	/**
	 * Total length of the last successful route.
	 */
	private float disten;
	/**
	 * Display density, used by ListAdapter to turn dp sizes into pixels.
	 */
	private float density = 0;
	/**
	 * 30 000 ms timeout for every progress dialog shown here.
	 */
	private final long TIMEOUT = 30 * 1000;
	/**
	 * Message code that makes MyHandler show the retry dialog for a failed map load.
	 */
	private static final int LOADMAP_FAILED = 273;

	/**
	 * Marks passed to pd.setTimeOut; the timeout listener receives the mark and picks the matching
	 * failure message.
	 */
	private final int FAILED_LOC = -1;
	private final int FAILED_MAP = -2;
	private final int FAILED_ROUTE = -3;
	/**
	 * Name of the tapped room or chosen search result, used as the destination name in route
	 * messages.
	 */
	private String rinfo;
	private AlertDialog.Builder wifialert;
	/**
	 * Floor reached after the stair shown in the route bar, used in the stair text.
	 */
	private String tofloor;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		density = getResources().getDisplayMetrics().density;
		mAPP = (RCSApp) getApplication();
		// The handler is registered with the application before anything else so that other
		// screens can post CHANGEFLOOR, PLANROUTE and LOCATIONTOPOINT messages here.
		myhandler = new MyHandler();
		mAPP.setHandler(myhandler);
		// Extras are optional; without them the route fields stay null until a CHANGEFLOOR message
		// fills them.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			curlocfloor = bundle.getString("curlocfloor");
			curpoints = bundle.getString("curpoints");
			mode_x = bundle.getString("mode_x");
			mode_y = bundle.getString("mode_y");
		}

		// initView must run before any field holding a view is used; the listener set just below
		// relies on it.
		initView();

		// Tapping the current floor label swaps it for the fast floor list; iv_down and any map
		// tap swap them back.
		this.current_floor_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				current_floor_name.setVisibility(View.GONE);
				fast_switch_floor.setVisibility(View.VISIBLE);
			}
		});

		// The dialog is created before loadMap so the load can be covered by it and its timeout.
		pd = new ProgressDialogWithTimeOut(this,
				ProgressDialog.THEME_HOLO_LIGHT);
		// The mark decides the outcome: a map failure gets a modal alert, a location or route
		// failure a short toast; any other mark only dismisses the dialog.
		pd.setOnProcessDialogTimeOutListener(new ProgressDialogWithTimeOut.ProcessDialogTimeOutListener() {
			@Override
			public void onProcessDialogTimeOut(int mark) {
				if (pd.isShowing())
					pd.dismiss();
				if (mark == FAILED_MAP) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							MainActivity.this);
					alert.setMessage(
							MainActivity.this.getString(R.string.load_map_failed)).setPositiveButton(
							MainActivity.this.getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							}).setCancelable(false);
					AlertDialog alertt = alert.create();
					alertt.requestWindowFeature(Window.FEATURE_NO_TITLE);
					alertt.show();
				} else if (mark == FAILED_LOC) {
					Toast.makeText(getBaseContext(),
							R.string.load_loc_failed, Toast.LENGTH_SHORT).show();
				} else if (mark == FAILED_ROUTE) {
					Toast.makeText(getBaseContext(),
							R.string.load_route_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The map view must exist before loadMap and before the touch, rotate and DataManager
		// registrations that follow.
		mView = (CMapView) findViewById(R.id.indoormapview);
		try {
			// The progress state is set before loadMap so onLoadMapResult or onFailure can
			// recognise the dialog as a map-load dialog and dismiss it.
			if (!pd.isShowing()) {
				pd.setTitle(getString(R.string.pdialog_title));
				pd.setMessage(getString(R.string.pdialog_massage_loading));
				pd.setIndeterminate(false);
				pd.setCancelable(true);
				pd.setTimeOut(TIMEOUT, FAILED_MAP);
				pd.show();
				curProgState = "map_loading";
				pd.setCanceledOnTouchOutside(false);
			}
			// Exceptions from the load are logged and swallowed; the dialog timeout then reports
			// FAILED_MAP.
			mView.loadMap(Constanats.bid, callBack);
		} catch (Exception e) {
			Log.w("MainActivity", "loadMap Error ");
		}
		System.out.println(floorCounts);
		// Registers the tap listener; each tap reports the map coordinates, screen point and room
		// under the finger to touchedPoint.
		mView.getCurrentTouchPonit(mTouchListener);

		// The location client is built from the application context, so it does not hold a
		// reference to this activity.
		mIndoorLocationClient = new IndoorLocClient(getApplicationContext());

		mIndoorLocationClient.setInterval(2, 1);
		mIndoorLocationClient.setLocType("auto");
		mIndoorLocationClient.setOfflineLocBid(Constanats.bid);
		mIndoorLocationClient.setPdr(true);
		mIndoorLocationClient.setSmooth(true);
		mIndoorLocationClient.setUseLocWhiteList(true);
		// The phone number derived from the stored account, or from an empty string when none is
		// stored, is handed to the location client.
		String phone = CommonUtil.getPhoneNum(RCSSharedPreferences.getString("account", ""));
		mIndoorLocationClient.setXiaoYiUser(phone);
		wifiManger = (WifiManager) this
				.getSystemService(android.content.Context.WIFI_SERVICE);
		bleManager = (BluetoothManager) this.getSystemService(android.content.Context.BLUETOOTH_SERVICE);
		bleAdapter = bleManager.getAdapter();
		// WiFi is switched on if it is off before the client starts.
		if (!wifiManger.isWifiEnabled()) {
			wifiManger.setWifiEnabled(true);
		}
		// startIndoorLocationClient throws only IOException here; on failure isClientstart stays
		// false and the location button and wifiReceiver can retry.
		try {
			startIndoorLocationClient();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Fixes from the client arrive in mLocListenner.onReceiveIndoorLocation.
		mIndoorLocationClient.registerIndoorLocationListener(mLocListenner);
		// DataManager gets the same map view so other screens act on the map shown here.
		DataManager.getInstance().setmView(mView);
		// Map rotation is forwarded to the compass through rotateCallBack.
		mView.getMapRotate(rotateCallBack);

		cpView = (CompassView) findViewById(R.id.compass);
		cpView.setOnClickListener(this);
	}

	/**
	 * Looks up every view field and attaches this activity as click listener to the controls
	 * handled in onClick; left_btn and right_btn are wired only once a route bar is first shown.
	 */
	private void initView() {
		this.lay_nav = (RelativeLayout) findViewById(R.id.lay_nav);
		this.lay_loc = (RelativeLayout) findViewById(R.id.lay_loc);
		this.mBtn_zoom_out = (Button) findViewById(R.id.mBtn_zoom_out);
		this.mBtn_zoom_out.setOnClickListener(this);
		this.mBtn_zoom_in = (Button) findViewById(R.id.mBtn_zoom_in);
		this.mBtn_zoom_in.setOnClickListener(this);
		this.main_bottom_bar = (RelativeLayout) findViewById(R.id.main_bottom_bar);
		this.detail = (RelativeLayout) findViewById(R.id.detail);
		this.more_lay = (RelativeLayout) findViewById(R.id.more_lay);
		this.more_img = (ImageView) findViewById(R.id.more_img);
		this.more_tv = (TextView) findViewById(R.id.more_tv);
		this.mBtn_nav = (Button) findViewById(R.id.mBtn_nav);
		this.mBtn_nav.setOnClickListener(this);
		this.mTV_bottom_msg = (TextView) findViewById(R.id.mTV_bottom_msg);
		this.detial_tv = (TextView) findViewById(R.id.detial_tv);
		this.detial_tv2 = (TextView) findViewById(R.id.detial_tv2);
		this.mBtn_location = (Button) findViewById(R.id.mBtn_location);
		this.mBtn_location.setOnClickListener(this);
		this.search_btn = (LinearLayout) findViewById(R.id.img_search);
		this.search_btn.setOnClickListener(this);
		this.back_main = (ImageButton) findViewById(R.id.back_main);
		this.back_main.setOnClickListener(this);
		this.route_bar = (RelativeLayout) findViewById(R.id.route_bar);
		this.left_btn = (ImageButton) findViewById(R.id.left_btn);
		this.right_btn = (ImageButton) findViewById(R.id.right_btn);
		this.route_go = (ImageView) findViewById(R.id.route_goto);
		this.route_centerlay = (RelativeLayout) findViewById(R.id.route_centerlay);
		this.route_centerlay.setOnClickListener(this);
		this.route_tv1 = (TextView) findViewById(R.id.route_tv1);
		this.route_tv2 = (TextView) findViewById(R.id.route_tv2);
		this.route_distence = (TextView) findViewById(R.id.route_distence);
		this.floor_names = (ListView) findViewById(R.id.floor_list);
		this.iv_down = (ImageView) findViewById(R.id.iv_down);
		this.iv_down.setOnClickListener(this);
		this.route_stair = (FrameLayout) findViewById(R.id.route_stair);
		this.route_stair.setOnClickListener(this);
		this.stair_tv = (TextView) findViewById(R.id.stair_tv);
		this.tv_current_floor = (TextView) findViewById(R.id.tv_current_floor);
		this.fast_switch_floor = (RelativeLayout) findViewById(R.id.fast_switch_floor);
		this.current_floor_name = (LinearLayout) findViewById(R.id.current_floor_name);
		this.startBtn = (Button) findViewById(R.id.start);
		this.endBtn = (Button) findViewById(R.id.end);
		this.gotoBtn = (Button) findViewById(R.id.gotohere);
	}

	/**
	 * Puts the details area back to its default shape: detial_tv visible with up to 6 lines at
	 * 13sp, detial_tv2 hidden and the expand control hidden; getlinecount later adjusts it to the
	 * text.
	 */
	private void initBottomBar() {
		more_lay.setVisibility(View.INVISIBLE);
		detial_tv2.setVisibility(View.GONE);
		detial_tv.setVisibility(View.VISIBLE);
		detial_tv = (TextView) findViewById(R.id.detial_tv);
		detial_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
		detial_tv.setPadding(10, 10, 10, 10);
		detial_tv.setMaxLines(6);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closing the screen releases the map view first and then exits through TZShow, the same
		// steps the back key takes.
		case R.id.back_main:
			mView.finish();
			finish();
			TZShow.getInstance().exit();
			break;
		// Any route on screen is cleared before the search screen opens; its result comes back as
		// a PLANROUTE or LOCATIONTOPOINT message to MyHandler.
		case R.id.img_search:
			routeReset();
			initBottomBar();
			Intent intentSearch = new Intent(this, SearchActivity.class);
			intentSearch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentSearch);
			break;
		// Rotating to north does not trigger onMapRotate here, so the compass needle is reset by
		// hand.
		case R.id.compass:
			mView.rotateMapToNorth();
			cpView.setDirection(0f);
			break;
		case R.id.iv_down:
			current_floor_name.setVisibility(View.VISIBLE);
			fast_switch_floor.setVisibility(View.GONE);
			break;
		// The expand control toggles between 10 lines with a fold label and 2 lines with an unfold
		// label.
		case R.id.more_lay:
			if (!ismore) {
				more_tv.setText(R.string.fold);
				more_img.setBackgroundResource(R.drawable.more_close);
				more_lay.setClickable(true);
				detial_tv.setMaxLines(10);
				ismore = true;
			} else {
				detial_tv.setMaxLines(2);
				more_tv.setText(R.string.unfold);
				more_img.setBackgroundResource(R.drawable.more_open);
				ismore = false;
			}
			break;
		// Scans backwards from the shown segment to the nearest entry with a "route" key; a stair
		// entry is accepted only at index 0. For [stair, route, stair, route] shown at 3, i=2 is
		// skipped and SubRoute(1) runs; pressed again at 1, index 0 is a stair and SubRoute(0)
		// runs.
		case R.id.left_btn:
			if (click_num > 0) {
				for (int i = click_num - 1; i >= 0; i--) {
					if (aPoints.get(i).get("route") != null) {
						SubRoute(i, aPoints);
						click_num = i;
						break;
					} else if (i == 0) {
						if (aPoints.get(i).get("route_flag")
								.equalsIgnoreCase("stair")) {
							SubRoute(0, aPoints);
							click_num = i;
							break;
						}
					}
				}
			}
			break;
		// Mirrors the left button: scans forward to the next entry with a "route" key, accepting a
		// stair entry only at the last index. With nothing after click_num the loop does not run
		// and the bar stays as is.
		case R.id.right_btn:
			for (int i = click_num + 1; i <= aPoints.size() - 1; i++) {
				if (aPoints.get(i).get("route") != null) {
					SubRoute(i, aPoints);
					click_num = i;
					break;
				} else if (i == aPoints.size() - 1) {
					if (aPoints.get(i).get("route_flag")
							.equalsIgnoreCase("stair")) {
						SubRoute(aPoints.size() - 1, aPoints);
						click_num = i;
						break;
					}
				}
			}
			break;
		// Opens RouteActivity with the full segment list, the walking segments and the total
		// distance so the route can be listed step by step.
		case R.id.route_centerlay:
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putSerializable("apoint", aPoints);
			bundle.putSerializable("route_points", route_points);
			bundle.putFloat("distence", disten);
			intent.setClass(this, RouteActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		// The stair panel opens the same RouteActivity view as the centre panel.
		case R.id.route_stair:
			Bundle bundle2 = new Bundle();
			Intent intent2 = new Intent();
			bundle2.putSerializable("apoint", aPoints);
			bundle2.putSerializable("route_points", route_points);
			bundle2.putFloat("distence", disten);
			intent2.setClass(this, RouteActivity.class);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;
		case R.id.mBtn_zoom_in:
			mView.zoomIn();
			break;
		case R.id.mBtn_zoom_out:
			mView.zoomOut();
			break;
		// With no route shown the button plans one from routeStart to routeEnd, or shows a hint
		// naming the missing endpoint; with a route shown it clears it. When both endpoints are
		// missing nothing happens.
		case R.id.mBtn_nav:
			if (isPlanRoute) {
				initBottomBar();
				// The dialog and planRoute both require both endpoint levels; the result or
				// failure comes back through rBack.
				if (!pd.isShowing() && null != routeStart.getLevel()
						&& null != routeEnd.getLevel()) {
					pd.setTitle(getString(R.string.pdialog_title));
					pd.setMessage(getString(R.string.pdialog_massage_routing));
					pd.setIndeterminate(false);
					pd.setCancelable(true);
					pd.setTimeOut(TIMEOUT, FAILED_ROUTE);
					pd.show();
					curProgState = "PLAN_ROUTE";
				}
				if (null != routeStart.getLevel()
						&& null != routeEnd.getLevel()) {
					try {
						mView.planRoute(routeStart, routeEnd, "ll", rBack);
					} catch (Exception e) {
					}
				} else if (null == routeStart.getLevel()
						&& null != routeEnd.getLevel()) {
					// The missing-start hint appears only when the bottom bar is hidden, so an
					// open room card is not overwritten.
					if (main_bottom_bar.getVisibility() == View.INVISIBLE) {
						performBottomInAnim();
						initBottomBar();
						detial_tv.setText(getString(R.string.no_route_start));
						getlinecount(detial_tv);
					}
				} else if (null != routeStart.getLevel()
						&& null == routeEnd.getLevel()
						&& main_bottom_bar.getVisibility() == View.INVISIBLE) {
					performBottomInAnim();
					initBottomBar();
					detial_tv.setText(getString(R.string.no_route_end));
					getlinecount(detial_tv);
				}

			} else {
				routeReset();
			}
			break;
		case R.id.mBtn_location:
			// Marks the next fix as user-requested before anything else, so
			// onReceiveIndoorLocation recenters on it even when the client was not started.
			manualLoc = true;
			// Either radio is enough to locate. With a started client the route is cleared and the
			// client reset; if the client was never started the press only sets manualLoc.
			if (wifiManger.isWifiEnabled() || bleAdapter.isEnabled()) {
				if (isClientstart) {
					if (!pd.isShowing()) {
						pd.setTitle(getString(R.string.pdialog_title));
						pd.setMessage(getString(R.string.pdialog_massage_locating));
						pd.setIndeterminate(false);
						pd.setCancelable(true);
						pd.setTimeOut(TIMEOUT, FAILED_LOC);
						pd.show();
						curProgState = "locating";
					}
					routeReset();
					mIndoorLocationClient.reset();
				}
			} else {
				// With both radios off the user is asked to enable them; both answers start the
				// client when it is not running, and only the positive one turns the radios on.
				wifialert = new AlertDialog.Builder(MainActivity.this);
				String strTemp = getString(R.string.no_wifi);
				wifialert
						.setTitle(getString(R.string.wifi_alert_title))
						.setMessage(strTemp)
						.setPositiveButton(
								getString(R.string.wifi_alert_PBtn),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										wifiManger.setWifiEnabled(true);
										bleAdapter.enable();
										if (!isClientstart) {
											try {
												startIndoorLocationClient();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								})
						.setNegativeButton(
								getString(R.string.wifi_alert_NBtn),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										if (!isClientstart) {
											try {
												startIndoorLocationClient();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

									}
								});
				wifialert.create().show();
			}
			break;
		}
	}

	/**
	 * Clears route state only while a route is shown: removes the drawn route, empties the segment
	 * lists, restores the location controls, re-enables map taps, flips isPlanRoute back to true
	 * and clears both endpoints. The bottom bar is hidden in either case.
	 */
	private void routeReset() {

		if (!isPlanRoute) {
			mView.clearRoute();
			aPoints.clear();
			route_points.clear();
			route_dis.clear();
			route_num = 0;
			click_num = 0;
			lay_nav.setVisibility(View.INVISIBLE);
			lay_loc.setVisibility(View.VISIBLE);
			isPlanRoute = !isPlanRoute;
			mView.setClickOn(true);
			routeStart.clear();
			routeEnd.clear();
			plantstart = false;
			plantend = false;
			if (route_bar.getVisibility() == View.VISIBLE) {
				route_bar.setVisibility(View.INVISIBLE);
			}
		}
		if (main_bottom_bar.getVisibility() == View.VISIBLE) {
			performBottomOutAnim();
		}

	}
	/**
	 * Reacts only to WiFi network state broadcasts: once a network is connected and the map has
	 * not loaded yet, it retries the map load and starts the location client. It is registered in
	 * checkWifi's negative button handler.
	 */
	BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					// Only the CONNECTED state triggers the retry; connecting or disconnected
					// states are logged and ignored.
					boolean isConnected = state == NetworkInfo.State.CONNECTED;
					Log.e("H3c", "isConnected" + Boolean.toString(isConnected));
					if (isConnected && !loadMapOver) {
						System.out.println("wifi has connected");
						try {
							if (!pd.isShowing()) {
								pd.setTitle(getString(R.string.pdialog_title));
								pd.setMessage(getString(R.string.pdialog_massage_loading));
								pd.setIndeterminate(false);
								pd.setCancelable(true);
								pd.setTimeOut(TIMEOUT, FAILED_MAP);
								pd.show();
								curProgState = "map_loading";
							}
							mView.loadMap(Constanats.bid, callBack);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							startIndoorLocationClient();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	};

	@Override
	public void onStart() {
		super.onStart();
		acquireWakeLock(this);
		Log.w("MainActivity", "onStart");

	}

	@Override
	public void onResume() {
		super.onResume();
		acquireWakeLock(this);
		// Pedestrian dead reckoning is turned back on and restarted after it was switched off in
		// onPause or onStop.
		mIndoorLocationClient.resume();
		mIndoorLocationClient.setPdr(true);
		mIndoorLocationClient.setPdrRestart();
		Log.w("MainActivity", "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseWakeLock();
		mIndoorLocationClient.setPdr(false);
		Log.w("MainActivity", "onPause");

	}

	@Override
	public void onStop() {
		super.onStop();
		mIndoorLocationClient.setPdr(false);
		Log.w("MainActivity", "onStop");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
		Log.w("MainActivity", "onDestroy");
		mIndoorLocationClient.setPdr(false);
		mIndoorLocationClient.stop();
	}

	/**
	 * Creates and acquires a screen-bright wake lock only when none is held in the field; acquired
	 * without a timeout, it stays held until releaseWakeLock.
	 */
	public void acquireWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm
					.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
			wakeLock.acquire();

		}
	}

	/**
	 * Releases the lock and drops the reference so the next acquire builds a new one; a lock that
	 * is not held is left untouched.
	 */
	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;

		}
	}

	/**
	 * Starts the location client when both WiFi and Bluetooth are on, otherwise asks the user;
	 * declining also registers wifiReceiver so the map load is retried once a network connects.
	 */
	private void checkWifi() {
		if (wifiManger.isWifiEnabled() && bleAdapter.isEnabled()) {
			try {
				startIndoorLocationClient();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			wifialert = new AlertDialog.Builder(MainActivity.this);
			String strTemp = getString(R.string.no_wifi);
			wifialert
					.setTitle(getString(R.string.wifi_alert_title))
					.setMessage(strTemp)
					.setPositiveButton(getString(R.string.wifi_alert_PBtn),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									wifiManger.setWifiEnabled(true);
									bleAdapter.enable();
									try {
										startIndoorLocationClient();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(getString(R.string.wifi_alert_NBtn),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									try {
										startIndoorLocationClient();
									} catch (Exception e) {
										e.printStackTrace();
									}
									IntentFilter filter = new IntentFilter();
									filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
									filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
									filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
									filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
									registerReceiver(wifiReceiver, filter);
								}
							});
			wifialert.create().show();
		}
	}

	/**
	 * isClientstart is set after start so that it stays false when start throws.
	 */
	private void startIndoorLocationClient() throws IOException {
		mIndoorLocationClient.start();
		isClientstart = true;

	}

	/**
	 * Receives results from the map view for city lists, building lists and map loading; only the
	 * map-load result changes state here.
	 */
	class myCmccIndoorCallBack implements CmccIndoorCallBack {
		@Override
		public void onCityResult(ArrayList<CityInfo> cityInfoList) {
			Log.e("CmccIndoorCallBack",
					cityInfoList.get(0).getCityName() + "    "
							+ cityInfoList.get(0).getCityCode());
		}

		@Override
		public void onBuildingResult(ArrayList<BuildingInfo> builingInfoList) {
			Log.e("CmccIndoorCallBack",
					builingInfoList.get(0).getBname() + "    "
							+ builingInfoList.get(0).getBid());
		}

		@SuppressLint("NewApi")
		@Override
		public void onLoadMapResult(int bid, String hids) {
			if (curProgState.equals("map_loading") && null != pd
					&& pd.isShowing()) {
				pd.dismiss();
				curProgState = "none";
			}
			MyLogger.getLogger().e("LoadMap CmccIndoorCallBack" + Integer.toString(bid));

			loadMapOver = true;
			mView.setClickOn(true);
			DataManager.getInstance().setCurMapLevel(mView.getCurLevel());
			// Every id in hids must parse as a decimal integer because the comparator below
			// converts each one.
			floorCounts = hids.split(",");
			// The sort compares floor ids as numbers, highest first: {"1","2","10"} becomes {"10","2","1"}.
			Arrays.sort(floorCounts, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					return Integer.valueOf(b).compareTo(Integer.valueOf(a));
				}
			});
			// The list and label are updated through the handler created with the activity, so
			// these view changes run on the main thread.
			Message onLoadMapComplete = Message
					.obtain(onLoadMapCompleteHandler);
			onLoadMapComplete.sendToTarget();
		}

		@Override
		public void onFailure(int msg) {
			if (curProgState.equals("map_loading") && null != pd
					&& pd.isShowing()) {
				pd.dismiss();
				curProgState = "none";
			}
			Message onFailuremsg = Message.obtain();
			onFailuremsg.what = LOADMAP_FAILED;
			myhandler.sendMessage(onFailuremsg);
			switch (msg) {
			case 2:
				Log.e("CmccIndoorCallBack", "GET_CITYLIST_ERROR");
				break;
			case 3:
				Log.e("CmccIndoorCallBack", "GET_BUILDINGLIST_ERROR");
				break;
			case 1:
				Log.e("CmccIndoorCallBack", "LOAD_MAP_ERROR");
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Applies a route result posted by onRouteBack, keyed by what: 0 same-floor route, 1 start and
	 * end too close, 10 multi-floor route, 11 empty path, 12 no walkable segment. Every code
	 * starts from initBottomBar.
	 */
	Handler upMainButtomBarHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			initBottomBar();
			switch (msg.what) {
			// Same-floor route: the bottom bar shows the destination and the time message, the
			// endpoint buttons hide, map taps are disabled and isPlanRoute flips so mBtn_nav
			// clears the route next.
			case 0:
				lay_loc.setVisibility(View.INVISIBLE);
				lay_nav.setVisibility(View.VISIBLE);
				performBottomInAnim();
				mTV_bottom_msg.setText(rinfo);
				detial_tv.setText((String) msg.obj);
				getlinecount(detial_tv);
				startBtn.setVisibility(View.GONE);
				endBtn.setVisibility(View.GONE);
				gotoBtn.setVisibility(View.GONE);
				isPlanRoute = !isPlanRoute;
				mView.setClickOn(false);
				break;
			// Endpoints too close for a route: the message is shown but the location controls are
			// restored and isPlanRoute is left unchanged.
			case 1:
				lay_loc.setVisibility(View.INVISIBLE);
				lay_nav.setVisibility(View.VISIBLE);
				if (main_bottom_bar.getVisibility() == View.INVISIBLE)
					performBottomInAnim();
				detial_tv.setText((String) msg.obj);
				getlinecount(detial_tv);
				startBtn.setVisibility(View.GONE);
				endBtn.setVisibility(View.GONE);
				lay_nav.setVisibility(View.INVISIBLE);
				lay_loc.setVisibility(View.VISIBLE);
				break;
			// Multi-floor route: the bottom bar gives way to the route bar, the map switches to
			// the first entry's floor and SubRoute shows entry 0. click_num takes route_num, which
			// is only set by CHANGEFLOOR and otherwise still holds its last value.
			case 10:
				if (main_bottom_bar.getVisibility() == View.VISIBLE) {
					main_bottom_bar.setVisibility(View.INVISIBLE);
				}
				if (route_bar.getVisibility() == View.INVISIBLE)
					route_bar.setVisibility(View.VISIBLE);
				mView.switchToFloor(aPoints.get(0).get("floor"));
				SubRoute(0, aPoints);
				lay_loc.setVisibility(View.INVISIBLE);
				lay_nav.setVisibility(View.VISIBLE);
				isPlanRoute = !isPlanRoute;
				mView.setClickOn(false);
				click_num = route_num;
				left_btn.setOnClickListener(MainActivity.this);
				right_btn.setOnClickListener(MainActivity.this);
				break;
			// Empty path: the message is shown and both endpoints are cleared so the next plan
			// starts from scratch.
			case 11:
				lay_loc.setVisibility(View.INVISIBLE);
				lay_nav.setVisibility(View.VISIBLE);
				if (main_bottom_bar.getVisibility() == View.INVISIBLE) {
					performBottomInAnim();
				}
				detial_tv.setText((String) msg.obj);
				getlinecount(detial_tv);
				startBtn.setVisibility(View.GONE);
				endBtn.setVisibility(View.GONE);
				lay_nav.setVisibility(View.INVISIBLE);
				lay_loc.setVisibility(View.VISIBLE);
				routeStart.clear();
				routeEnd.clear();
				plantstart = false;
				plantend = false;
				break;
			// No walking segment: aPoints is emptied so the arrow buttons find nothing, and the
			// endpoints are cleared.
			case 12:
				aPoints.clear();
				Toast.makeText(MainActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				routeStart.clear();
				routeEnd.clear();
				plantstart = false;
				plantend = false;
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The bar becomes visible when the slide-in starts, so visibility checks made during the
	 * animation already see VISIBLE.
	 */
	private void performBottomInAnim() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.main_bottom_bar_in);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				main_bottom_bar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		main_bottom_bar.startAnimation(animation);
	}

	/**
	 * The bar becomes invisible only when the slide-out ends; checks made during the animation
	 * still see VISIBLE.
	 */
	private void performBottomOutAnim() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.main_bottom_bar_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				main_bottom_bar.setVisibility(View.INVISIBLE);
			}
		});
		main_bottom_bar.startAnimation(animation);

	}

	/**
	 * Handles each fix from the location client: dismisses a locating dialog, reports failures of
	 * a user request, moves the marker and, for fixes in this building, copies the position into
	 * routeStart.
	 */
	class myOnGetIndoorLocListenner implements OnGetIndoorLocListenner {

		@Override
		public void onReceiveImuClibFinished() {
		}

		@Override
		public void onReceiveIndoorLocation(InDoorLocation Location) {
			Log.w("MainActivityLoc", "onReceiveIndoorLocation");
			if (curProgState.equals("locating") && null != pd
					&& pd.isShowing()) {
				pd.dismiss();
				curProgState = "none";
			}
			try {
				// A null fix is reported only when the user asked for it; automatic null fixes are
				// ignored.
				if (Location == null && manualLoc) {
					Toast.makeText(MainActivity.this,
							getString(R.string.toast_locate_failed), Toast.LENGTH_LONG)
							.show();
					manualLoc = false;
					Log.w("LocationLocation:", "Loc is failed");
				} else if (Location != null) {
					// Counts non-null fixes after the map loaded, so the automatic floor switch
					// below happens only for the first of them.
					if (loadMapOver)
						isfirstloadMapOver++;
					LogUtiltxt.getInstance().log("onReceiveIndoorLocation bid:"+Location.getBid());
					// A fix for another building is toasted only for a user request, and the flip
					// clears manualLoc since it is true in this branch.
					if (Location.getBid() != Constanats.bid && manualLoc) {
						Toast.makeText(MainActivity.this, getString(R.string.toast_bid_failed),
								Toast.LENGTH_LONG).show();
						manualLoc = manualLoc ? false : true;
					} else if (Location.getBid() == Constanats.bid
							&& Location.getLon() != 0
							&& Location.getLat() != 0 && loadMapOver) {
						curLocLevel = Location.getHid();
						locflag = true;
						// Same floor as drawn and not user-requested: the marker moves with
						// updateLoc's flag false and the floor label is refreshed.
						if (null != DataManager.getInstance().getCurMapLevel()
								&& curLocLevel.equalsIgnoreCase(DataManager
										.getInstance().getCurMapLevel())
								&& !manualLoc) {
							tv_current_floor.setText(String.format(getString(R.string.which_floor),
									DataManager.getInstance().getCurMapLevel()));
							mView.updateLoc(new PointF(Location.getLon(),
									Location.getLat()), false);
							manualLoc = false;
							Log.w("LocationLocation:",
									Float.toString(Location.getLon()) + " , "
											+ Location.getLat());
						} else if (null != DataManager.getInstance()
								.getCurMapLevel()
								&& !curLocLevel
										.equalsIgnoreCase(DataManager
												.getInstance()
												.getCurMapLevel())
								&& !manualLoc
								&& isfirstloadMapOver == 1) {

							mView.switchToFloor(curLocLevel);
							DataManager.getInstance().setCurMapLevel(
									curLocLevel);
							tv_current_floor.setText(String.format(getString(R.string.which_floor), DataManager
									.getInstance().getCurMapLevel()));
							mView.updateLoc(new PointF(Location.getLon(),
									Location.getLat()), true);

						} else if (null != DataManager.getInstance()
								.getCurMapLevel()
								&& !curLocLevel
										.equalsIgnoreCase(DataManager
												.getInstance()
												.getCurMapLevel()) && manualLoc) {
							mView.switchToFloor(curLocLevel);
							DataManager.getInstance().setCurMapLevel(
									curLocLevel);
							tv_current_floor.setText(String.format(getString(R.string.which_floor), DataManager
									.getInstance().getCurMapLevel()));
							mView.updateLoc(new PointF(Location.getLon(),
									Location.getLat()), true);
							manualLoc = false;
						} else if (null != DataManager.getInstance()
								.getCurMapLevel()
								&& curLocLevel
										.equalsIgnoreCase(DataManager
												.getInstance()
												.getCurMapLevel()) && manualLoc) {
							mView.updateLoc(new PointF(Location.getLon(),
									Location.getLat()), true);
							manualLoc = false;
						}

						// Every accepted in-building fix becomes the route start, so a later "go
						// here" or search route starts at the last known position.
						routeStart.setBuilding(Location.getBid());
						routeStart.setLevel(curLocLevel);
						routeStart.setcordx(Location.getLon());
						routeStart.setcordy(Location.getLat());
					}

				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Handles a map tap: collapses the floor list, and while no route is shown either opens a card
	 * for the tapped room with route buttons or, for a tap outside rooms, hides the card and
	 * empties the segment lists. While a route is shown only the floor list collapses.
	 */
	class myOnTouchPointListener implements OnTouchPointListener {
		@Override
		public void touchedPoint(double[] touchLatLon, float[] screenPoint, RoomInfo rInfo) {
			Log.e("touchedPoint", "touchedPoint");
			current_floor_name.setVisibility(View.VISIBLE);
			fast_switch_floor.setVisibility(View.GONE);

			if (null != rInfo && null != rInfo.getName() && isPlanRoute) {
				initBottomBar();
				if (main_bottom_bar.getVisibility() == View.INVISIBLE) {
					performBottomInAnim();
				}
				rinfo = rInfo.getName();
				// The button listeners below capture this tap's coordinates; a new tap replaces
				// them, so only the latest tapped room can become an endpoint. rinfo, by contrast,
				// is read when the button is pressed.
				final double latLonPoint[];
				latLonPoint = touchLatLon;
				// Once located, the card offers only "go here", which plans from routeStart, the
				// last fix, to the tapped point.
				if (locflag) {
					gotoBtn.setVisibility(View.VISIBLE);
					startBtn.setVisibility(View.GONE);
					endBtn.setVisibility(View.GONE);
					gotoBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							routeEnd.setBuilding(Constanats.bid);
							// The end level is the floor currently drawn, which is the floor the
							// tap was made on.
							routeEnd.setLevel(DataManager.getInstance()
									.getCurMapLevel());
							routeEnd.setcordx((float) latLonPoint[0]);
							routeEnd.setcordy((float) latLonPoint[1]);
							if (null != routeEnd.getLevel()
									&& null != routeStart.getLevel()) {
								main_bottom_bar.setVisibility(View.INVISIBLE);
								if (isPlanRoute) {
									if (!pd.isShowing()) {
										pd.setTitle(getString(R.string.pdialog_title));
										pd.setMessage(getString(R.string.pdialog_massage_routing));
										pd.setIndeterminate(false);
										pd.setCancelable(true);
										pd.setTimeOut(TIMEOUT, FAILED_ROUTE);
										pd.show();
										curProgState = "PLAN_ROUTE";
									}
									try {
										mView.planRoute(routeStart, routeEnd,
												"ll", rBack);
									} catch (Exception e) {
									}
									gotoBtn.setVisibility(View.GONE);
								}
							}
						}
					});
				} else if (!(locflag)) {

					gotoBtn.setVisibility(View.INVISIBLE);
					startBtn.setVisibility(View.VISIBLE);
					endBtn.setVisibility(View.VISIBLE);
					startBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Sets the start from this tap. A route is planned only if an end was
							// set by the end button; otherwise the card hints which endpoint is
							// still missing.
							routeStart.setBuilding(Constanats.bid);
							routeStart.setLevel(DataManager.getInstance()
									.getCurMapLevel());
							routeStart.setcordx((float) latLonPoint[0]);
							routeStart.setcordy((float) latLonPoint[1]);
							if (null != routeEnd.getLevel()
									&& plantend == true
									&& null != routeStart.getLevel()) {
								main_bottom_bar.setVisibility(View.INVISIBLE);
								if (isPlanRoute) {
									if (!(pd.isShowing())) {

										pd.setTitle(getString(R.string.pdialog_title));
										pd.setMessage(getString(R.string.pdialog_massage_routing));
										pd.setIndeterminate(false);
										pd.setCancelable(true);
										pd.setTimeOut(TIMEOUT, FAILED_ROUTE);
										pd.show();
										curProgState = "PLAN_ROUTE";
									}
									try {
										mView.planRoute(routeStart, routeEnd,
												"ll", rBack);
									} catch (Exception e) {
									}
								}
							} else if (null == routeStart.getLevel()
									&& null != routeEnd.getLevel()) {
								if (main_bottom_bar.getVisibility() == View.INVISIBLE)
									performBottomInAnim();
								initBottomBar();
								detial_tv.setText(getString(R.string.no_route_start));
								getlinecount(detial_tv);

							} else if (null != routeStart.getLevel()
									&& null == routeEnd.getLevel()) {
								if (main_bottom_bar.getVisibility() == View.INVISIBLE)
									performBottomInAnim();
								startBtn.setVisibility(View.INVISIBLE);
								endBtn.setVisibility(View.INVISIBLE);
								initBottomBar();
								detial_tv.setText(String.format(getString(R.string.mTV_bottom_msg_start), rinfo));
								getlinecount(detial_tv);
							}
							// Marked after the checks above, so the end button planned next sees
							// plantstart true.
							plantstart = true;
						}
					});

					endBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Sets the end from this tap and plans only when the start button was
							// already pressed; otherwise the card shows the end-chosen message and
							// hides both buttons.
							routeEnd.setBuilding(Constanats.bid);
							routeEnd.setLevel(DataManager.getInstance()
									.getCurMapLevel());
							routeEnd.setcordx((float) latLonPoint[0]);
							routeEnd.setcordy((float) latLonPoint[1]);
							if (null != routeEnd.getLevel()
									&& plantstart == true
									&& null != routeStart.getLevel()) {
								main_bottom_bar.setVisibility(View.INVISIBLE);
								if (isPlanRoute) {
									if (!(pd.isShowing())) {
										pd.setTitle(getString(R.string.pdialog_title));
										pd.setMessage(getString(R.string.pdialog_massage_routing));
										pd.setIndeterminate(false);
										pd.setCancelable(true);
										pd.setTimeOut(TIMEOUT, FAILED_ROUTE);
										pd.show();
										curProgState = "PLAN_ROUTE";

									}
									try {
										mView.planRoute(routeStart, routeEnd,
												"ll", rBack);
									} catch (Exception e) {
									}
								}
							} else if (null == routeStart.getLevel()
									&& null != routeEnd.getLevel()) {
								if (main_bottom_bar.getVisibility() == View.INVISIBLE)
									performBottomInAnim();
								startBtn.setVisibility(View.INVISIBLE);
								endBtn.setVisibility(View.INVISIBLE);
								initBottomBar();
								detial_tv.setText(String.format(getString(R.string.mTV_bottom_msg_end),rinfo));
								getlinecount(detial_tv);
							} else if (null != routeStart.getLevel()
									&& null == routeEnd.getLevel()) {
								if (main_bottom_bar.getVisibility() == View.INVISIBLE)
									performBottomInAnim();
								initBottomBar();
								detial_tv.setText(String.format(getString(R.string.no_route_start),rinfo));
								getlinecount(detial_tv);
							}
							plantend = true;
						}
					});
				}
				mTV_bottom_msg.setText(rinfo);
				// An empty or missing description falls back to a welcome text.
				if (null == rInfo.getDesc() || rInfo.getDesc().length() == 0) {
					detial_tv.setText(R.string.welcome_to_use_indoor);
				} else {
					detial_tv.setText(rInfo.getDesc());
				}
				getlinecount(detial_tv);
				// Keeps the screen in route-planning mode after any room tap.
				isPlanRoute = true;
			} else if (null == rInfo && isPlanRoute) {
				if (main_bottom_bar.getVisibility() == View.VISIBLE) {
					main_bottom_bar.setVisibility(View.INVISIBLE);
				}
				lay_nav.setVisibility(View.INVISIBLE);
				lay_loc.setVisibility(View.VISIBLE);
				aPoints.clear();
				route_points.clear();
				route_dis.clear();
			}
		}
	}

	/**
	 * Keeps the compass needle at the map's current rotation.
	 */
	class myOnMapRotateCallBack implements OnMapRotateCallBack {
		@Override
		public void onMapRotate(float rotation) {
			cpView.setDirection(rotation);
		}
	}

	@SuppressLint("NewApi")
	class myOnRoutedListener implements OnRoutedListener {
		@Override
		public void onRouteBack(String reslutPath, float distence) {
			if (curProgState.equals("PLAN_ROUTE") && null != pd && pd.isShowing()) {
				pd.dismiss();
				curProgState = "none";
			}
			// A zero distance with a path means start and end almost coincide (code 1); an empty
			// path means no route (code 11). A negative distance with a path posts nothing.
			if (reslutPath == null || reslutPath.isEmpty() || distence <= 0f) {
				if(distence==0f&&reslutPath!=null&&!reslutPath.isEmpty())
				{
					String msg = getString(R.string.mTV_bottom_msg_nearly);
					Message message = Message
							.obtain(upMainButtomBarHandler);
					message.what = 1;
					message.obj = msg;
					message.sendToTarget();
				}
				else if (reslutPath == null || reslutPath.isEmpty()) {
					String msg = getString(R.string.mTV_bottom_msg_null);
					Message message = Message
							.obtain(upMainButtomBarHandler);
					message.what = 11;
					message.obj = msg;
					message.sendToTarget();
				}

			} else {
				disten = distence;
				int ptNum = 1;
				sq = reslutPath.split(",");
				String tmpString = "";
				// i walks the floor field of each triple, comparing it with the next triple's
				// floor. Same floor: the point is buffered and ptNum counts it. Floor change after
				// several points: the buffer plus this point becomes a "route" entry flagged up or
				// down. Floor change after a single point: that point becomes a "stair" entry.
				for (int i = 2; i < sq.length - 3; i += 3) {
					HashMap<String, String> infomap = null;
					if (sq[i + 3].compareTo(sq[i]) == 0) {
						tmpString += sq[i - 2] + "," + sq[i - 1] + ","
								+ sq[i] + ",";
						ptNum++;
					} else if ((sq[i + 3].compareTo(sq[i]) != 0) && ptNum > 1) {
						tmpString += sq[i - 2] + "," + sq[i - 1] + ","
								+ sq[i] + ",";
						// Direction compares the floors as integers: moving from floor 1 to 2
						// gives "up", from 3 to 1 "down".
						if (Integer.parseInt(sq[i + 3]) > Integer
								.parseInt(sq[i])) {// up
							route_flag = "up";
						} else {
							route_flag = "down";// down
						}
						infomap = new HashMap<String, String>();
						infomap.put("route", tmpString);
						infomap.put("route_flag", route_flag);
						infomap.put("floor", sq[i]);
						infomap.put("ptNum", String.valueOf(ptNum));
						aPoints.add(infomap);
						tmpString = "";
						ptNum = 1;

					} else if (sq[i + 3].compareTo(sq[i]) != 0 && ptNum == 1) {
						tmpString = sq[i - 2] + "," + sq[i - 1] + ","
								+ sq[i] + ",";
						route_flag = "stair";
						infomap = new HashMap<String, String>();
						infomap.put("stair", tmpString);
						infomap.put("route_flag", route_flag);
						infomap.put("floor", sq[i]);
						infomap.put("ptNum", String.valueOf(ptNum));
						aPoints.add(infomap);
						tmpString = "";
						ptNum = 1;
					}
					// When the next triple is the last one it is appended and closes the final
					// entry: "end" with a "route" key if this floor has several points, otherwise
					// a "stair" entry. For "x1,y1,1,x2,y2,1,x3,y3,2,x4,y4,2" this yields a route
					// on floor 1 flagged up and a route on floor 2 flagged end.
					if ((i + 3) >= sq.length - 1) {
						tmpString += sq[i + 1] + "," + sq[i + 2] + ","
								+ sq[i + 3] + ",";
						infomap = new HashMap<String, String>();
						if (ptNum > 1) {
							route_flag = "end";
							infomap.put("route", tmpString);
						} else if (ptNum == 1) {
							route_flag = "stair";
							infomap.put("stair", tmpString);
						}
						infomap.put("route_flag", route_flag);
						infomap.put("floor", sq[i + 3]);
						infomap.put("ptNum", String.valueOf(ptNum));
						aPoints.add(infomap);
					}
				}
				// Copies each entry that has a walking path into route_points and stores its
				// aPoints position under "index", which SubRoute uses to find the matching
				// distance.
				int p = 0;
				for (int j = 0; j <= aPoints.size() - 1; j++) {
					if (aPoints.get(j).get("route") != null) {
						route_points.add(p, aPoints.get(j));
						route_points.get(p).put("index", String.valueOf(j));
						p++;
					}
				}
				// One entry means a single-floor route: the whole path is drawn at once and the
				// time is the distance at 75 m per minute, rounded; 150 m gives 2 minutes, 30 m
				// rounds to 0 and uses the under-a-minute text.
				if (aPoints.size() == 1) {
					String routePoints = reslutPath;
					mView.planRoute(routePoints, "st", "end", aPoints.get(0).get("floor"));
					int t;
					float v_m_min = 75;
					t = Math.round(distence / v_m_min);
					String msg = String.format(
							getString(R.string.mTV_bottom_msg_route_same_floor), Math.round(distence));
					if (t < 1) {
						msg += getString(R.string.mTV_bottom_msg_route_same_floor_t1);
					} else {
						msg += String.format(getString(R.string.mTV_bottom_msg_route_same_floor_t2),
								t);
					}
					Message message = Message
							.obtain(upMainButtomBarHandler);
					message.what = 0;
					message.obj = msg;
					message.sendToTarget();
				} else if (aPoints.size() > 1 && route_points.size() != 0) {
					mAPP.setHandler(myhandler);
					CalculateDistence calcudis = new CalculateDistence();
					route_dis = calcudis
							.CalcuDistence(route_points, disten);
					Message message = Message
							.obtain(upMainButtomBarHandler);
					message.what = 10;
					message.sendToTarget();
				} else if (route_points.size() == 0) {
					String msg;
					if (Integer.parseInt(aPoints.get(0).get("floor")) > Integer
							.parseInt((aPoints.get(aPoints.size() - 1)).get(
									"floor")))// dowm
					{
						msg = String.format(getString(R.string.toast_same_stair_no_result_down),rinfo);
					} else {
						msg = String.format(getString(R.string.toast_same_stair_no_result_up),rinfo);
					}
					Message message = Message
							.obtain(upMainButtomBarHandler);
					message.what = 12;
					message.obj = msg;
					message.sendToTarget();
				}

			}
		}
	}

	/**
	 * Receives messages from other screens through the application and the LOADMAP_FAILED message
	 * from the map callback.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// CHANGEFLOOR shows one segment chosen elsewhere: it takes the floor, path, drawing
			// modes and segment number from the bundle, draws that segment and opens the route bar
			// at it. The "num" value must parse as an integer.
			if (msg.what == Constanats.CHANGEFLOOR) {
				isPlanRoute = false;
				Bundle bundle = (Bundle) msg.obj;
				if (null != bundle) {
					curlocfloor = bundle.getString("curlocfloor");
					curpoints = bundle.getString("curpoints");
					mode_x = bundle.getString("mode_x");
					mode_y = bundle.getString("mode_y");
					route_num = Integer.valueOf(bundle.getString("num"));
				}
				// The state is set without showing the dialog, so a later route result finding a
				// dialog open still dismisses it.
				curProgState = "PLAN_ROUTE";
				mView.switchToFloor(curlocfloor);
				DataManager.getInstance().setCurMapLevel(curlocfloor);
				tv_current_floor.setText(String.format(getString(R.string.which_floor),curlocfloor));
				loadMapOver = true;
				mView.planRoute(curpoints, mode_x, mode_y, curlocfloor);
				if (main_bottom_bar.getVisibility() == View.VISIBLE) {
					main_bottom_bar.setVisibility(View.INVISIBLE);
				}
				if (route_bar.getVisibility() == View.INVISIBLE)
					route_bar.setVisibility(View.VISIBLE);
				// SubRoute runs against the aPoints already parsed here, so route_num must be a
				// valid index into it.
				SubRoute(route_num, aPoints);
				click_num = route_num;
				route_centerlay = (RelativeLayout) findViewById(R.id.route_centerlay);
				route_centerlay.setOnClickListener(MainActivity.this);
				left_btn.setOnClickListener(MainActivity.this);
				right_btn.setOnClickListener(MainActivity.this);
			}else if (msg.what == Constanats.PLANROUTE) {
				Bundle bundle = (Bundle) msg.obj;
				if (null != bundle) {
					rinfo = bundle.getString("resultName");
					routeEnd = (InDoorLocationMap) bundle.getSerializable("endPoint");
					aPoints.clear();
					route_points.clear();
					route_dis.clear();
					initBottomBar();
					try{
						mView.planRoute(routeStart, routeEnd, "ll", rBack);
						Log.w("ReslutplanActivity", routeStart.getLevel()+routeEnd.getLevel());
					}catch(Exception e){
						Toast.makeText(MainActivity.this, R.string.load_route_failed,
								Toast.LENGTH_SHORT).show();
					}
					
				}
				// String.compareTo returns the difference of the first unequal characters, so the
				// map moves to the user's floor only when that difference is exactly 1: "2"
				// against "1" switches, "3" against "1" does not.
				if(curLocLevel!=null&&DataManager.getInstance().getCurMapLevel()!=null
						&&curLocLevel.compareTo(DataManager.getInstance().getCurMapLevel())==1)
				{
					mView.switchToFloor(curLocLevel);
					DataManager.getInstance().setCurMapLevel(curLocLevel);
				}
			}

			// LOCATIONTOPOINT centres the map on a chosen place, opens its card with name and
			// description and records its floor as the one drawn; the route buttons stay hidden.
			if (msg.what == Constanats.LOCATIONTOPOINT) {
				Bundle bundle = (Bundle) msg.obj;
				if (null != bundle) {

					String hid = bundle.getString("Hid");
					PointF pointF = (PointF) bundle
							.getParcelable("PointF");
					String uid = bundle.getString("Uid");
					String type = bundle.getString("Type");
					String infoString = bundle.getString("rinfo");
					String descr = bundle.getString("descr");
					initBottomBar();
					mView.switchToPoint(hid, pointF, uid, type);
					performBottomInAnim();
					mTV_bottom_msg.setText(infoString);
					if (null == descr || descr.length() == 0)
						detial_tv.setText(R.string.welcome_to_use_indoor);
					else
						detial_tv.setText(descr);
					getlinecount(detial_tv);
					DataManager.getInstance().setCurMapLevel(hid);
					startBtn.setVisibility(View.GONE);
					endBtn.setVisibility(View.GONE);
					gotoBtn.setVisibility(View.GONE);
					tv_current_floor.setText(String.format(getString(R.string.which_floor), DataManager
							.getInstance().getCurMapLevel()));
				}
			}
			// After a failed map load the user may retry, which reloads with a fresh dialog, or
			// cancel and keep the empty map.
			if (msg.what == LOADMAP_FAILED) {
				AlertDialog.Builder loadalert = new AlertDialog.Builder(
						MainActivity.this);
				String strTemp = getString(R.string.load_map_failed);
				loadalert
						.setTitle(getString(R.string.load_alert_title))
						.setMessage(strTemp)
						.setPositiveButton(
								getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										try {
											if (!pd.isShowing()) {
												pd.setTitle(getString(R.string.pdialog_title));
												pd.setMessage(getString(R.string.pdialog_massage_loading));
												pd.setIndeterminate(false);
												pd.setCancelable(true);
												pd.setTimeOut(TIMEOUT,FAILED_MAP);
												pd.show();
												curProgState = "map_loading";
											}
											mView.loadMap(Constanats.bid, callBack);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})
						.setNegativeButton(getString(R.string.wifi_alert_NBtn),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				loadalert.create().show();

			}
		}
	}

	
	/**
	 * Fills the route bar for entry route_num of aPoints: start and end labels, distance and time,
	 * arrow state, the floor to draw and the drawn segment or the stair panel. The parameters
	 * shadow the fields of the same names.
	 */
	private void SubRoute(int route_num,
			ArrayList<HashMap<String, String>> aPoints) {
		route_go.setVisibility(View.VISIBLE);
		route_distence.setVisibility(View.VISIBLE);
		if (route_centerlay.getVisibility() == View.INVISIBLE)
			route_centerlay.setVisibility(View.VISIBLE);
		route_stair.setVisibility(View.INVISIBLE);
		// The first entry starts with "st" so the drawn segment begins at the route start.
		if (route_num == 0) {
			String route = aPoints.get(route_num).get("route");
			if (null != route) {
				String[] s = route.split(",");
				// Both latlon2 and roomInfo2 are assigned twice; the later assignments win, so the
				// start label comes from the room at routeStart's point and level.
				latlon2.set(Float.valueOf(s[0]), Float.valueOf(s[1]));
				this.latlon2.set(routeStart.getcordx(), routeStart.getcordy());
				roomInfo2 = mView.pointInside(latlon2, s[2]);
				roomInfo2 = mView.pointInside(latlon2, routeStart.getLevel());
				latlon.set(Float.parseFloat(s[s.length - 3]),
						Float.parseFloat(s[s.length - 2]));
				roomInfo = mView.pointInside(latlon,
						s[s.length - 1]);
				if (this.roomInfo2 != null) {
					route_tv1.setText(roomInfo2.getName());
				}else if(locflag&&roomInfo2==null){
					route_tv1.setText(getString(R.string.myloc));
				}else {
					Toast.makeText(this, R.string.toast_stair_info_failed, Toast.LENGTH_LONG)
							.show();
				}
				if (roomInfo != null) {
					route_tv2.setText(roomInfo.getName() + "(F"
							+ aPoints.get(route_num).get("floor") + ")");
				} else {
					Toast.makeText(this, R.string.toast_stair_info_failed, Toast.LENGTH_LONG)
							.show();
				}
				// Entry 0 with a path is also route_points entry 0, so the distance can be read at
				// the same index.
				route_distence.setText(String.format(getString(R.string.route_distence),
						String.valueOf(Math.round(route_dis.get(route_num))),
						time(route_dis.get(route_num).floatValue())));
				left_btn.setBackgroundResource(R.drawable.left_2);
				left_btn.setEnabled(false);
				right_btn.setBackgroundResource(R.drawable.right_1);
				right_btn.setEnabled(true);
				mode_x = "st";
				cfloor =aPoints.get(route_num).get("floor");
				mode_y = aPoints.get(route_num).get("route_flag");
				// The floor is switched only when another floor is drawn, keeping the label and
				// DataManager in step with the map.
				if (!(DataManager.getInstance().getCurMapLevel().equals(cfloor))) {
					mView.switchToFloor(cfloor);
					DataManager.getInstance().setCurMapLevel(cfloor);
					tv_current_floor.setText(String.format(getString(R.string.which_floor),DataManager
							.getInstance().getCurMapLevel()));
				}
				mView.planRoute(route, mode_x, mode_y, cfloor);
			} else if ((aPoints.get(route_num).get("route_flag"))
					.equalsIgnoreCase("stair")) {
				cfloor = aPoints.get(route_num).get("floor");
				tofloor= route_points.get(route_num).get("floor");
				if (!(DataManager.getInstance().getCurMapLevel().equals(cfloor))) {
					mView.switchToFloor(cfloor);
					mView.clearRoute();
					DataManager.getInstance().setCurMapLevel(cfloor);
					tv_current_floor.setText(String.format(getString(R.string.which_floor), DataManager
							.getInstance().getCurMapLevel()));
				}
				route_bar.setVisibility(View.VISIBLE);
				route_stair.setVisibility(View.VISIBLE);
				route_centerlay.setVisibility(View.INVISIBLE);
				if (main_bottom_bar.getVisibility() == View.VISIBLE) {
					performBottomOutAnim();
				}
				left_btn.setBackgroundResource(R.drawable.left_2);
				left_btn.setEnabled(false);
				right_btn.setBackgroundResource(R.drawable.right_1);
				right_btn.setEnabled(true);
				String[] sq = aPoints.get(route_num).get("stair")
						.split(",");
				latlon.set(Float.parseFloat(sq[0]), Float.parseFloat(sq[1]));
				roomInfo = mView.pointInside(latlon, cfloor);
				if (roomInfo != null) {
					mView.switchToPoint(cfloor, latlon, roomInfo.getrId(),
							roomInfo.getrType());
					stair_tv.setText(String.format(getString(R.string.start_stair_tv), roomInfo.getName(),roomInfo.getName(),tofloor));
				} else {
					Toast.makeText(this, R.string.toast_stair_info_failed, Toast.LENGTH_LONG)
							.show();
				}
			}
		} else if (route_num > 0 && route_num < aPoints.size() - 1) {
			String route = aPoints.get(route_num).get("route");
			if (null != route) {
				String[] sq = route.split(",");
				latlon.set(Float.parseFloat(sq[0]), Float.parseFloat(sq[1]));

				latlon2.set(
						Float.parseFloat(sq[sq.length - 3]),
						Float.parseFloat(sq[sq.length - 2]));
				roomInfo = mView.pointInside(latlon,
						sq[sq.length - 1]);
				roomInfo2 = mView.pointInside(latlon2,
						sq[sq.length - 1]);
				if (roomInfo != null && roomInfo2 != null) {
					route_tv1.setText(roomInfo.getName() + "1(F"
							+ aPoints.get(route_num).get("floor") + ")");
					route_tv2.setText(roomInfo2.getName() + "2(F"
							+ aPoints.get(route_num).get("floor") + ")");
				} else {
					Toast.makeText(this, R.string.toast_stair_info_failed, Toast.LENGTH_LONG)
							.show();
				}
				// Finds which route_points slot has this aPoints index, because route_dis is
				// indexed by walking segment, not by entry. For [route, stair, route] entry 2 is
				// slot 1.
				int route_dis_num = 0;
				for (int i = 0; i < route_points.size(); i++) {
					if (route_points
							.get(i)
							.get("index")
							.equalsIgnoreCase(String.valueOf(route_num))) {
						route_dis_num = i;
						break;
					}
				}
				route_distence.setText(String.format(getString(R.string.route_distence),
						String.valueOf(Math.round(route_dis.get(route_dis_num))),
						time(route_dis.get(route_dis_num).floatValue())));
				right_btn.setEnabled(true);
				right_btn.setBackgroundResource(R.drawable.right_1);
				left_btn.setBackgroundResource(R.drawable.left_1);
				left_btn.setEnabled(true);
				mode_x = "pt";
				cfloor = aPoints.get(route_num).get("floor");
				mode_y = aPoints.get(route_num).get("route_flag");
				if (!(DataManager.getInstance().getCurMapLevel().equals(cfloor))) {
					mView.switchToFloor(cfloor);
					DataManager.getInstance().setCurMapLevel(cfloor);
					tv_current_floor.setText(String.format(getString(R.string.which_floor),DataManager
							.getInstance().getCurMapLevel()));
				}
				mView.planRoute(route, mode_x, mode_y, cfloor);
			}
		}
		// A separate check rather than an else: with one entry both this block and the index-0
		// block run, and this block's labels and drawing replace the earlier ones.
		if (route_num == aPoints.size() - 1) {
			String route = aPoints.get(route_num).get("route");
			if (null != route) {
				String[] sq = route.split(",");
				latlon.set(Float.parseFloat(sq[0]), Float.parseFloat(sq[1]));
				roomInfo = mView.pointInside(latlon,
						sq[sq.length - 1]);
				if (roomInfo != null) {
					route_tv1.setText(roomInfo.getName() + "(F"
							+ aPoints.get(route_num).get("floor") + ")");
				} else {
					Toast.makeText(this, R.string.toast_stair_info_failed, Toast.LENGTH_LONG)
							.show();
				}
				// The last walking segment ends at the destination, so its end label is rinfo with
				// the floor.
				route_tv2.setText(rinfo
						+ "(F" + aPoints.get(route_num).get("floor") + ")");
				int route_dis_num = 0;
				for (int i = 0; i < route_points.size(); i++) {
					if (route_points
							.get(i)
							.get("index")
							.equalsIgnoreCase(String.valueOf(route_num))) {
						route_dis_num = i;
						break;
					}
				}
				route_distence.setText(String.format(getString(R.string.route_distence),
						String.valueOf(Math.round(route_dis.get(route_dis_num))),
						time(route_dis.get(route_dis_num).floatValue())));
				left_btn.setBackgroundResource(R.drawable.left_1);
				left_btn.setEnabled(true);
				right_btn.setBackgroundResource(R.drawable.right_2);
				right_btn.setEnabled(false);
				mode_x = "pt";
				mode_y = "end";
				cfloor = aPoints.get(route_num).get("floor");
				if (!(DataManager.getInstance().getCurMapLevel().equals(cfloor))) {
					mView.switchToFloor(cfloor);
					DataManager.getInstance().setCurMapLevel(cfloor);
					tv_current_floor.setText(String.format(getString(R.string.which_floor),DataManager
							.getInstance().getCurMapLevel()));
				}
				mView.planRoute(route, mode_x, mode_y, cfloor);
			} else if (aPoints.get(route_num).get("route_flag")
					.equalsIgnoreCase("stair")) {
				cfloor = aPoints.get(route_num).get("floor");
				if (!(DataManager.getInstance().getCurMapLevel()
						.equals(cfloor))) {
					mView.switchToFloor(cfloor);
					mView.clearRoute();
					DataManager.getInstance().setCurMapLevel(cfloor);
					tv_current_floor.setText(String.format(getString(R.string.which_floor),
							DataManager.getInstance().getCurMapLevel()));
				}
				String[] sq = aPoints.get(route_num).get("stair")
						.split(",");
				latlon.set(Float.parseFloat(sq[0]), Float.parseFloat(sq[1]));
				roomInfo = mView.pointInside(latlon, cfloor);
				if (roomInfo != null) {
					mView.switchToPoint(cfloor, latlon, roomInfo.getrId(),
							roomInfo.getrType());
				}
				route_bar.setVisibility(View.VISIBLE);
				route_stair.setVisibility(View.VISIBLE);
				route_centerlay.setVisibility(View.INVISIBLE);
				if (main_bottom_bar.getVisibility() == View.VISIBLE) {
					performBottomOutAnim();
				}
				left_btn.setBackgroundResource(R.drawable.left_1);
				left_btn.setEnabled(true);
				right_btn.setBackgroundResource(R.drawable.right_2);
				right_btn.setEnabled(false);
				if (roomInfo != null) {
					stair_tv.setText(String.format(getString(R.string.end_stair_tv),roomInfo.getName(),roomInfo.getName(),cfloor));
				} else {
					Toast.makeText(this, R.string.toast_stair_info_failed, Toast.LENGTH_LONG)
							.show();
				}

			} else {
				Toast.makeText(this, R.string.toast_route_info_failed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Walking time at 75 m per minute, rounded to whole minutes: 100 m gives 1, 30 m rounds to 0
	 * and returns the under-a-minute text, 37.5 m rounds up to 1.
	 */
	private String time(float distence) {
		int t;
		float v_m_min = 75;
		String time;
		t = Math.round(distence / v_m_min);
		if (t < 1) {
			time = getString(R.string.mTV_bottom_msg_route_time1);
		} else {
			time = String.format(getString(R.string.mTV_bottom_msg_route_time2), t);
		}
		return time;
	}

	/**
	 * Created with the activity on the main thread; refreshes the floor label and rebuilds the
	 * floor list after each map load.
	 */
	Handler onLoadMapCompleteHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			tv_current_floor.setText(String.format(getString(R.string.which_floor), DataManager.getInstance()
					.getCurMapLevel()));
			floor_names.setAdapter(new ListAdapter(MainActivity.this));
		}
	};

	/**
	 * Lists floorCounts, highest floor first, and sizes the list and its panel to the number of
	 * floors; items carry no data object or id.
	 */
	private class ListAdapter extends BaseAdapter {
		public LayoutInflater inflater = null;

		public ListAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return floorCounts.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are reused through the Holder stored in the view tag, so only new rows are
			// inflated.
			if (convertView == null) {
				holder = new Holder();
				convertView = this.inflater.inflate(R.layout.list_floor_name,
						parent, false);
				holder.bindView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.fillData(floorCounts[position]);

			RelativeLayout.LayoutParams l_params = (RelativeLayout.LayoutParams) MainActivity.this.fast_switch_floor
					.getLayoutParams();
			RelativeLayout.LayoutParams l_params2 = (RelativeLayout.LayoutParams) parent
					.getLayoutParams();
			// Heights in pixels are density times dp. At density 2, one floor makes the list 100
			// and the panel 190; two floors 200 and 290; three or more 300 and 390, with the list
			// scrolling beyond that.
			switch (floorCounts.length) {
			case 1:
				l_params2.height = (int) (density * 150 / 3);
				l_params.height = (int) (density * 195 - l_params2.height * 2);
				break;
			case 2:
				l_params2.height = (int) (density * 150 * 2 / 3);
				l_params.height = (int) (density * 195 - l_params2.height / 2);
				break;
			default:
				l_params2.height = (int) (density * 150);
				l_params.height = (int) (density * 195);
				break;
			}
			parent.setLayoutParams(l_params2);
			fast_switch_floor.setLayoutParams(l_params);
			return convertView;
		}
	}

	/**
	 * Holds one row's label and binds its click to a floor switch.
	 */
	private class Holder {
		private TextView floor_name;

		public void bindView(View convertView) {
			floor_name = (TextView) convertView.findViewById(R.id.floor_name);
		}

		public void fillData(final String results) {
			floor_name.setText(String.format(getString(R.string.which_floor), results));
			floor_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing a floor closes the list, clears any route, and switches the map
					// only when another floor is chosen; the label is refreshed either way.
					fast_switch_floor.setVisibility(View.GONE);
					current_floor_name.setVisibility(View.VISIBLE);
					routeReset();
					if (!results.equalsIgnoreCase(DataManager.getInstance().getCurMapLevel())) {
						DataManager.getInstance().setCurMapLevel(results);
						mView.switchToFloor(DataManager.getInstance()
								.getCurMapLevel());
					}
					tv_current_floor.setText(String.format(getString(R.string.which_floor),
							DataManager.getInstance().getCurMapLevel()));
				}
			});
		}
	}

	/**
	 * Lays out the details text once its line count is known: more than 2 lines gets the expand
	 * control and a 2-line ellipsized view; a single non-empty line or 2 lines while idle get
	 * larger or smaller text; while a route is shown the text moves to detial_tv2.
	 */
	private void getlinecount(final TextView detial_tv) {
		more_lay.setVisibility(View.INVISIBLE);
		detial_tv.post(new Runnable() {
			@Override
			public void run() {
				// The count is 0 until the view has been laid out, so the check is repeated every
				// 10 ms until it is not.
				if (detial_tv.getLineCount() == 0) {
					detial_tv.postDelayed(this, 10);
					return;
				}
				count = detial_tv.getLineCount();
				Log.e("count", String.valueOf(count));
				// The expand control is set up only if it is still hidden, so a second run for the
				// same text does not reset an expanded state.
				if (count > 2
						&& more_lay.getVisibility() == View.INVISIBLE) {
					more_lay.setVisibility(View.VISIBLE);
					more_lay.setOnClickListener(MainActivity.this);
					more_tv.setText(R.string.unfold);
					more_img.setBackgroundResource(R.drawable.more_open);
					detial_tv.setTextColor(0xff787878);
					detial_tv.setMaxLines(2);
					detial_tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
					ismore = false;
				} else if (count == 1 && detial_tv.getText().length() != 0
						&& isPlanRoute == true) {
					detial_tv2.setText(detial_tv.getText());
					detial_tv.setVisibility(View.GONE);
					detial_tv2.setVisibility(View.VISIBLE);
					detial_tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
					detial_tv2.setTextColor(0xff808080);
				} else if (count == 2 && isPlanRoute == true) {
					detial_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
					detial_tv.setTextColor(0xff787878);
				} else if (isPlanRoute == false) {
					detial_tv2.setText(detial_tv.getText());
					detial_tv.setVisibility(View.GONE);
					detial_tv2.setVisibility(View.VISIBLE);
					detial_tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
					detial_tv2.setTextColor(0xff333333);
				}

			}
		});

	}


	private boolean isExit;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the map view and exits through TZShow, and returning true stops the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mView.finish();
			finish();
			TZShow.getInstance().exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
    
    /**
     * Any message delivered here clears isExit.
     */
    Handler mHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
    };
}
