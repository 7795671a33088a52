/*
 * Chooses InterestTask's parsing: list and search parse a list, exist parses one group.
 */
package com.evrerel.chinamobile.discovery.interestsgroup.task;

public enum InterestRequestType {

    /**
     * 获取兴趣组列表
     */
    list,
    /**
     * 搜索兴趣组
     */
    search,
    /**
     * 查询兴趣组是否存在
     */
    exist
}
