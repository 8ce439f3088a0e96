/*
 * Holds a single int pay setting, marked @Expose so Gson set to handle exposed fields only still
 * reads it.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.Expose;

public class Configure {

    @Expose
    public int pay;
}
