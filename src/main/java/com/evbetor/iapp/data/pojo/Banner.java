/*
 * Banner entry of type LINK or BOOK. Without @SerializedName, Gson matches JSON keys to the field
 * names.
 */
package com.evbetor.iapp.data.pojo;

public class Banner {

    public int id;
    public String url;
    public Type type;
    public String cover;
    public String desc;

    public enum Type {
        LINK,
        BOOK
    }
}
