/*
 * Stores and reads search-history rows through the RcsContract.SearchHistory content provider,
 * keyed by the _keywords text with _record_time and _search_times columns. One instance from
 * getInstance serves all callers with the first Context passed. Writes go through insertKeyWords,
 * so a bean with empty keywords is never inserted. getRecords returns at most the five newest
 * rows, mapped to beans by setResult. Clearing and deleting act only when searchType is 0.
 */
package com.evrerel.chinamobile.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.evrerel.chinamobile.contact.bean.SearchHistoryBean;
import com.evrerel.chinamobile.provider.RcsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * SearchHistoryRecordUtil 查询历史记录工具类
 */
public class SearchHistoryRecordUtil {

    private static SearchHistoryRecordUtil instance = null;
    private Context mContext;

    // 构造方法
    private SearchHistoryRecordUtil(Context context) {
        this.mContext = context;
    }

    // 单例实例
    public static SearchHistoryRecordUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistoryRecordUtil(context);
        }
        return instance;
    }


    /**
     * Neither parameter takes part in the query; the sort string carries "LIMIT 5", so at most
     * five rows are returned, newest _record_time first.
     */
    public List<SearchHistoryBean> getRecords(int searchType, int sortType) {

        List<SearchHistoryBean> list = new ArrayList<SearchHistoryBean>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    RcsContract.SearchHistory.CONTENT_URI, null, null, null, "_record_time DESC LIMIT 5");
            if (cursor == null) {
                // A null cursor returns null, but a failure while reading returns the list built
                // so far, so callers must handle both.
                return null;
            }
            while (cursor.moveToNext()) {
                SearchHistoryBean bean = setResult(cursor);
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    // 添加纪录
    public void addItem(SearchHistoryBean bean) {
        // A null bean or empty keywords inserts nothing; provider failures are logged, not thrown.
        if (bean != null) {
            try {
                ContentValues values = insertKeyWords(bean);
                if (values != null) {
                    mContext.getContentResolver().insert(
                            RcsContract.SearchHistory.CONTENT_URI, values);
                }
            } catch (Exception e) {
                Log.e("DTAG", "insert  failed");
            }
        }
    }

    // 清除某一个模块搜索记录
    public void clearHistory(int searchType) {

        // Only searchType 0 clears the table, removing every row; any other value does nothing.
        if (searchType == 0) {
            mContext.getContentResolver().delete(RcsContract.SearchHistory.CONTENT_URI, null, null);
        }

    }


    public void deleteHistory(int searchType, SearchHistoryBean bean) {

        if (searchType == 0) {
            // Removes every row whose keyword exactly equals the bean's keywords.
            mContext.getContentResolver().delete(RcsContract.SearchHistory.CONTENT_URI, "_keywords =? ", new String[] {bean.getKeywords()});
        }

    }

    /**
     * 更新搜索纪录 对象
     *
     * @param spb
     */
    public void updateSearch(SearchHistoryBean spb) {
        ContentValues values = insertKeyWords(spb);
        // All rows with the same keywords get the bean's record time and search count written over
        // them.
        mContext.getContentResolver().update(RcsContract.SearchHistory.CONTENT_URI, values,
                "_keywords =? ",
                new String[]{spb.getKeywords()});
    }

    /**
     * 查询搜索记录是否已经存在
     *
     * @param keyWords
     * @return
     */
    public boolean isExit(String keyWords) {

        Cursor cursor = null;
        try {

            // A null cursor throws inside the try and the catch turns it into false, the same
            // result as no match.
            cursor = mContext.getContentResolver().query(RcsContract.SearchHistory.CONTENT_URI, new String[]{"_keywords"}, "_keywords =? ", new String[]{keyWords}, null);
            while (cursor.moveToNext()) {
                String keyWord = cursor.getString(cursor.getColumnIndex("_keywords"));

                if (keyWords.equals(keyWord)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    private ContentValues insertKeyWords(SearchHistoryBean bean) {
        ContentValues value = null;
        // Returns null for empty keywords; otherwise e.g. keywords "abc", time 100, count 2 gives
        // the three columns "abc", 100L, 2.
        if (!TextUtils.isEmpty(bean.getKeywords())) {
            value = new ContentValues();
            value.put("_keywords", bean.getKeywords());
            value.put("_record_time", Long.valueOf(bean.getRecordTime()));
            value.put("_search_times", Integer.valueOf(bean.getSearchTimes()));
        }
        return value;
    }


    private SearchHistoryBean setResult(Cursor cursor) {

        SearchHistoryBean searchHistoryBean = new SearchHistoryBean();
        String keyWords = cursor.getString(cursor.getColumnIndex("_keywords"));
        int searchTimes = cursor.getInt(cursor.getColumnIndex("_search_times"));
        long recordTime = cursor.getLong(cursor.getColumnIndex("_record_time"));
        // A row with empty keywords still yields a bean, but with its fields left at their
        // defaults.
        if (!TextUtils.isEmpty(keyWords)) {
            searchHistoryBean.setKeywords(keyWords);
            searchHistoryBean.setSearchTimes(searchTimes);
            searchHistoryBean.setRecordTime(recordTime);
        }
        return searchHistoryBean;
    }


    // 点击次数
    public int getSearchTimes(SearchHistoryBean searchHistoryBean) {

        int searchTimes = 0;
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(RcsContract.SearchHistory.CONTENT_URI, null, "_keywords =? ", new String[]{searchHistoryBean.getKeywords()}, null);
            if (c != null) {
                // 游标移动到第一行
                c.moveToNext();
                // With no matching row the read after moveToNext fails, the catch swallows it and
                // 0 is returned; with several matches only the first row's count is used.
                searchTimes = c.getInt(c
                        .getColumnIndex("_search_times"));
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return searchTimes;
    }
}
