/*
 * Search screen offering a free-text query box and a three-item quick-navigation grid. Both paths
 * run one or more searches on the map view held by DataManager and hand the resulting SearchResult
 * list to SearchResultActivity under the "Searchpoint" key; the text search also adds the query
 * under "SearchContent". On creation it finishes every activity registered with TZShow, then
 * registers itself, and it unregisters in onDestroy. Leaving by the back button or the back key
 * opens MainActivity.
 */
package com.evrerel.chinamobile.conference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cmcc.indoormap.entity.SearchResult;
import cmcc.indoormap.view.CMapView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.conference.util.DataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity {

	private EditText search_content;
	private Button search_btn;
	private GridView gv;
	private ImageButton img_backbtn;

	/**
	 * Icons for the grid cells, matched by index to the gridviewstr string array; that array may
	 * hold at most three entries, since the loop below reads imgIds[i] for every string.
	 */
	private int[] imgIds = { R.drawable.icon1, R.drawable.icon2,
			R.drawable.icon3 };
	private String[] gvstr;

	private String curMapLevel;
	private CMapView mView = null;
	ArrayList<SearchResult> aSpoints = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// Finishes every activity already registered so this screen is left alone; it runs before
		// addActivity so this activity is not finished itself.
		TZShow.getInstance().exit();

		TZShow.getInstance().addActivity(this);

		gvstr = getResources().getStringArray(R.array.gridviewstr);

		// The searches below call this shared map view, so DataManager must already hold it when
		// this screen opens.
		mView = DataManager.getInstance().getmView();

		gv = (GridView) findViewById(R.id.gv_fast_nav);

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < gvstr.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("header", imgIds[i]);
			listItem.put("text", gvstr[i]);
			listItems.add(listItem);
		}

		// Binds the "header" value to the image view and the "text" value to the label in each
		// grid cell layout.
		SimpleAdapter simadp = new SimpleAdapter(this, listItems,
				R.layout.gridview, new String[] { "header", "text" },
				new int[] { R.id.nav_img, R.id.nav_tv });
		gv.setAdapter(simadp);

		gv.setOnItemClickListener(new MyOnItemClickListener());

		img_backbtn = (ImageButton) findViewById(R.id.back_search);
		img_backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(SearchActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
		});

		search_content = (EditText) findViewById(R.id.search_content);

		search_btn = (Button) findViewById(R.id.search_btn);
		search_btn.setBackgroundResource(R.drawable.search_button_1);
		search_btn.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				String searchContent = search_content.getText().toString()
						.trim();
				// Input that is empty after trimming only shows a toast; it neither searches nor
				// changes the button background.
				if (searchContent.isEmpty()) {
					Toast.makeText(SearchActivity.this, R.string.search_failed,
							Toast.LENGTH_LONG).show();
				} else {
					search_btn.setBackgroundResource(R.drawable.search_button_2);
					aSpoints = mView.search(searchContent);

					Bundle bundle = new Bundle();
					Intent intent = new Intent(SearchActivity.this,
							SearchResultActivity.class);
					bundle.putString("SearchContent", searchContent);
					bundle.putSerializable("Searchpoint", aSpoints);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

		});

	}

	/**
	 * 快速导航点击处理
	 * 
	 */
	class MyOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Adapter adapter = parent.getAdapter();

			// Grid position picks the keyword set: 0 merges the results of three searches into one
			// list, 1 merges two, and 2 uses a single search result; any other position leaves
			// aSpoints as it was, including null if nothing has been searched yet.
			switch (position) {
			case 0:
				aSpoints = new ArrayList<SearchResult>();
				aSpoints.addAll(mView.search(getString(R.string.hy)));
				aSpoints.addAll(mView.search(getString(R.string.hz)));
				aSpoints.addAll(mView.search(getString(R.string.yd)));
				break;
			case 1:
				aSpoints = new ArrayList<SearchResult>();
				aSpoints.addAll(mView.search(getString(R.string.gate)));
				aSpoints.addAll(mView.search(getString(R.string.entrance)));
				break;

			case 2:
				aSpoints = mView.search(getString(R.string.WC));
				break;
			default:
				break;
			}
			// Unlike the text search, only the result list is sent here, with no "SearchContent"
			// entry.
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putSerializable("Searchpoint", aSpoints);
			intent.setClass(SearchActivity.this, SearchResultActivity.class);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

	}

	@Override
	public void onBackPressed() {
		// Opens MainActivity before the default back handling finishes this screen.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		super.onBackPressed();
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

	@Override
	protected void onDestroy() {
		// Unregisters so a later TZShow exit() call does not finish this destroyed activity.
		TZShow.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
