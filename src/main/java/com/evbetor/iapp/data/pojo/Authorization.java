/*
 * Gson model of the access and refresh token pair. @Expose keeps both fields when Gson is set to
 * handle exposed fields only.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Authorization {

    @Expose
    @SerializedName("access_token")
    public String accessToken;

    @Expose
    @SerializedName("refresh_token")
    public String refreshToken;

}
