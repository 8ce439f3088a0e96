/*
 * Gson model of the reading-task summary: counts of total, available and accomplished tasks, the
 * next milestone, today's accumulated duration, and the task list.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BenefitStatistics implements Serializable {

    @SerializedName("total_count")
    public int totalCount;

    @SerializedName("available_count")
    public int availableCount;

    @SerializedName("accomplish_count")
    public int accomplishCount;

    @SerializedName("next_milestone_time")
    public int nextMilestoneTime;

    @SerializedName("daily_accumulated_duration")
    public int dailyAccumulatedDuration;

    /**
     * read_task_list reuses BenefitDetail, the same element type as Benefits.welfare_list.
     */
    @SerializedName("read_task_list")
    public List<BenefitDetail> readTasks;

}
