/*
 * Gson model of a draw result: the lottery_list int array and a premium value matched by field
 * name.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

public class Lottery {

    @SerializedName("lottery_list")
    public int[] list;

    public int premium;

}
