/*
 * Body for RemoteDataSource.signUp.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

public class SignUpBean {

  @SerializedName(value = "code")
  public String code;
  /**
   * The phone goes out as phone_number, unlike SignInBean, which sends it as username.
   */
  @SerializedName(value = "phone_number")
  public String phone;
  @SerializedName(value = "password")
  public String password;
  /**
   * The nickname goes out as user_nick.
   */
  @SerializedName(value = "user_nick")
  public String nickname;
  @SerializedName(value = "device_id")
  public String deviceId;

  /**
   * The code comes first here, while signUp takes the phone number first, so signUp reorders its
   * arguments to match this list.
   */
  public SignUpBean(String code, String phone, String password, String nickname,
      String deviceId) {
    this.code = code;
    this.phone = phone;
    this.password = password;
    this.nickname = nickname;
    this.deviceId = deviceId;
  }

  @Override
  public String toString() {
    return "SignUpBean{" +
        "code='" + code + '\'' +
        ", phone='" + phone + '\'' +
        ", password='" + password + '\'' +
        ", nickname='" + nickname + '\'' +
        ", deviceId='" + deviceId + '\'' +
        '}';
  }
}
