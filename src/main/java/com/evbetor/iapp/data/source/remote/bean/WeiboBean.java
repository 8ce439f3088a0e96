package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Body for a token-based login that carries a uid.
 */
public class WeiboBean {

  @SerializedName(value = "access_token")
  public String accessToken;
  @SerializedName(value = "uid")
  public String uid;
  @SerializedName(value = "device_id")
  public String deviceId;
  @SerializedName(value = "bind")
  public boolean bind;

  /**
   * The constructor never sets bind, so it stays false unless assigned afterwards; its arguments
   * come in the order accessToken, deviceId, uid.
   */
  public WeiboBean(String accessToken, String deviceId, String uid) {
    this.accessToken = accessToken;
    this.deviceId = deviceId;
    this.uid = uid;
  }
}
