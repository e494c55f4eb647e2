package com.jalridor.wfp.common;

/**
 * Count-down timer: the API of android.os.CountDownTimer, which does the work.
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

	/**
	 * Subclasses still implement onTick and onFinish; this class adds nothing to the platform
	 * timer.
	 */
	public CountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
}
