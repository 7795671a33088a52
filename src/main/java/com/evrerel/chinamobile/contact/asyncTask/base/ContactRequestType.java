/*
 * Tags which kind of contact request a task belongs to.
 */
package com.evrerel.chinamobile.contact.asyncTask.base;

public enum ContactRequestType {
    ORGANIZATION,
    CONTACTINFO,
    SEARCH_INFO,
    MY_DEPARTMENT
}
