/*
 * Base class that keeps the inflated root view in mRootView; both init hooks do nothing until a
 * subclass overrides them.
 */
package com.evrerel.chinamobile.discovery.workmoments.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 保留根视图的 Fragment：子类在 onCreateView 里第一次时填充 mRootView，再调用 initData、initView。
 */
public class BaseFragment extends Fragment {

	protected View mRootView;

	protected void initView() {
	}

	protected void initData() {
	}
}
