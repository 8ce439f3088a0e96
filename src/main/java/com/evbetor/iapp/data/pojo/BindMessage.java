/*
 * Gson model holding the accounts bound to the user as plain strings.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BindMessage implements Serializable {

    @SerializedName("accounts")
    public List<String> accounts;
}
