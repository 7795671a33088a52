/*
 * Shows the first fragment at construction and then, on each radio change, finds the index of the
 * checked button, adds that fragment if needed, shows it and hides the others in one transaction.
 * The fragments list must follow the order of the RadioGroup's children, and currentTab tracks the
 * fragment last shown.
 */
package com.evrerel.chinamobile.featherLetter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 用 RadioGroup 切换容器里的 Fragment：第 i 个按钮对应第 i 个 Fragment，开始时显示第一个
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

    private final List<Fragment> fragments;
    private final RadioGroup rgs;
    private final FragmentActivity fragmentActivity;
    private final int fragmentContentId;
    private int currentTab;
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
        this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // Adds only the first fragment; the others are added the first time their button is
        // checked, and currentTab starts at 0 to match.
        ft.add(fragmentContentId, fragments.get(0));
        ft.commit();
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                Fragment fragment = fragments.get(i);
                FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
                // onPause and onResume are called directly, so the outgoing and returning
                // fragments get those callbacks on each switch even though both stay added.
                getCurrentFragment().onPause();
                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    ft.add(fragmentContentId, fragment);
                }
                for (int j = 0; j < fragments.size(); j++) {
                    if (j == i) {
                        ft.show(fragments.get(j));
                    } else {
                        ft.hide(fragments.get(j));
                    }
                }
                ft.commit();
                // Runs the commit now rather than later, so the switch and any listener code after
                // it see the new fragment in place.
                fragmentActivity.getSupportFragmentManager().executePendingTransactions();
                currentTab = i;
                if (onRgsExtraCheckedChangedListener != null) {
                    // The extra listener gets the index as well as the button id, after currentTab
                    // has been updated.
                    onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
                }
            }
        }
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
        this.onRgsExtraCheckedChangedListener = listener;
    }

    public interface OnRgsExtraCheckedChangedListener {
        void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }
}
