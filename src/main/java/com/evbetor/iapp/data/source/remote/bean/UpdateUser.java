/*
 * Holds a name and an avatar, set directly because there is no constructor.
 */
package com.evbetor.iapp.data.source.remote.bean;

public class UpdateUser {

  public String name;
  public String avatar;
}
