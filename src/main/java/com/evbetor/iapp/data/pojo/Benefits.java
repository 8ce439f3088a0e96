/*
 * Gson model returned by getBenefits: the total, remainder and amount gained, a title, and the
 * list of individual benefits.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Benefits implements Serializable {

    @SerializedName("total")
    public int total;

    @SerializedName("remainder")
    public int remainder;

    @SerializedName("gained")
    public int gained;

    @SerializedName("task_title")
    public String taskTitle;

    /**
     * Each entry is a BenefitDetail, the type that receiveBenefit also emits.
     */
    @SerializedName("welfare_list")
    public List<BenefitDetail> benefits;

}
