/*
 * Body for updateNick; the field name itself supplies the key user_nick.
 */
package com.evbetor.iapp.data.source.remote.bean;

public class UpdateNick {

  public String user_nick;

  public UpdateNick(String user_nick) {
    this.user_nick = user_nick;
  }
}
