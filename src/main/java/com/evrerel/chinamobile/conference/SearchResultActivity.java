/*
 * Result list screen for searches: it reads the SearchResult list passed under "Searchpoint",
 * orders it by how many floors each result lies from the current map level, and shows either the
 * list or a no-results label. Each row has two actions, one asking for a route to the result and
 * one asking to show the point. Both put the details in a Bundle, post it to the MainActivity
 * handler taken from the application, and also start MainActivity with the same Bundle as extras.
 * The activity registers with TZShow on creation and unregisters on destruction.
 */
package com.evrerel.chinamobile.conference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cmcc.indoormap.entity.InDoorLocationMap;
import cmcc.indoormap.entity.SearchResult;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.conference.util.DataManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SearchResultActivity extends Activity {

	private RCSApp mAPP = null;
	/**
	 * Handler fetched from RCSApp whose messages go to MainActivity; it may be null, in which case
	 * only the intent extras carry the request.
	 */
	private MainActivity.MyHandler mHandler = null;

	private ImageButton back_to_main;
	private ListView lv;
	private ListAdapter myAdapter;
	private ArrayList<SearchResult> aSpoints;
	/**
	 * One instance reused for every route click; each click overwrites its building, level and
	 * coordinates before putting it in the bundle.
	 */
	private InDoorLocationMap endLocation = new InDoorLocationMap();
	private InDoorLocationMap locationPoint = new InDoorLocationMap();
	// 快速导航路线导航
	private static final int PLANROUTE = 16;
	/**
	 * Must keep the same values as Constanats.PLANROUTE and LOCATIONTOPOINT, which name the same
	 * messages.
	 */
	private static final int LOCATIONTOPOINT = 17;
	private TextView no_result;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results);
		TZShow.getInstance().addActivity(this);

		mAPP = (RCSApp) getApplication();
		mHandler = mAPP.getHandler();

		Bundle bundle = getIntent().getExtras();
		// Without extras aSpoints stays null and the no-results label is shown.
		if (bundle != null) {
			aSpoints = (ArrayList<SearchResult>) bundle
					.getSerializable("Searchpoint");

			// 按与当前楼层的距离排序
			Comparator<SearchResult> comp = new Comparator<SearchResult>() {
				@SuppressWarnings("unused")
				private Collator mCollator = Collator.getInstance(Locale.CHINA);

				@Override
				public int compare(SearchResult s1, SearchResult s2) {
					// Orders by absolute floor difference from the current level, nearest first:
					// with current level "3", hids "2" and "5" give 1 and 2, so the floor 2 result
					// comes first. Ties keep their incoming order because Collections.sort is
					// stable. Both the hid and the current level must parse as integers, or the
					// sort throws NumberFormatException.
					return Math.abs(Integer.parseInt(s1.getHid())
							- Integer.parseInt(DataManager.getInstance()
									.getCurMapLevel()))
							- Math.abs(Integer.parseInt(s2.getHid())
									- Integer.parseInt(DataManager
											.getInstance().getCurMapLevel()));
				}
			};
			Collections.sort(aSpoints, comp);
		}
		no_result = (TextView) findViewById(R.id.tv_no_search_result);
		// The adapter is only created when there are results, so getCount never sees a null list.
		if (aSpoints == null || aSpoints.size() == 0) {
			no_result.setVisibility(View.VISIBLE);
		} else {
			no_result.setVisibility(View.GONE);
			lv = (ListView) findViewById(R.id.search_result_details);
			myAdapter = new ListAdapter(this);
			lv.setAdapter(myAdapter);
		}

		/* 点击back_to_main回到主界面 */
		back_to_main = (ImageButton) findViewById(R.id.back_to_main);
		back_to_main.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		finish();
		TZShow.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * ListAdapter 类描述：查询结果页的listView，并处理查询结果的呈现和点击；
	 * 
	 */
	private class ListAdapter extends BaseAdapter {

		public LayoutInflater inflater = null;

		public ListAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return aSpoints.size();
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
			// Inflates and binds a row only when no recycled view is offered; recycled rows reuse
			// the Holder stored in their tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.list_searchresults,
						parent, false);
				holder.bindView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Refills the text and replaces both click listeners on every call, so a recycled row
			// acts on the result now at this position.
			holder.fillData(aSpoints.get(position));

			return convertView;
		}

		private class Holder {
			private ImageView location_icon;
			private TextView location_name;
			private TextView location_floor;
			private LinearLayout route_to_result;
			private LinearLayout go_to_result;

			public void bindView(View convertView) {
				location_icon = (ImageView) convertView
						.findViewById(R.id.location_icon);
				location_name = (TextView) convertView
						.findViewById(R.id.location_name);
				location_floor = (TextView) convertView
						.findViewById(R.id.location_floor);
				route_to_result = (LinearLayout) convertView
						.findViewById(R.id.route_to_result);
				go_to_result = (LinearLayout) convertView
						.findViewById(R.id.go_to_result);
			}

			/**
			 * 填充查询结果信息
			 * 
			 * @param results
			 */
			public void fillData(final SearchResult results) {
				location_name.setText(results.getName());
				location_icon.setBackgroundResource(R.drawable.icon);
				location_floor.setText(String.format(
						getString(R.string.which_floor), results.getHid()));

				/* 显示路线 */
				route_to_result.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						Bundle bundle = new Bundle();
						// The building always comes from the fixed default id, not from the search
						// result.
						endLocation.setBuilding(Constanats.bid);
						endLocation.setLevel(results.getHid());
						endLocation.setcordx(results.getLatlon().x);
						endLocation.setcordy(results.getLatlon().y);
						bundle.putString("resultName", results.getName());
						bundle.putSerializable("endPoint", endLocation);

						// The same bundle goes both to the handler message and to the intent
						// extras, so MainActivity receives the route request by either path.
						Message msg = Message.obtain();
						msg.what = PLANROUTE;
						msg.obj = bundle;
						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

				/* 点击-查询结果弹出框 */
				go_to_result.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("Hid", results.getHid());
						bundle.putParcelable("PointF", results.getLatlon());
						bundle.putString("Uid", results.getUid());
						bundle.putString("Type", results.getType());
						// rinfo holds the row's displayed name, which fillData set from
						// results.getName().
						bundle.putString("rinfo", location_name.getText()
								.toString());
						bundle.putString("descr", results.getDescr());

						Message msg = Message.obtain();
						msg.what = LOCATIONTOPOINT;
						msg.obj = bundle;
						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		}
	}
}
