/*
 * Shows a step-by-step route as a list of start, walk, transfer and end rows, and when a row is
 * tapped, sends that leg back to MainActivity. onCreate reads the route lists and total distance
 * from the Intent extras, fills the summary text and attaches ListAdapter and
 * MyOnItemClickListener. ListAdapter picks one of three row layouts depending on whether the first
 * or last aPoints entry has route_flag "stair". It resolves each row's label by passing
 * coordinates to the shared CMapView's pointInside. The click listener records the leg's floor,
 * route string and mode fields, then passes them to MainActivity both as Intent extras and as a
 * CHANGEFLOOR message on the application handler.
 */
package com.evrerel.chinamobile.conference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.indoormap.entity.RoomInfo;
import cmcc.indoormap.view.CMapView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.conference.util.CalculateDistence;
import com.evrerel.chinamobile.conference.util.DataManager;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteActivity extends Activity {
	private ListView lv;
	private ImageButton back_bt;
	private TextView sta_tv, des_tv, dis_tv;
	/**
	 * Total route length from the "distence" extra; it drives the summary distance, the time
	 * estimate and the per-segment split.
	 */
	private float distence;
	/**
	 * Route endpoints from the "apoint" extra. getCount and getView read the first and last
	 * entries' "route_flag", "route", "floor" and "stair" keys, so this list must hold at least
	 * one entry.
	 */
	private ArrayList<HashMap<String, String>> aPoints = new ArrayList<HashMap<String, String>>();
	/**
	 * One map per walked segment from the "route_points" extra, keyed by "route", "floor",
	 * "route_flag" and "index". The adapter maps row positions to indexes in this list.
	 */
	private ArrayList<HashMap<String, String>> route_point = new ArrayList<HashMap<String, String>>();
	private CalculateDistence calcudis = new CalculateDistence();
	private ListAdapter myAdapter;
	private ArrayList<Double> route_dis = new ArrayList<Double>();// 各区间距离建立的临时array
	/**
	 * Results of mView.pointInside; getView overwrites them for each row it draws, so they only
	 * hold the last lookup.
	 */
	private RoomInfo roomInfo = null;
	private RoomInfo roomInfo2 = null;
	private RoomInfo roomInfo3 = null;
	/**
	 * Reused point objects that getView sets to parsed coordinates before each pointInside call,
	 * instead of allocating per row.
	 */
	private PointF latlon = new PointF();
	private PointF latlon2 = new PointF();
	private PointF latlon3 = new PointF();
	/**
	 * Leg details set by MyOnItemClickListener for the tapped row and sent to MainActivity; they
	 * keep the previous tap's values when the current branch does not assign them.
	 */
	private String points, mode_x, mode_y, floor;
	private RCSApp mAPP = null;
	/**
	 * Application-wide handler that receives the CHANGEFLOOR message after a leg is chosen.
	 */
	private MainActivity.MyHandler mHandler = null;
	/**
	 * Message.what value sent with the chosen leg's bundle.
	 */
	private static final int CHANGEFLOOR = 1;
	/**
	 * Shared map view from the DataManager singleton, used only to turn coordinates and a floor
	 * into a RoomInfo.
	 */
	private CMapView mView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		// Registers with TZShow; onDestroy removes it again, so the two calls stay paired.
		TZShow.getInstance().addActivity(this);
		mAPP = (RCSApp) getApplication();
		mHandler = mAPP.getHandler();
		mView = DataManager.getInstance().getmView();
		// Without extras the lists stay empty and distence stays 0, but the adapter still reads
		// aPoints.get(0).
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			route_point = (ArrayList<HashMap<String, String>>) bundle
					.getSerializable("route_points");
			aPoints = (ArrayList<HashMap<String, String>>) bundle
					.getSerializable("apoint");
			distence = bundle.getFloat("distence");
		}

		// 计算路线距离
		float v_m_min = 75;
		// Time is distence divided by 75, rounded to the nearest whole number: 160 gives 2.13 → 2,
		// using the time2 format; 30 gives 0.4 → 0, using the fixed time1 text.
		int t = Math.round(distence / v_m_min);
		String time = "";
		if (t < 1) {
			time = getString(R.string.mTV_bottom_msg_route_time1);
		} else {
			time = String.format(
					getString(R.string.mTV_bottom_msg_route_time2), t);
		}
		// Rounded total shown in the summary, for example 160.6 → 161.
		int dist = Math.round(distence);
		// Per-segment distances indexed like route_point; walk rows read them with the same index
		// and round them for display.
		route_dis = calcudis.CalcuDistence(route_point, distence);
		// 初始化路线
		lv = (ListView) findViewById(R.id.lv_route);
		myAdapter = new ListAdapter(this);
		lv.setAdapter(myAdapter);
		lv.setOnItemClickListener(new MyOnItemClickListener());
		sta_tv = (TextView) findViewById(R.id.route_start);
		des_tv = (TextView) findViewById(R.id.route_end);
		dis_tv = (TextView) findViewById(R.id.route_dis);
		// Summary line combines the rounded distance and the time text chosen above.
		dis_tv.setText(String.format(getString(R.string.total_distence),
				String.valueOf(dist), time));
		back_bt = (ImageButton) findViewById(R.id.back);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Besides the default back handling, it explicitly starts MainActivity and finishes, so
	 * leaving always lands on the main screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
		// Unregisters from TZShow to match the addActivity in onCreate.
		TZShow.getInstance().removeActivity(this);
	}

	/**
	 * Adapter with no backing items. getView works out each row's role from its position, the
	 * aPoints endpoints and route_point, and also writes the start and end labels into sta_tv and
	 * des_tv.
	 */
	private class ListAdapter extends BaseAdapter {

		public ListAdapter(Context context) {
			this.inflater = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			for (int i = 0; i < 10; i++)
				;
		}

		/**
		 * Without a stair endpoint, rows alternate walk and transfer between start and end: 3
		 * segments give 3*2+1 = 7 rows. With a stair at either end, one more transfer row is
		 * added, so 3 segments give (3+1)*2 = 8 rows.
		 */
		public int getCount() {
			if ((!aPoints.get(0).get("route_flag").equalsIgnoreCase("stair"))
					&& (!aPoints.get(aPoints.size() - 1).get("route_flag")
							.equalsIgnoreCase("stair"))) {
				return route_point.size() * 2 + 1;
			} else {
				return (route_point.size() + 1) * 2;
			}
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0L;
		}

		/**
		 * Rows are recycled through Holder. Each call resets text color and follow-me visibility,
		 * then sets icon, connector lines and label for the row's role.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = this.inflater.inflate(R.layout.list_route, parent,
						false);
				holder.bindView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Recycled rows may carry grey text or a visible follow-me label from an earlier
			// position, so the defaults captured in bindView are restored first.
			holder.route_tv1.setTextColor(holder.defColors);
			holder.routelist_followme.setVisibility(holder.defFollowme);
			String cfloor;
			
			// Route starts at a stair. Row 0 is the start, odd inner rows are transfers, even rows
			// from 2 are walk segment (position-2)/2, and the last row is the end. With 2
			// segments: 0 start, 1 transfer, 2 walk 0, 3 transfer, 4 walk 1, 5 end.
			if (aPoints.get(0).get("route_flag").equalsIgnoreCase("stair")) {
				cfloor=aPoints.get(0).get("floor");
				// The "stair" value is parsed as "x,y", and the floor comes from the entry's
				// "floor" key.
				String[] sq = aPoints.get(0).get("stair").split(",");
				latlon.set(Float.parseFloat(sq[0]),
						Float.parseFloat(sq[1]));
				// Looked up once per call from the first entry, so every transfer row in this
				// branch uses this same room.
				roomInfo3 = mView.pointInside(latlon, cfloor);
				if (position == 0) {
					holder.img.setBackgroundResource(R.drawable.start);
					holder.line1_lay.setVisibility(View.INVISIBLE);
					holder.line2_lay.setVisibility(View.VISIBLE);
					if (roomInfo3 != null) {
						holder.route_tv1.setText(roomInfo3.getName()+ "(F"+cfloor+")");
						sta_tv.setText(roomInfo3.getName()+"(F"+cfloor+")");
					} else {
						Toast.makeText(RouteActivity.this,
								R.string.toast_stair_info_failed, Toast.LENGTH_LONG).show();
					}
				} else if (position % 2 != 0 && position > 0
						&& position < (getCount() - 1)) {
					holder.img.setBackgroundResource(R.drawable.elevator);
					holder.line1_lay.setVisibility(View.VISIBLE);
					holder.line2_lay.setVisibility(View.VISIBLE);
					if (roomInfo3 != null) {
						// A room whose name equals the R.string.stair text gets the fixed gostair
						// text; any other room name is inserted into route_tv_stair.
						if (roomInfo3.getName().equalsIgnoreCase(getString(R.string.stair))) {
							holder.route_tv1.setText(getString(R.string.gostair));
						} else {
							holder.route_tv1.setText(String.format(
									getString(R.string.route_tv_stair),
									roomInfo3.getName()));
						}
					} else {
						Toast.makeText(RouteActivity.this,
								R.string.toast_stair_info_failed, Toast.LENGTH_LONG).show();
					}
					holder.route_tv1.setTextColor(Color.parseColor("#999999"));
				} else if (position == getCount() - 1) {
					holder.img.setBackgroundResource(R.drawable.end);
					holder.line1_lay.setVisibility(View.VISIBLE);
					holder.line2_lay.setVisibility(View.INVISIBLE);
					// Route strings are comma-separated, and the last three fields are read as x,
					// y and floor.
					String route=aPoints.get(aPoints.size()-1).get("route");
					if(route!=null){
					String[] s = route.split(",");
					latlon.set(Float.valueOf(s[s.length - 3]),
							Float.valueOf(s[s.length - 2]));
					roomInfo = mView
							.pointInside(latlon, s[s.length - 1]);
					if (roomInfo != null) {
						holder.route_tv1.setText(roomInfo.getName() + "(F"
								+ route_point.get((position - 2) / 2).get("floor")+")");
						des_tv.setText(roomInfo.getName() + "(F"
								+ route_point.get((position - 2) / 2).get("floor")+")");
					} else {
						Toast.makeText(RouteActivity.this,
								R.string.toast_room_info_failed, Toast.LENGTH_LONG).show();
					}
					}else{
						Toast.makeText(RouteActivity.this,
								R.string.toast_route_info_failed, Toast.LENGTH_LONG).show();
					}
				} else if (position > 1 && (position % 2 == 0)) {
					holder.img.setBackgroundResource(R.drawable.walk);
					holder.line1_lay.setVisibility(View.VISIBLE);
					holder.line2_lay.setVisibility(View.VISIBLE);
					holder.routelist_followme.setVisibility(View.VISIBLE);
					String route=route_point.get((position - 2) / 2).get("route");
					if(route!=null){
					String[] str = route.split(",");
					latlon2.set(Float.valueOf(str[str.length - 3]),
							Float.valueOf(str[str.length - 2]));
					roomInfo2 = mView.pointInside(latlon2,
							str[str.length - 1]);
					if (roomInfo2 != null) {
						holder.route_tv1.setText(String.format(
								getString(R.string.route_tv),Math.round(route_dis
										.get((position - 2) / 2)), roomInfo2
										.getName(),route_point.get((position - 2) / 2).get("floor")));
					} else {
						Toast.makeText(RouteActivity.this,
								R.string.toast_room_info_failed, Toast.LENGTH_LONG).show();
					}
					}else{
						Toast.makeText(RouteActivity.this,
								R.string.toast_route_info_failed, Toast.LENGTH_LONG).show();
					}
				}
			} else if (aPoints.get(aPoints.size() - 1).get("route_flag")
					.equalsIgnoreCase("stair")) {
				if (position == 0) {
					holder.img.setBackgroundResource(R.drawable.start);
					holder.line1_lay.setVisibility(View.INVISIBLE);
					holder.line2_lay.setVisibility(View.VISIBLE);
					String route=aPoints.get(position).get("route");
					cfloor=aPoints.get(position).get("floor");
					if(route!=null){
					// The start uses the first two route fields as x,y with the entry's own floor.
					// If no room contains the point, the myloc text is shown instead of a toast.
					String[] sq = route.split(",");
					latlon3.set(Float.valueOf(sq[0]),
							Float.valueOf(sq[1]));
					roomInfo3 = mView.pointInside(latlon3,
							cfloor);
					if (roomInfo3 != null) {
						holder.route_tv1.setText(roomInfo3.getName());
						sta_tv.setText(roomInfo3.getName());
					} else {
						 holder.route_tv1.setText(getString(R.string.myloc));
						 sta_tv.setText(getString(R.string.myloc));
					}
					}else{
						Toast.makeText(RouteActivity.this,
								R.string.toast_route_info_failed, Toast.LENGTH_LONG).show();
					}
				} else if (position > 1 && (position % 2 == 0)) {
					holder.img.setBackgroundResource(R.drawable.elevator);
					holder.line1_lay.setVisibility(View.VISIBLE);
					holder.line2_lay.setVisibility(View.VISIBLE);
					String route=route_point.get((position - 2) / 2).get("route");
					cfloor=route_point.get((position - 2) / 2).get("floor");
					if(route!=null){
					String[] sq = route.split(",");
					latlon3.set(Float.valueOf(sq[sq.length - 3]),
							Float.valueOf(sq[sq.length - 2]));
					roomInfo3 = mView.pointInside(latlon3,
							cfloor);
					if (roomInfo3 != null) {
						if (roomInfo3.getName().equalsIgnoreCase(getString(R.string.stair))) {
							holder.route_tv1.setText(getString(R.string.gostair));
						} else {
							holder.route_tv1.setText(String.format(
									getString(R.string.route_tv_stair),
									roomInfo3.getName()));
						}
					}
				}else{
					Toast.makeText(RouteActivity.this,
							R.string.toast_stair_info_failed, Toast.LENGTH_LONG).show();
				}
					holder.route_tv1.setTextColor(Color.parseColor("#999999"));
				} else if (position == getCount() - 1) {
					holder.img.setBackgroundResource(R.drawable.end);
					holder.line1_lay.setVisibility(View.VISIBLE);
					holder.line2_lay.setVisibility(View.INVISIBLE);
			    	cfloor=aPoints.get(aPoints.size() - 1).get("floor");
					String[] sq = aPoints.get(aPoints.size() - 1).get("stair").split(",");
					latlon.set(Float.parseFloat(sq[0]),
							Float.parseFloat(sq[1]));
					roomInfo3 = mView.pointInside(latlon, cfloor);
					if (roomInfo3 != null) {
						holder.route_tv1.setText(roomInfo3.getName()+ "(F"+cfloor+")");
						des_tv.setText(roomInfo3.getName()+"(F"+cfloor+")");
					} else {
						Toast.makeText(RouteActivity.this,
								R.string.toast_stair_info_failed, Toast.LENGTH_LONG).show();
					}
				} else if (position % 2 != 0 && position > 0
						&& position < (getCount() - 1)) {
					holder.img.setBackgroundResource(R.drawable.walk);
					holder.line1_lay.setVisibility(View.VISIBLE);
					holder.line2_lay.setVisibility(View.VISIBLE);
					holder.routelist_followme.setVisibility(View.VISIBLE);
					String route=route_point.get((position - 1) / 2).get("route");
					if(route!=null){
					String[] str = route.split(",");
					latlon2.set(Float.valueOf(str[str.length - 3]),
							Float.valueOf(str[str.length - 2]));
					roomInfo2 = mView.pointInside(latlon2,
							str[str.length - 1]);
					if (roomInfo2 != null) {
						holder.route_tv1.setText(String.format(
								getString(R.string.route_tv),Math.round(route_dis
										.get((position - 1) / 2)), roomInfo2
										.getName(),route_point.get((position - 1) / 2).get("floor")));
					} else {
						Toast.makeText(RouteActivity.this,
								R.string.toast_room_info_failed, Toast.LENGTH_LONG).show();
					}
					}else{
						Toast.makeText(RouteActivity.this,
								R.string.toast_route_failed, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (position == 0) {
					holder.img.setBackgroundResource(R.drawable.start);
					holder.line1_lay.setVisibility(View.INVISIBLE);
					holder.line2_lay.setVisibility(View.VISIBLE);
					String route=aPoints.get(position).get("route");
					cfloor=aPoints.get(position).get("floor");
					if(route!=null){
					String[] sq = route.split(",");
					latlon3.set(Float.valueOf(sq[0]),
							Float.valueOf(sq[1]));
					roomInfo3 = mView.pointInside(latlon3,
							cfloor);
					if (roomInfo3 != null) {
						holder.route_tv1.setText(roomInfo3.getName());
						sta_tv.setText(roomInfo3.getName());
					} else {
						holder.route_tv1.setText(getString(R.string.myloc));
						sta_tv.setText(getString(R.string.myloc));
					}
					}else{
						Toast.makeText(RouteActivity.this,
								R.string.toast_route_failed, Toast.LENGTH_LONG).show();
					}
				} else if (position == getCount() - 1) {
					holder.img.setBackgroundResource(R.drawable.end);
					holder.line1_lay.setVisibility(View.VISIBLE);
					holder.line2_lay.setVisibility(View.INVISIBLE);
					// The last row is 2n, so (2n-1)/2 = n-1 selects the final segment.
					String route=route_point.get((position - 1) / 2).get("route");
					if(route!=null){
					String[] sq = route.split(",");
					latlon.set(Float.valueOf(sq[sq.length - 3]),
							Float.valueOf(sq[sq.length - 2]));
					roomInfo = mView
							.pointInside(latlon, sq[sq.length - 1]);
					if (roomInfo != null) {
						holder.route_tv1.setText(roomInfo.getName() + "(F"
								+ route_point.get((position - 1) / 2).get("floor")+")");
						des_tv.setText(roomInfo.getName() + "(F"
								+ route_point.get((position - 1) / 2).get("floor")+")");
					} else {
						Toast.makeText(RouteActivity.this,
								R.string.toast_room_info_failed, Toast.LENGTH_LONG).show();
					}
					}else{
						Toast.makeText(RouteActivity.this,
								R.string.toast_route_failed, Toast.LENGTH_LONG).show();
					}
				} else if (position % 2 != 0) {
					holder.img.setBackgroundResource(R.drawable.walk);
					holder.line1_lay.setVisibility(View.VISIBLE);
					holder.line2_lay.setVisibility(View.VISIBLE);
					holder.routelist_followme.setVisibility(View.VISIBLE);
					String route=route_point.get((position - 1) / 2).get("route");
					if(route!=null){
					String[] sq = route.split(",");
					latlon2.set(Float.valueOf(sq[sq.length - 3]),
							Float.valueOf(sq[sq.length - 2]));
					roomInfo2 = mView.pointInside(latlon2,
							sq[sq.length - 1]);
					if (roomInfo2 != null) {
						holder.route_tv1.setText(String.format(
								getString(R.string.route_tv),Math.round(route_dis
										.get((position - 1) / 2)), roomInfo2
										.getName(),route_point.get((position - 1) / 2).get("floor")));
					} else {
						Toast.makeText(RouteActivity.this,
								R.string.toast_room_info_failed, Toast.LENGTH_LONG).show();
					}
					}else{
						Toast.makeText(RouteActivity.this,
								R.string.toast_route_failed, Toast.LENGTH_LONG).show();
					}
				} else if (position % 2 == 0) {
					// For even rows, (position-1)/2 truncates to the preceding segment, so row 4
					// reads segment 1's last point as the transfer location.
					if (position > 0 && position<getCount()-1) {
						holder.img.setBackgroundResource(R.drawable.elevator);
						holder.line1_lay.setVisibility(View.VISIBLE);
						holder.line2_lay.setVisibility(View.VISIBLE);
						String route=route_point.get((position - 1) / 2).get("route");
						if(route!=null){
						String[] sq = route.split(",");
						latlon.set(Float.valueOf(sq[sq.length - 3]),
								Float.valueOf(sq[sq.length - 2]));
						roomInfo = mView.pointInside(latlon,
								sq[sq.length - 1]);
						if (roomInfo != null) {
							if (roomInfo.getName().equalsIgnoreCase(getString(R.string.stair))) {
								holder.route_tv1.setText(getString(R.string.gostair));
							} else {
								holder.route_tv1.setText(String.format(
										getString(R.string.route_tv_stair),
										roomInfo.getName()));
							}
						} else {
							Toast.makeText(RouteActivity.this,
									R.string.toast_stair_info_failed, Toast.LENGTH_LONG).show();
						}
						holder.route_tv1.setTextColor(Color.parseColor("#999999"));
						}else{
							Toast.makeText(RouteActivity.this,
									R.string.toast_route_info_failed, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			return convertView;
		}

		/**
		 * Caches a row's child views together with the text colors and follow-me visibility the
		 * layout had when first inflated.
		 */
		private class Holder {
			private ImageView img;
			private TextView route_tv1, routelist_followme;
			private LinearLayout line1_lay, line2_lay;
			private ColorStateList defColors;
			private int defFollowme;

			public void bindView(View convertView) {
				this.img = ((ImageView) convertView
						.findViewById(R.id.list_walk));
				this.route_tv1 = ((TextView) convertView
						.findViewById(R.id.routelist_tv1));
				this.routelist_followme = ((TextView) convertView
						.findViewById(R.id.routelist_followme));
				// Captured right after inflation, before getView changes anything, so these are
				// the layout's own defaults.
				this.defColors = this.route_tv1.getTextColors();
				this.defFollowme = this.routelist_followme.getVisibility();
				this.line1_lay = ((LinearLayout) convertView
						.findViewById(R.id.line1_lay));
				this.line2_lay = ((LinearLayout) convertView
						.findViewById(R.id.line2_lay));
			}
		}

		/**
		 * Set in the constructor from the context's layout inflater service; getView relies on it
		 * being non-null.
		 */
		public LayoutInflater inflater = null;
	}

	/**
	 * Turns the tapped row into leg details for MainActivity. Rows that match no leg are disabled
	 * and ignored. mode_x is "st" for transfer-side rows and "pt" for walk rows, and mode_y is
	 * taken from route_flag or set to "end".
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {
			ListAdapter adapter = (ListAdapter) av.getAdapter();
			String route_num = null;
			// The start row, the last row and any row without a matching leg get
			// setEnabled(false), so the isEnabled check below skips them.
			if (position == 0) {
				v.setEnabled(false);
			} else if (position == 1
					&& aPoints.get(0).get("route") != null) {
				v.setEnabled(true);
				mode_x = "st";
				mode_y = route_point.get(0).get("route_flag");
				floor = route_point.get(0).get("floor");
				points = route_point.get(0).get("route");
			} else if (position == 1
					&& aPoints.get(0).get("route") == null) {
				v.setEnabled(false);
			} else if (position == adapter.getCount() - 1) {
				v.setEnabled(false);
			} else if (position == adapter.getCount() - 2
					&& !aPoints.get(aPoints.size() - 1).get("route_flag")
							.equalsIgnoreCase("stair")) {
				v.setEnabled(true);
				mode_x = "pt";
				mode_y = "end";
				floor = route_point.get(route_point.size() - 1).get("floor");
				points = route_point.get(route_point.size() - 1).get("route");
			} else if (position == adapter.getCount() - 2
					&& aPoints.get(aPoints.size() - 1).get("route_flag")
							.equalsIgnoreCase("stair")) {
				v.setEnabled(false);
			} else if (position % 2 != 0 && position > 1
					&& position < adapter.getCount() - 2
					&& aPoints.get(0).get("route") != null) {
				v.setEnabled(true);
				mode_x = "pt";
				floor = route_point.get((position - 1) / 2).get("floor");
				points = route_point.get((position - 1) / 2).get("route");
				mode_y = route_point.get((position - 1) / 2).get("route_flag");
			} else if (position % 2 != 0 && position > 1
					&& position < adapter.getCount() - 2
					&& aPoints.get(0).get("route") == null) {
				v.setEnabled(false);
			} else if (position % 2 == 0 && position > 1
					&& position < adapter.getCount() - 2
					&& aPoints.get(0).get("route") != null) {
				v.setEnabled(false);
			} else if (position % 2 == 0 && position > 1
					&& position < adapter.getCount() - 2
					&& aPoints.get(0).get("route") == null) {
				v.setEnabled(true);
				mode_x = "st";
				mode_y = route_point.get((position - 2) / 2).get("route_flag");
				floor = route_point.get((position - 2) / 2).get("floor");
				points = route_point.get((position - 2) / 2).get("route");
			}
			// The "index" value comes from the same segment numbering. Java division truncates
			// toward zero, so row 1 gives (1-2)/2 = 0, not -1.
			if (aPoints.get(0).get("route") == null
					&& (position - 2) / 2 < route_point.size()
					&& (position - 2) / 2 >= 0) {
				route_num = route_point.get((position - 2) / 2).get("index");
			} else if ((position - 1) / 2 < route_point.size()
					&& (position - 1) / 2 >= 0) {
				route_num = route_point.get((position - 1) / 2).get("index");
			}

			// Reads the enabled state set above; for a row that no branch matched, it is whatever
			// state the view already had.
			if (v.isEnabled()) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putString("num", route_num);
				bundle.putSerializable("routedistence", route_dis);
				bundle.putString("curlocfloor", floor);
				bundle.putString("curpoints", points);
				bundle.putString("mode_x", mode_x);
				bundle.putString("mode_y", mode_y);
				intent.setClass(RouteActivity.this, MainActivity.class);
				intent.putExtras(bundle);
				// MainActivity receives the leg details both as Intent extras and, after this
				// activity finishes, through the CHANGEFLOOR message carrying the same bundle.
				startActivity(intent);
				finish();
				Message msg = Message.obtain();
				msg.obj = bundle;
				msg.what = CHANGEFLOOR;
				mHandler.sendMessage(msg);
			}
		}
	}
}
