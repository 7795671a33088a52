/*
 * Popup list for choosing between two company filters. init inflates the window's own layout,
 * which replaces any content view passed to a constructor, then fills the list and makes the popup
 * focusable and closable by touching outside it. The list holds an "all" entry, selected at start,
 * and a "my company" entry whose id comes from the user profile, falling back to the same id as
 * "all" when the profile has none. The adapter colours each row by its selected flag.
 */
package com.evrerel.chinamobile.discovery.workmoments.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.entity.CompanyBean;

import java.util.ArrayList;
import java.util.List;

public class CompanySelectWindow extends PopupWindow{
	Context mContext;
	View mView;
	ListView lvCompany;
	OnCompanySelectListener companySelectListener;
	List<CompanyBean> mCompanies;
	CompanyBean mCompany;
	
	public interface OnCompanySelectListener{
		/**
		 * Called only when the tapped entry differs from the one already selected.
		 */
		public void OnCompanySellect(CompanyBean company);
	}

	public CompanySelectWindow(Context context, int width, int height) {
		super(width, height);
		mContext = context;
		init();
	}

	public CompanySelectWindow(Context context, View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		mContext = context;
		init();
	}

	public CompanySelectWindow(Context context, View contentView, int width, int height) {
		super(contentView, width, height);
		mContext = context;
		init();
	}

	public CompanySelectWindow(Context context, View contentView) {
		super(contentView);
		mContext = context;
		init();
	}
	
	private void init(){
		mView = LayoutInflater.from(mContext).inflate(R.layout.window_company_selector, null);
		lvCompany = (ListView) mView.findViewById(R.id.lvCompany);
		initList();
		// An empty background drawable is set so the popup can be dismissed by touches outside it.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(mView);
	}
	
	private void initList(){
		mCompanies = new ArrayList<CompanyBean>();
		
		mCompany = new CompanyBean(mContext.getResources().getString(R.string.all), "2346150430");
		mCompany.setSelect(true);
		mCompanies.add(mCompany);
        String companyId = ProfileDO.getInstance().staffCompayID;
        if(companyId == null){
        	companyId = "2346150430";
        }
        mCompanies.add(new CompanyBean(mContext.getResources().getString(R.string.my_company), companyId));
        lvCompany.setAdapter(new CompanyAdapter());
        lvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener set, taps are ignored. Tapping a new entry clears every flag,
				// marks that entry, redraws the rows and notifies the listener without closing the
				// popup; tapping the entry already selected only dismisses it.
				if(companySelectListener != null){
					CompanyBean company = mCompanies.get(position);
					if(!company.isSelect()){
						for (CompanyBean bean : mCompanies) {
							bean.setSelect(false);
						}
						company.setSelect(true);
						((BaseAdapter) lvCompany.getAdapter()).notifyDataSetChanged();
						companySelectListener.OnCompanySellect(company);
					}else{
						dismiss();
					}
				}
			}
		});
	}
	
	public void setCompanySelectListener(OnCompanySelectListener companySelectListener) {
		this.companySelectListener = companySelectListener;
	}
	
	public class CompanyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mCompanies.size();
		}

		@Override
		public Object getItem(int position) {
			return mCompanies.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids because the list is fixed at two entries.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_company, null);
			}
			CompanyBean company = mCompanies.get(position);
			TextView tv = (TextView) convertView.findViewById(R.id.tvCompany);
			tv.setText(company.getName());
			// Both branches set a colour because a recycled row view keeps the previous row's
			// background.
			if(company.isSelect()){
				tv.setBackgroundColor(mContext.getResources().getColor(R.color.company));
			}else{
				tv.setBackgroundColor(mContext.getResources().getColor(R.color.cor1));
			}
			return convertView;
		}
		
	}

}
