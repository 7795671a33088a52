/*
 * Kinds of points request; PointGetTask currently handles all four the same way.
 */
package com.evrerel.chinamobile.point.task;

public enum PointRequestType {

    home,sign,show,list

}
