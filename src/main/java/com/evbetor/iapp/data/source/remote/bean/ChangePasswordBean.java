/*
 * Body for changePassword, which sets both fields after construction; authCode goes out as
 * auth_code.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordBean {

  @SerializedName(value = "auth_code")
  public String authCode;
  @SerializedName(value = "password")
  public String password;
}
