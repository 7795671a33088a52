/*
 * Screen that shows news topics as swipeable tabs. onCreate first sends a login request through
 * ZixunLoginTask to the stored "login_news" URL. It then builds the topic list from the JSON array
 * saved under "zixun_url", and binds a ViewPager and TabPageIndicator to an adapter that makes one
 * ZiXunFragment per topic. The list zixuns is shared state: initData fills it and the adapter
 * reads it, so initData must run before initView.
 */
package com.evrerel.chinamobile.zixun.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import cmcc.ueprob.agent.UEProbAgent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.chinamobile.zixun.fragment.ZiXunFragment;
import com.evrerel.chinamobile.zixun.task.ZixunLoginTask;
import com.evrerel.chinamobile.zixun.util.TabPageIndicator;

import java.util.ArrayList;

public class ZiXunActivity extends FragmentActivity{

    private ViewPager mPager;
    private ArrayList<ZiXun> zixuns;
    private TabPageIndicatorAdapter mAdapter;
    private Dialog mWaitingDialog;
    private String url = "";
    /**
     * If initView ran before initData, the adapter would read zixuns while it is still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixun);
        doSynLogin();
        initData();
        initView();
    }
    /**
     * Each array element must carry topic_title, topic_url and topic_id; an empty stored string
     * leaves the list empty, so no tabs appear.
     */
    private void initData() {
        zixuns = new ArrayList<ZiXun>();
        String mZixun = RCSSharedPreferences.getString("zixun_url", "");
        String mYou = RCSSharedPreferences.getString("wecenterNewsUrl", "");
        if (!TextUtils.isEmpty(mYou)) {
            // Append the user's credentials and a signature to the news URL
            String pwd = RCSSharedPreferences.getPassword();
            // The value in time is the signature: an MD5 over the uid, the plain password,
            // "android" and the key.
            String time = MD5.Md5(ProfileDO.getInstance().getUid()
                    + pwd
                    + "android" + "YOUR_SIGN_KEY");
            // The password is sent DES-encrypted in pd, next to the uid, the platform and the
            // signature.
            mYou = mYou + "?user_name="
                    + ProfileDO.getInstance().getUid() + "&pd="
                    + DESEncrypt.encrypt(pwd)
                    + "&type=android&sign=" + time;

        }

        if (!TextUtils.isEmpty(mZixun)) {
            JSONArray jsonArray = JSON.parseArray(mZixun);
            // A null or empty array adds no topics.
            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i= 0; i< jsonArray.size(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    ZiXun zi = new ZiXun();
                    zi.setName(json.getString("topic_title"));
                    // The first topic opens the signed news URL when one is configured
                    if(!TextUtils.isEmpty(mYou) && i == 0) {
                        zi.setUrl(mYou);
                    }
                    else
                       zi.setUrl(json.getString("topic_url"));
                    // For example, with two topics and a stored news URL, tab 0 opens the signed
                    // URL and tab 1 opens its own topic_url; both keep their JSON topic_id, or 0
                    // if it is missing.
                    zi.setTop_id(json.getIntValue("topic_id"));
                    zixuns.add(zi);
                }
            }
        }
    }
    /**
     * The indicator gets the pager after the pager has its adapter, so it can read titles and
     * count; all callbacks of the page listener are empty.
     */
    private void initView(){
        mAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager_detail);
        mPager.setAdapter(mAdapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {



            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPager.setCurrentItem(0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume and pause is reported to UEProbAgent in pairs.
        UEProbAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        UEProbAgent.onPause(this);
    }
    /**
     * Nothing is sent when "login_news" is empty; this local url hides the field of the same name.
     */
    private void doSynLogin() {
        ZixunLoginTask task = new ZixunLoginTask(this);
        String	url = RCSSharedPreferences.getString("login_news", "");
        if (!TextUtils.isEmpty(url) ) {
            String pwd = RCSSharedPreferences.getPassword();
            // Unlike initData, the signature here hashes the DES-encrypted password, not the plain
            // one.
            url = url + "?user_name="
                    + ProfileDO.getInstance().getUid() + "&pd="
                    + DESEncrypt.encrypt(pwd)
                    + "&type=android&sign="
                    + MD5.Md5(ProfileDO.getInstance().getUid()
                    + DESEncrypt.encrypt(pwd)
                    + "android"+ "YOUR_SIGN_KEY");
            task.execute(url);
        }
    }
    /**
     * Positions run from 0 to zixuns.size() - 1; each fragment gets the topic's URL as "url" and
     * its id as "id" in its arguments.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int postion) {
            ZiXunFragment fragment = new ZiXunFragment();
            Bundle b = new Bundle();
            b.putString("url", zixuns.get(postion).getUrl());
            b.putInt("id", zixuns.get(postion).getTop_id());
            fragment.setArguments(b);

            return fragment;
        }
        @Override
        public CharSequence getPageTitle(int postion) {
            return zixuns.get(postion).getName();
        }
        @Override
        public int getCount() {
            return zixuns.size();
        }
    }
    /**
     * Holds one topic's id, tab title and page URL.
     */
    private class ZiXun {
        private int top_id;
        private String name;
        public int getTop_id() {
            return top_id;
        }
        public void setTop_id(int top_id) {
            this.top_id = top_id;
        }

        private String url;

        public void setName(String name) {
            this.name = name;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        public String getUrl() {
            return url;
        }
        public String getName() {
            return name;
        }
    }
}
