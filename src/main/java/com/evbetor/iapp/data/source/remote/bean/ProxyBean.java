/*
 * Body for proxyRequest; action and params are both plain strings, and params is passed through as
 * given.
 */
package com.evbetor.iapp.data.source.remote.bean;

public class ProxyBean {

  public String action;
  public String params;

  public ProxyBean(String action, String params) {
    this.action = action;
    this.params = params;
  }
}
