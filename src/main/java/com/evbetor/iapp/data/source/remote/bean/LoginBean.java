/*
 * Result of the phone, QQ, WeChat and sign-up calls, pairing the User with its Authorization.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.evbetor.iapp.data.pojo.Authorization;
import com.evbetor.iapp.data.pojo.User;

public class LoginBean {

  public User user;

  public Authorization authorization;
}
