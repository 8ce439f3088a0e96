package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account as the API answers it (user, login, register, bind_phone, edit_user).
 * coin and premium are the two balances, as in Surplus; vipExpiry is a yyyy-MM-dd date or empty,
 * and signIn tells whether today's sign-in is done.
 */
public class User {

    @SerializedName("user_id")
    public int id;

    @SerializedName("user_nick")
    public String nick;

    @SerializedName("user_avatar")
    public String avatar;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("coin")
    public int coin;

    @SerializedName("premium")
    public int premium;

    @SerializedName("vip_expired_time")
    public String vipExpiry;

    @SerializedName("sign_in")
    public boolean signIn;
}
