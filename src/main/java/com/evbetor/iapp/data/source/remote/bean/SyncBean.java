/*
 * Body for syncBooks.
 */
package com.evbetor.iapp.data.source.remote.bean;

import java.util.List;

public class SyncBean {

  public List<Integer> delete, ids;

  public SyncBean(List<Integer> ids, List<Integer> delete) {
    this.delete = delete;
    this.ids = ids;
  }
}
