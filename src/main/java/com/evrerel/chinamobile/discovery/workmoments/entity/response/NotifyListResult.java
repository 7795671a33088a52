/*
 * Response payload that adds a list of NotifyBean entries to the fields BaseResult holds, read and
 * written through a plain getter and setter.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity.response;

import com.evrerel.chinamobile.discovery.workmoments.entity.BaseResult;
import com.evrerel.chinamobile.discovery.workmoments.entity.NotifyBean;

import java.util.List;

public class NotifyListResult extends BaseResult
{

  List<NotifyBean> notifyList;

  public List<NotifyBean> getNotifyList()
  {
    return notifyList;
  }

  public void setNotifyList(List<NotifyBean> notifyList)
  {
    this.notifyList = notifyList;
  }
}
