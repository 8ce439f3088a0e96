/*
 * Body for bindPhone, whose authCode argument is stored in code.
 */
package com.evbetor.iapp.data.source.remote.bean;

public class BindPhone {

  public String phone;
  public String code;

  public BindPhone(String phone, String code) {
    this.phone = phone;
    this.code = code;
  }
}
