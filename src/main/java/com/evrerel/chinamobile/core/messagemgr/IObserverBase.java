package com.evrerel.chinamobile.core.messagemgr;

/**
 * 所有观察者接口的基类，按 MessageID 注册到 MessageManager
 */
public interface IObserverBase {
}
