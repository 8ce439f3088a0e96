/*
 * Third-party sign-in fields with no constructor, so callers set them directly; nickName is sent
 * as username, and uid keeps its own name.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

public class SnsSignBean {

  @SerializedName(value = "username")
  public String nickName;
  @SerializedName(value = "site")
  public String site;
  @SerializedName(value = "device_id")
  public String deviceId;
  public String uid;
}
