/*
 * Binds the views of a contact-selection screen into fields of a SelectContactTreeNewActivity
 * instance, or a subclass, through ButterKnife's Finder. bind looks up each view by its R.id in
 * source, casts it to the field's declared type and stores it on target. For ten of those views it
 * also installs a debouncing click listener that forwards to target.onClick. unbind later sets
 * every one of the 49 fields back to null. bind must run after the layout holding these ids is
 * present in source, and the fields cannot be private because this class writes them directly from
 * the same package.
 */
package com.evrerel.chinamobile.contact.activity;

import android.view.View;

import com.evrerel.chinamobile.R;

/**
 * The generic bound lets one binder serve the activity and any subclass of it; ButterKnife finds
 * this class through the $$ViewBinder suffix on the target's class name.
 */
public class SelectContactTreeNewActivity$$ViewBinder<T extends SelectContactTreeNewActivity> implements butterknife.ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each listener must be attached before the next
        // findRequiredView call overwrites it.
        View view;
        view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        // castView checks the found view against the field's declared type and reports a mismatch
        // with the same description, for example if iv_back in the layout were not of the type
        // ivBack expects.
        target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so a quick double tap on back reaches onClick once rather than twice.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        // Every listener in this method calls the same target.onClick with the
                        // clicked view, so the activity has to tell the ten sources apart from the
                        // view it receives, such as by its id.
                        target.onClick(p0);
                    }
                });
        // The title and the OK text get no listener; only the ids whose description mentions
        // method 'onClick' are made clickable by this binder.
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.tv_ok, "field 'tvOk'");
        target.tvOk = finder.castView(view, R.id.tv_ok, "field 'tvOk'");
        // For the OK row the listener goes on the container ll_ok, not on tv_ok, so a tap anywhere
        // in that container reaches onClick.
        view = finder.findRequiredView(source, R.id.ll_ok, "field 'llOk' and method 'onClick'");
        target.llOk = finder.castView(view, R.id.ll_ok, "field 'llOk'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.ll_pic_view, "field 'llPicView'");
        target.llPicView = finder.castView(view, R.id.ll_pic_view, "field 'llPicView'");
        view = finder.findRequiredView(source, R.id.hsv_pic_view, "field 'hsvPicView'");
        target.hsvPicView = finder.castView(view, R.id.hsv_pic_view, "field 'hsvPicView'");
        view = finder.findRequiredView(source, R.id.frame_pic_view, "field 'framePicView'");
        target.framePicView = finder.castView(view, R.id.frame_pic_view, "field 'framePicView'");
        view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
        target.etSearch = finder.castView(view, R.id.et_search, "field 'etSearch'");
        // The clear button next to et_search is clickable, while the search field itself gets no
        // listener here, so any handling of typed text has to be set up by the activity.
        view = finder.findRequiredView(source, R.id.ibtn_clear, "field 'ibtnClear' and method 'onClick'");
        target.ibtnClear = finder.castView(view, R.id.ibtn_clear, "field 'ibtnClear'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.rl_search_bar, "field 'rlSearchBar'");
        target.rlSearchBar = finder.castView(view, R.id.rl_search_bar, "field 'rlSearchBar'");
        // The company, department and friend rows below each bind, in this order, an icon, a
        // label, a clickable container and a plain View. This main organization row adds
        // ll_main_info between its label and its container.
        view = finder.findRequiredView(source, R.id.iv_main_orga, "field 'ivMainOrga'");
        target.ivMainOrga = finder.castView(view, R.id.iv_main_orga, "field 'ivMainOrga'");
        view = finder.findRequiredView(source, R.id.tv_main_orga, "field 'tvMainOrga'");
        target.tvMainOrga = finder.castView(view, R.id.tv_main_orga, "field 'tvMainOrga'");
        view = finder.findRequiredView(source, R.id.ll_main_info, "field 'llMainInfo'");
        target.llMainInfo = finder.castView(view, R.id.ll_main_info, "field 'llMainInfo'");
        view = finder.findRequiredView(source, R.id.ll_main_orga, "field 'llMainOrga' and method 'onClick'");
        target.llMainOrga = finder.castView(view, R.id.ll_main_orga, "field 'llMainOrga'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        // This id is assigned without castView because the field accepts a plain View, so there is
        // no type to check.
        view = finder.findRequiredView(source, R.id.view_main_orga, "field 'viewMainOrga'");
        target.viewMainOrga = view;
        view = finder.findRequiredView(source, R.id.iv_mine_company, "field 'ivMineCompany'");
        target.ivMineCompany = finder.castView(view, R.id.iv_mine_company, "field 'ivMineCompany'");
        view = finder.findRequiredView(source, R.id.tv_mine_company, "field 'tvMineCompany'");
        target.tvMineCompany = finder.castView(view, R.id.tv_mine_company, "field 'tvMineCompany'");
        view = finder.findRequiredView(source, R.id.ll_mine_company, "field 'llMineCompany' and method 'onClick'");
        target.llMineCompany = finder.castView(view, R.id.ll_mine_company, "field 'llMineCompany'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.view_mine_company, "field 'viewMineCompany'");
        target.viewMineCompany = view;
        view = finder.findRequiredView(source, R.id.iv_mine_dept, "field 'ivMineDept'");
        target.ivMineDept = finder.castView(view, R.id.iv_mine_dept, "field 'ivMineDept'");
        view = finder.findRequiredView(source, R.id.tv_mine_dept, "field 'tvMineDept'");
        target.tvMineDept = finder.castView(view, R.id.tv_mine_dept, "field 'tvMineDept'");
        view = finder.findRequiredView(source, R.id.ll_mine_dept, "field 'llMineDept' and method 'onClick'");
        target.llMineDept = finder.castView(view, R.id.ll_mine_dept, "field 'llMineDept'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.view_mine_dept, "field 'viewMineDept'");
        target.viewMineDept = view;
        view = finder.findRequiredView(source, R.id.iv_mine_friend, "field 'ivMineFriend'");
        target.ivMineFriend = finder.castView(view, R.id.iv_mine_friend, "field 'ivMineFriend'");
        view = finder.findRequiredView(source, R.id.tv_mine_friend, "field 'tvMineFriend'");
        target.tvMineFriend = finder.castView(view, R.id.tv_mine_friend, "field 'tvMineFriend'");
        view = finder.findRequiredView(source, R.id.ll_mine_friend, "field 'llMineFriend' and method 'onClick'");
        target.llMineFriend = finder.castView(view, R.id.ll_mine_friend, "field 'llMineFriend'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.view_mine_friend, "field 'viewMineFriend'");
        target.viewMineFriend = view;
        // view_select_group1 and view_select_group are separate ids bound to separate fields, just
        // before and after the clickable ll_select_group.
        view = finder.findRequiredView(source, R.id.view_select_group1, "field 'viewSelectGroup1'");
        target.viewSelectGroup1 = view;
        view = finder.findRequiredView(source, R.id.ll_select_group, "field 'llSelectGroup' and method 'onClick'");
        target.llSelectGroup = finder.castView(view, R.id.ll_select_group, "field 'llSelectGroup'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.view_select_group, "field 'viewSelectGroup'");
        target.viewSelectGroup = view;
        view = finder.findRequiredView(source, R.id.lv_collect_info, "field 'lvCollectInfo'");
        target.lvCollectInfo = finder.castView(view, R.id.lv_collect_info, "field 'lvCollectInfo'");
        view = finder.findRequiredView(source, R.id.ll_orga_text, "field 'llOrgaText'");
        target.llOrgaText = finder.castView(view, R.id.ll_orga_text, "field 'llOrgaText'");
        view = finder.findRequiredView(source, R.id.hsv_orga_info, "field 'hsvOrgaInfo'");
        target.hsvOrgaInfo = finder.castView(view, R.id.hsv_orga_info, "field 'hsvOrgaInfo'");
        view = finder.findRequiredView(source, R.id.view_hsv, "field 'viewHsv'");
        target.viewHsv = view;
        view = finder.findRequiredView(source, R.id.lv_orga_list_info, "field 'lvOrgaListInfo'");
        target.lvOrgaListInfo = finder.castView(view, R.id.lv_orga_list_info, "field 'lvOrgaListInfo'");
        // The organization list's progress bar, loading container, reload button and failure
        // container are bound one by one. The reload button is the only one of the four that takes
        // clicks.
        view = finder.findRequiredView(source, R.id.pb_loading_orga, "field 'pbLoadingOrga'");
        target.pbLoadingOrga = finder.castView(view, R.id.pb_loading_orga, "field 'pbLoadingOrga'");
        view = finder.findRequiredView(source, R.id.ll_loading_orga, "field 'llLoadingOrga'");
        target.llLoadingOrga = finder.castView(view, R.id.ll_loading_orga, "field 'llLoadingOrga'");
        view = finder.findRequiredView(source, R.id.btn_reload_orga, "field 'btnReloadOrga' and method 'onClick'");
        target.btnReloadOrga = finder.castView(view, R.id.btn_reload_orga, "field 'btnReloadOrga'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.ll_load_failed_orga, "field 'llLoadFailedOrga'");
        target.llLoadFailedOrga = finder.castView(view, R.id.ll_load_failed_orga, "field 'llLoadFailedOrga'");
        view = finder.findRequiredView(source, R.id.ll_orga_tree, "field 'llOrgaTree'");
        target.llOrgaTree = finder.castView(view, R.id.ll_orga_tree, "field 'llOrgaTree'");
        // The main loading group repeats the same pattern: a progress bar, its container, a
        // clickable reload button and a failure container.
        view = finder.findRequiredView(source, R.id.pb_main_loading, "field 'pbMainLoading'");
        target.pbMainLoading = finder.castView(view, R.id.pb_main_loading, "field 'pbMainLoading'");
        view = finder.findRequiredView(source, R.id.ll_main_loading, "field 'llMainLoading'");
        target.llMainLoading = finder.castView(view, R.id.ll_main_loading, "field 'llMainLoading'");
        view = finder.findRequiredView(source, R.id.btn_main_reload, "field 'btnMainReload' and method 'onClick'");
        target.btnMainReload = finder.castView(view, R.id.btn_main_reload, "field 'btnMainReload'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.ll_main_load_failed, "field 'llMainLoadFailed'");
        target.llMainLoadFailed = finder.castView(view, R.id.ll_main_load_failed, "field 'llMainLoadFailed'");
        view = finder.findRequiredView(source, R.id.ll_main_load_info, "field 'llMainLoadInfo'");
        target.llMainLoadInfo = finder.castView(view, R.id.ll_main_load_info, "field 'llMainLoadInfo'");
        // The search-results group at the end gets no listeners. Binding finishes once
        // llSearchInfo, the last of the 49 fields, is set.
        view = finder.findRequiredView(source, R.id.view_search_bg, "field 'viewSearchBg'");
        target.viewSearchBg = view;
        view = finder.findRequiredView(source, R.id.tv_no_search_result, "field 'tvNoSearchResult'");
        target.tvNoSearchResult = finder.castView(view, R.id.tv_no_search_result, "field 'tvNoSearchResult'");
        view = finder.findRequiredView(source, R.id.lv_search, "field 'lvSearch'");
        target.lvSearch = finder.castView(view, R.id.lv_search, "field 'lvSearch'");
        view = finder.findRequiredView(source, R.id.ll_search_info, "field 'llSearchInfo'");
        target.llSearchInfo = finder.castView(view, R.id.ll_search_info, "field 'llSearchInfo'");
    }

    /**
     * unbind drops target's references to the bound views and does no lookups, so unlike bind it
     * cannot fail on a missing id. Any code in target that reads these fields after unbind and
     * before the next bind gets null.
     */
    @Override public void unbind(T target) {
        // Fields are cleared in the same order bind set them. A field added to bind needs a
        // matching line here, or it keeps pointing at its old view after unbind.
        target.ivBack = null;
        target.tvTitle = null;
        target.tvOk = null;
        target.llOk = null;
        target.llPicView = null;
        target.hsvPicView = null;
        target.framePicView = null;
        target.etSearch = null;
        target.ibtnClear = null;
        target.rlSearchBar = null;
        target.ivMainOrga = null;
        target.tvMainOrga = null;
        target.llMainInfo = null;
        target.llMainOrga = null;
        target.viewMainOrga = null;
        target.ivMineCompany = null;
        target.tvMineCompany = null;
        target.llMineCompany = null;
        target.viewMineCompany = null;
        target.ivMineDept = null;
        target.tvMineDept = null;
        target.llMineDept = null;
        target.viewMineDept = null;
        target.ivMineFriend = null;
        target.tvMineFriend = null;
        target.llMineFriend = null;
        target.viewMineFriend = null;
        target.viewSelectGroup1 = null;
        target.llSelectGroup = null;
        target.viewSelectGroup = null;
        target.lvCollectInfo = null;
        target.llOrgaText = null;
        target.hsvOrgaInfo = null;
        target.viewHsv = null;
        target.lvOrgaListInfo = null;
        target.pbLoadingOrga = null;
        target.llLoadingOrga = null;
        target.btnReloadOrga = null;
        target.llLoadFailedOrga = null;
        target.llOrgaTree = null;
        target.pbMainLoading = null;
        target.llMainLoading = null;
        target.btnMainReload = null;
        target.llMainLoadFailed = null;
        target.llMainLoadInfo = null;
        target.viewSearchBg = null;
        target.tvNoSearchResult = null;
        target.lvSearch = null;
        target.llSearchInfo = null;
    }
}
