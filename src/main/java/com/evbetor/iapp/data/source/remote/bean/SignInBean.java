/*
 * Body for loginWithPhone.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

public class SignInBean {

  /**
   * The phone number is sent under the key username rather than phone.
   */
  @SerializedName(value = "username")
  public String phone;
  @SerializedName(value = "password")
  public String password;
  @SerializedName(value = "device_id")
  public String deviceId;

  public SignInBean(String phone, String password, String deviceId ) {
    this.phone = phone;
    this.password = password;
    this.deviceId = deviceId;
  }
}
