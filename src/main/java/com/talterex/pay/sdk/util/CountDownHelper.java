/*
 * Runs a countdown on a button. start disables the button; each tick shows the whole seconds left
 * followed by the given text. When the count ends, the button is enabled again and the optional
 * listener is called.
 */
package com.talterex.pay.sdk.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：倒数时按钮不可点，显示“N秒后重新获取”，数完恢复可点并通知监听者。
 */
public class CountDownHelper {

	public interface OnFinishListener {
		public void finish();
	}

	private final Button button;
	private final CountDownTimer timer;
	private OnFinishListener listener;

	/**
	 * @param max 倒数的秒数
	 * @param interval 每隔几秒更新一次
	 */
	public CountDownHelper(final Button button, final String text, int max, int interval) {
		this.button = button;
		// Both lengths arrive in seconds and are turned into milliseconds for CountDownTimer; for
		// example, max 60 becomes 60000.
		timer = new CountDownTimer(max * 1000L, interval * 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds the time left up to whole seconds: 59001 ms shows 60, and 59000 ms shows
				// 59.
				button.setText((millisUntilFinished + 999) / 1000 + text);
			}

			@Override
			public void onFinish() {
				// The listener field is read only at finish time, so a listener set after start is
				// still called.
				button.setEnabled(true);
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public void start() {
		button.setEnabled(false);
		timer.start();
	}
}
