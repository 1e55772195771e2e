/*
 * Countdown timer that ignores ticks and passes only completion to a single OnFinishListener;
 * onFinish calls it without a null check, so set it before the timer ends.
 */
package com.yw.utils;

import android.os.CountDownTimer;

public class CountdownTimerWrapper extends CountDownTimer {

	public CountdownTimerWrapper(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
		listener.onFinish();
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}

	OnFinishListener listener;

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public interface OnFinishListener {
		public void onFinish();
	}
}
