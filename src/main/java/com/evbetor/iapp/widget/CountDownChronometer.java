package com.evbetor.iapp.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import com.evbetor.iapp.util.TimeUtil;

/**
 * Counts down to baseTime, a wall-clock end in milliseconds. It ticks only while the window is
 * visible and the timer is started.
 */
@RemoteViews.RemoteView
public class CountDownChronometer extends AppCompatTextView {

  private long baseTime;//毫秒
  private long time;//秒

  private boolean visible;
  private boolean started;
  private boolean running;
  private OnChronometerTickListener tickListener;

  /**
   * Re-posts itself every second while running. updateTicking removes pending messages with what =
   * 2 when ticking stops.
   */
  private Handler tickHandler = new Handler() {
    public void handleMessage(Message m) {
      if (running) {
        updateText(System.currentTimeMillis());
        notifyTick();
        sendMessageDelayed(Message.obtain(this, 2), 1000);
      }
    }
  };

  public interface OnChronometerTickListener {

    void onTick(CountDownChronometer chronometer);

    void onStop(CountDownChronometer chronometer);
  }

  public CountDownChronometer(Context context) {
    this(context, null, 0);
  }

  public CountDownChronometer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CountDownChronometer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private String formatTime(long time) {
    return TimeUtil.format(time) + "s";
  }

  private synchronized void updateText(long now) {
    // The remaining milliseconds are floored to whole seconds, so an end 5,500 ms away gives 5.
    // Once past the end, time is 0, started is cleared, the ticks stop and onStop fires.
    long newTime = baseTime - now;
    if (newTime < 0) {
      newTime = 0;
      time = newTime;
      started = false;
      updateTicking();
      setText(formatTime(newTime));
      notifyStop();
    } else {
      newTime /= 1000;
      time = newTime;
      setText(formatTime(newTime));
    }
  }

  private void updateTicking() {
    // Acts only when the visible-and-started condition changes, so a repeated start() does not
    // post a second message chain.
    boolean running = visible && started;
    if (running != this.running) {
      if (running) {
        updateText(System.currentTimeMillis());
        notifyTick();
        tickHandler.sendMessageDelayed(Message.obtain(tickHandler, 2), 1000);
      } else {
        tickHandler.removeMessages(2);
      }
      this.running = running;
    }
  }

  public void start() {
    started = true;
    updateTicking();
  }

  public void stop() {
    started = false;
    updateTicking();
  }

  void notifyStop() {
    if (tickListener != null) {
      tickListener.onStop(this);
    }
  }

  void notifyTick() {
    if (tickListener != null) {
      tickListener.onTick(this);
    }
  }

  public OnChronometerTickListener getOnChronometerTickListener() {
    return tickListener;
  }

  public long getTime() {
    return time;
  }

  /**
   * Detaching counts as not visible, so pending ticks are removed even while started.
   */
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    this.visible = false;
    updateTicking();
  }

  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    this.visible = visibility == VISIBLE;
    updateTicking();
  }

  /**
   * Sets the listener to be called when the chronometer changes.
   *
   * @param listener The listener.
   */
  public void setOnChronometerTickListener(OnChronometerTickListener listener) {
    this.tickListener = listener;
  }


  /**
   * Set whether timer is started.
   */
  public void setStarted(boolean started) {
    this.started = started;
    updateTicking();
  }

  /**
   * Sets the time at which the countdown ends.
   *
   * @param time the end of the countdown, in milliseconds since January 1, 1970
   */

  public void setTime(long time) {
    // The text is refreshed at once, even when not ticking. An end already in the past fires
    // onStop immediately.
    this.baseTime = time;
    updateText(System.currentTimeMillis());
  }
}
