/*
 * Plain holder for one search-history entry: the keywords, how many times they were searched and a
 * record time as a long, with no checks or defaults beyond Java's null and zero.
 */
package com.evrerel.chinamobile.contact.bean;

public class SearchHistoryBean {
    private String keywords;
    private int searchTimes;
    private long recordTime;

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getSearchTimes() {
        return searchTimes;
    }

    public void setSearchTimes(int searchTimes) {
        this.searchTimes = searchTimes;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }
}
