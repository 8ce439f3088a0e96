/*
 * Navigation entry with an id, title, icon, web URL and in-app link; only appLink needs a mapped
 * JSON name.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

public class Navigation {
    public int id;

    @SerializedName("app_link")
    public String appLink;

    public String url;

    public String title;

    public String icon;
}
