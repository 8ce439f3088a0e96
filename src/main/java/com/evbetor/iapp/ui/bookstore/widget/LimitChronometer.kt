/*
 * Shows a countdown in a TextView. setElapseTime fixes an end time counted from now and shows the
 * starting value. startCountdown posts a tick that works out the seconds left from the clock every
 * second, so late ticks don't add drift, and the ticks stop at zero or when the view leaves the
 * window.
 */
package com.evbetor.iapp.ui.bookstore.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import android.widget.TextView

/**
 * Counts a limited-free time down to zero once a second, as "HH:mm:ss" (with days in front when
 * there are any). Styled puts each number in a rounded tag.
 */
class LimitChronometer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        TextView(context, attrs) {
    private var endTime = 0L
    private var styled = true
    private val tick = object : Runnable {
        override fun run() {
            // Rounds up, so only a true zero ends the ticks: 1 ms left gives (1 + 999) / 1000 = 1,
            // and 1500 ms left gives 2.
            val left = Math.max(0L, (endTime - System.currentTimeMillis() + 999) / 1000)
            show(left)
            if (left > 0) postDelayed(this, 1000)
        }
    }

    /** The seconds left. */
    fun setElapseTime(seconds: Int) {
        endTime = System.currentTimeMillis() + seconds * 1000L
        show(seconds.toLong())
    }

    fun setStyled(styled: Boolean) {
        this.styled = styled
    }

    fun startCountdown() {
        // Removing the pending tick first keeps repeated starts down to one chain of ticks.
        removeCallbacks(tick)
        post(tick)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(tick)
    }

    private fun show(seconds: Long) {
        val days = seconds / 86400
        val clock = String.format("%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60)
        val s = SpannableString(if (days > 0) "${days}天 $clock" else clock)
        if (styled) {
            Regex("\\d+").findAll(s).forEach {
                s.setSpan(RoundTagDrawable(currentTextColor, currentTextColor), it.range.first, it.range.last + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        text = s
    }
}
