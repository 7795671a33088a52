/*
 * Outcomes a selection callback can return for one contact.
 */
package com.evrerel.chinamobile.contact.adapter.base;

/**
 * 选择联系人的结果：成功、已包含、未包含、超过人数上限
 */
public enum SelectResultType {
    SUCCESS, CONTAIN, NOT_CONTAIN, MAX_NUM
}
