/*
 * Body for QQ login by access token and openid.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

public class QqBean {

  @SerializedName(value = "access_token")
  public String accessCode;
  @SerializedName(value = "device_id")
  public String deviceId;
  @SerializedName(value = "openid")
  public String openid;
  @SerializedName(value = "bind")
  public boolean bind;

  /**
   * loginQq passes accessCode, deviceId, openid and bind in this order; accessCode goes out as
   * access_token, and a null bind fails on unboxing.
   */
  public QqBean(String accessCode, String deviceid, String openid, Boolean bind) {
    this.accessCode = accessCode;
    this.deviceId = deviceid;
    this.openid = openid;
    this.bind = bind;
  }
}
