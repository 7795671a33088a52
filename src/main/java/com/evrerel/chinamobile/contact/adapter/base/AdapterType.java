/*
 * Values returned by ContactBaseAdapter.getType, one per kind of list.
 */
package com.evrerel.chinamobile.contact.adapter.base;

/**
 * 通讯录列表Adapter的类型，点击事件按类型分发
 */
public enum AdapterType {
    COMMON, GROUP_CHAT_LIST, MY_DEPARTMENT, ORGANIZATION, SEARCH_CONTACT, SELECT_CONTACT
}
