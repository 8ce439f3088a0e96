/*
 * Builds a vertical, centred card of three text lines: the reward with its unit, the task name,
 * and a label for the task status. bind() stores the detail and status and fills the lines, and it
 * can be called again to rebind the same card.
 */
package com.evbetor.iapp.ui.benefits.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.evbetor.iapp.data.pojo.BenefitDetail

/**
 * One benefit card: the reward, the task and its state. status is the task's status_code
 * ("receive", "hang_in_the_air", "already_received" or "cancel"), null until bound.
 */
class BenefitStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

  private val rewardView = TextView(context)
  private val nameView = TextView(context)
  private val stateView = TextView(context)

  var status: String? = null
    private set

  lateinit var detail: BenefitDetail
    private set

  init {
    orientation = VERTICAL
    gravity = Gravity.CENTER
    rewardView.textSize = 16f
    rewardView.setTextColor(Color.parseColor("#FF8C00"))
    nameView.textSize = 12f
    stateView.textSize = 12f
    addView(rewardView)
    addView(nameView)
    addView(stateView)
  }

  fun bind(detail: BenefitDetail, index: Int) {
    this.detail = detail
    status = detail.statusCode
    // Missing parts print as nothing: a reward of 50 with a null unit shows "50".
    rewardView.text = "${detail.rewardValue ?: ""}${detail.unit ?: ""}"
    // Falls back to desc when taskName is null.
    nameView.text = detail.taskName ?: detail.desc
    // A status outside the four known codes leaves the label blank.
    stateView.text = when (status) {
      "receive" -> "领取"
      "hang_in_the_air" -> "进行中"
      "already_received" -> "已领取"
      "cancel" -> "已失效"
      else -> ""
    }
  }
}
