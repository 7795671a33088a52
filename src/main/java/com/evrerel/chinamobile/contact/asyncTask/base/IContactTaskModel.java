package com.evrerel.chinamobile.contact.asyncTask.base;

/**
 * 任务处理完成返回的对象
 */
public interface IContactTaskModel {

}
