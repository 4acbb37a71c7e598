/*
 * CountDownTimer of 61 seconds in one-second steps for the SMS code wait, shared through
 * AppEnvironment.smsCountdown. startCountdown and stopCountdown keep a running flag, so a second
 * start does not restart a live timer. Ticks and the finish are passed to an optional
 * TickListener.
 */
package com.talrinor.wepay.app.util;

import android.os.CountDownTimer;

/**
 * Countdown for the Sms Captcha.
 */
public final class SmsCountdown extends CountDownTimer {
  private boolean running = false;

  private TickListener listener = null;
  private long secondsLeft;

  {
    running = false;
    // Starts at 61, the full duration in seconds, so getSecondsLeft has a value before the first
    // tick.
    secondsLeft = 61;
  }

  public SmsCountdown() {
    super(61 * 1000, 1000); // 1s interval for a 61s countdown.
  }

  @Override
  public final void onTick(long millisUntilFinished) {
    running = true;
    if (listener != null) {
      // Integer division truncates, so 59400 ms left is reported as 59.
      listener.onCountdownTick(millisUntilFinished / 1000);
      secondsLeft = millisUntilFinished / 1000;
    }
  }

  @Override
  public final void onFinish() {
    running = false;
    if (listener != null) {
      listener.onCountdownFinished();
      secondsLeft = 0;
    }
  }

  /**
   * Starts the countdown timer if it is not running. You should call {@link #setListener(TickListener)} before this.
   */
  public final void startCountdown() {
    if (!running) {
      start();
      // Set here as well as in onTick, so a second call made before the first tick does not call
      // start() again.
      running = true;
    }
  }

  /**
   * Cancels the countdown timer.
   */
  public final void stopCountdown() {
    cancel();
    // Cleared here because onFinish is not called after cancel(), which would otherwise leave the
    // flag true.
    running = false;
  }

  /**
   * Whether the timer is running. {@code startCountdown} or {@code stopCountdown} would change the status
   * accordingly.
   * 
   * @return true when the timer is running.
   */
  public final boolean isRunning() {
    return running;
  }

  /**
   * Only updated while a listener is set.
   * 
   * @return seconds left of the timer. Return 0 when the timer is finished.
   */
  public final long getSecondsLeft() {
    return secondsLeft;
  }

  /**
   * Set the listener called on ticks and finishes of the timer.
   */
  public final void setListener(TickListener listener) {
    this.listener = listener;
  }

  /**
   * Callbacks for ticks and finishes of the timer.
   */
  public static interface TickListener {
	  void onCountdownTick(long secondsLeft);

	  void onCountdownFinished();
  }
}
