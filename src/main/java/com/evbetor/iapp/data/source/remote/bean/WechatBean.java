/*
 * Body for the WeChat login; authCode is sent as auth_code.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

public class WechatBean {

  @SerializedName(value = "auth_code")
  public String authCode;
  @SerializedName(value = "device_id")
  public String deviceId;
  @SerializedName(value = "bind")
  public boolean bind;

  /**
   * A null bind throws NullPointerException when it is unboxed into the boolean field.
   */
  public WechatBean(String authCode, String deviceid, Boolean bind) {
    this.authCode = authCode;
    this.deviceId = deviceid;
    this.bind = bind;
  }
}
