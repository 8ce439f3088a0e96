/*
 * Body for the QQ web-code login.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

public class QQwebBean {

  @SerializedName(value = "login_code")
  public String loginCode;
  @SerializedName(value = "device_id")
  public String deviceId;
  @SerializedName(value = "bind")
  public boolean bind;

  /**
   * bind is a Boolean unboxed into a boolean field, so a null argument throws NullPointerException
   * here.
   */
  public QQwebBean(String loginCode, String deviceid, Boolean bind) {
    this.loginCode = loginCode;
    this.deviceId = deviceid;
    this.bind = bind;
  }
}
