/*
 * Shared constants for the map screens: a default building id, handler message codes and bundle
 * key strings.
 */
package com.evrerel.chinamobile.conference;

/**
 * 这是一个公共的类，其中包括一些关于地图的操作的常量
 */
public interface Constanats {
	/**
	 * BUILDING 默认
	 */
	static final int bid = 1133;

	/**
	 * 第一次定位后改变的标志
	 */
	static final int CHANGEFLOOR = 1;

	/**
	 * 地图加载失败
	 */
	static final int LOADMAP_FAILED = 0x111;
    /**
     * plan_route
     */
    static final String plan_route = "PLAN_ROUTE";
	/**
	 * 坐标对应的key
	 */
	static final String ct = "ll";

	/**
	 * planRoute&PointTOLoaction
	 */
    static final int PLANROUTE = 16;
	/**
	 * SearchResultActivity declares its own private 16 and 17 for the same handler messages, so
	 * changing these values needs the same change there.
	 */
	static final int LOCATIONTOPOINT = 17;

	/**
	 * MAP_LOADING
	 */
	static final String MAP_LOADING = "map_loading";
	/**
	 * locating
	 */
	static final String LOCATING = "locating";

}
