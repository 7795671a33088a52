/*
 * Outcome passed to contact-request observers: success or failure.
 */
package com.evrerel.chinamobile.contact.asyncTask.base;

public enum  RequestResult {
    SUCCESS,
    FAILED
}
