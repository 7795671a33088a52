/*
 * Lets a contact task report its request type and signal failure.
 */
package com.evrerel.chinamobile.contact.asyncTask.base;

/**
 * 任务请求和返回有接口处理相应值
 */
public interface IContactBase {
 public ContactRequestType getType();
 public void notifyFailed();
}
