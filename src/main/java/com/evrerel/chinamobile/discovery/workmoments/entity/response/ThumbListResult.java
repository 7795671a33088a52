/*
 * Response payload that adds a photo string, an integer moment_type and a moment_thum string to
 * BaseResult, each held in a private field with a plain getter and setter.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity.response;

import com.evrerel.chinamobile.discovery.workmoments.entity.BaseResult;

public class ThumbListResult extends BaseResult
{
  private String        photo;
  /**
   * Stays 0 until setMoment_type is called.
   */
  private int           moment_type;
  private String        moment_thum;

  public String getPhoto()
  {
    return photo;
  }

  public void setPhoto(String photo)
  {
    this.photo = photo;
  }

  public int getMoment_type()
  {
    return moment_type;
  }

  public void setMoment_type(int moment_type)
  {
    this.moment_type = moment_type;
  }

  public String getMoment_thum()
  {
    return moment_thum;
  }

  public void setMoment_thum(String moment_thum)
  {
    this.moment_thum = moment_thum;
  }
}
