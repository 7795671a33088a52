/*
 * Enums passed to BaseActivity.setViewType: a flag for the state and a type for the display that
 * shows it.
 */
package com.evrerel.chinamobile.contact.activity.base;

public class BaseView {
    /**
     * 通用界面类型
     */
    public enum ViewFlag{
        LOADING,
        TRY,
        NONE
    }

    public enum ViewType{
        BASE,
        LOAD_MORE,
        OPERATE_RESULT
    }
}
