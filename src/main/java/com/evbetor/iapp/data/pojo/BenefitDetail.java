/*
 * Gson model of one benefit or reading task: description, duration, reward value and unit, status
 * code and task name, all as strings.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BenefitDetail implements Serializable {

    /**
     * transient keeps this out of both Gson and Java serialization, so the position is lost
     * whenever the object is serialized and restored.
     */
    public transient int viewPosition;

    @SerializedName("id")
    public String id;

    @SerializedName("desc")
    public String desc;

    @SerializedName("time_long")
    public String timeLong;

    @SerializedName("reward_value")
    public String rewardValue;

    @SerializedName("unit")
    public String unit;

    @SerializedName("status_code")
    public String statusCode;

    @SerializedName("task_name")
    public String taskName;
}
