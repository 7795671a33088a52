/*
 * Shows the user's OA documents in two swipeable pages, pending and done, each a
 * GongWenTypeFragment built with the OA token from the launching intent. The showActivity
 * overloads put the token and a multi-account flag into the intent. onCreate reads them, shows the
 * account-switch icon only when the flag is true, and wires the back and switch buttons. It then
 * attaches a PagerAdapter over mItems to the pager and the tab indicator. The adapter first looks
 * through the FragmentManager's active fragments by reflection, so pages it has restored are
 * reused rather than created again.
 */
package com.evrerel.chinamobile.discovery.gongwen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.discovery.gongwen.fragment.GongWenTypeFragment;
import com.evrerel.chinamobile.discovery.gongwen.widget.CustomViewPager;
import com.evrerel.chinamobile.discovery.gongwen.widget.TabPageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class GongWenActivity extends FragmentActivity {
    private ImageView rl_back;
    /**
     * Page order follows this array: index 0 is the pending tab and index 1 the done tab, and the
     * adapter's count and titles come from it.
     */
    private Tab[] mItems = new Tab[]{Tab.DAIBAN,Tab.YIBAN};

    /**
     * onCreate replaces this from the intent, so it becomes null when the launch carried no
     * OA_TOKEN extra. getItem reads it at the moment each page fragment is first created.
     */
    public String OAToken = "";
    private static final String OA_TOKEN = "OA_TOKEN";

    private static final String IS_MULTI_ACCOUNTS = "IS_MULTI_ACCOUNTS";
    public Boolean isMultiAccounts;
    private ImageView iv_other_account;

    public static void showActivity(Context context,String OAToken) {
        Intent intent = new Intent(context, GongWenActivity.class);
        intent.putExtra(OA_TOKEN,OAToken);
        context.startActivity(intent);
    }
    public static void showActivity(Context context,String OAToken,boolean isMultiAccounts) {
        Intent intent = new Intent(context, GongWenActivity.class);
        intent.putExtra(OA_TOKEN,OAToken);
        intent.putExtra(IS_MULTI_ACCOUNTS,isMultiAccounts);
        context.startActivity(intent);
    }

    /**
     * Carries no extras, so onCreate leaves OAToken null and isMultiAccounts false.
     */
    public static void showActivity(Context context) {
        Intent intent = new Intent(context, GongWenActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gongwen_layout);

        if(getIntent()!=null){
            OAToken = getIntent().getStringExtra(OA_TOKEN);
        }
        // Defaults to false when the extra is absent, as with the first and third showActivity
        // overloads.
        isMultiAccounts = getIntent().getBooleanExtra(IS_MULTI_ACCOUNTS,false);
        iv_other_account = (ImageView) findViewById(R.id.iv_account_qihuan);
        if(isMultiAccounts){
            iv_other_account.setVisibility(View.VISIBLE);
        }else{
            iv_other_account.setVisibility(View.GONE);
        }

        rl_back = (ImageView) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        iv_other_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching account opens the login screen and closes this one; a successful login
                // there starts a new instance of this activity.
                OALoginActivity.showActivity(GongWenActivity.this);
                finishActivity();
            }
        });

        vp = (CustomViewPager) findViewById(R.id.main_vp);
        tpi = (TabPageIndicator) findViewById(R.id.main_tpi);
        // The adapter reads OAToken only when it first creates a page, so the token must already
        // be set from the intent.
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), mItems);
        vp.setAdapter(mPagerAdapter);
        // The indicator is bound after the adapter is set, so it can take the tab titles from
        // getPageTitle.
        tpi.setViewPager(vp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UEProbAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UEProbAgent.onPause(this);
    }


    public String getGongWenToken() {
        return "eyJpZCI6InhpYXlpIiwicHdkIjoiMTIzNDU2IiwiY2xpZW50SXAiOiIxOTIuMS4xLjEiLCJsYW5ndWFnZSI6IkNOIiwibG9naW5Nb2RlIjoyfQ==";
    }


    private CustomViewPager vp;
    private PagerAdapter mPagerAdapter;

    private TabPageIndicator tpi;

    /**
     * Each tab carries the label that the pager shows as its page title.
     */
    public enum Tab {
        DAIBAN("我的待办"), YIBAN("我的已办");

        private final String name;

        Tab(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        Fragment[] mFragments;
        Tab[] mTabs;

        /**
         * Null when the reflective lookup fails. The get call below then throws, the catch
         * swallows it, and every page is created fresh in getItem.
         */
        private final Field sActiveField;

        public PagerAdapter(FragmentManager fm, Tab[] tabs) {
            super(fm);
            Field f = null;
            try {
                // Reaches a non-public field of the support library by name.
                f = Class.forName("android.support.v4.app.FragmentManagerImpl").getDeclaredField("mActive");
                f.setAccessible(true);
            } catch (Exception e) {
            }

            sActiveField = f;
            mTabs = tabs;

            // Kept parallel to mTabs, with slot i holding the fragment for mTabs[i]; null slots
            // are filled lazily by getItem.
            mFragments = new Fragment[mTabs.length];
            try {
                // Reuse fragments the FragmentManager has already restored
                ArrayList<Fragment> mActive = (ArrayList<Fragment>) sActiveField
                        .get(fm);
                // Only GongWenTypeFragment instances with arguments are reused. A missing TAB_TYPE
                // gives a null tab that matches no slot in setFragment, so that fragment is
                // ignored.
                if (mActive != null) {
                    for (final Fragment fragment : mActive) {
                        if (fragment instanceof GongWenTypeFragment) {
                            if (fragment.getArguments() != null) {
                                Tab tab = (Tab) fragment.getArguments()
                                        .get("TAB_TYPE");
                                setFragment(tab, fragment);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Stores f in the first slot whose tab equals type. If two restored fragments share a
         * type, the later one replaces the earlier one.
         */
        private void setFragment(Tab type, Fragment f) {
            for (int i = 0; i < mTabs.length; i++) {
                if (mTabs[i] == type) {
                    mFragments[i] = f;
                    break;
                }
            }
        }



        @Override
        public Fragment getItem(int position) {
            final int pos = position;
            // Creates a fragment only once per slot; later calls return the cached instance.
            if (mFragments[position] == null) {
                switch (mTabs[pos]) {
                    case DAIBAN:
                        mFragments[position] = GongWenTypeFragment.newInstance(mTabs[pos],OAToken);
                        break;
                    case YIBAN:
                        mFragments[position] = GongWenTypeFragment.newInstance(mTabs[pos],OAToken);
                        break;
                    // No current Tab value reaches this branch; if one did, the slot would stay
                    // null and null would be returned.
                    default:
                        break;
                }
            }

            return mFragments[pos];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs[position].name;
        }

        @Override
        public int getCount() {
            // Equals mTabs.length, which is 2 with the tabs given in onCreate.
            return mFragments.length;
        }

    }

    private void finishActivity(){
        finish();
    }


}
