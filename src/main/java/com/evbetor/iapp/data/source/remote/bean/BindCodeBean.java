/*
 * Request body built by RemoteDataSource.requestBindCode, which assigns phone, code and type one
 * by one after construction.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 绑定验证码请求参数
 */
public class BindCodeBean {

  @SerializedName(value = "phone")
  public String phone;
  @SerializedName(value = "code")
  public String code;
  @SerializedName(value = "type")
  public String type;
}
