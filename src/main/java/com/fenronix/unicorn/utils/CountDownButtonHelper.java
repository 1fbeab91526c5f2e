/*
 * Drives a CountDownTimer that writes remaining time onto a view. The Button form disables the
 * button on start, shows seconds left, then restores it; the TextView form wraps formatTime output
 * in two strings. Both call the optional finish listener, and nothing ticks until start().
 */
package com.fenronix.unicorn.utils;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

/**
 * 定时器帮助类
 *
 */
public class CountDownButtonHelper {

	private Button button;

	private CountDownTimer countDownTimer;
	private OnFinishListener listener;

	public CountDownButtonHelper(final Button button, final String defaultString, int minute, final int countDown) {

		this.button = button;

		// Length is minute * 1000 ms, ticking every countDown * 1000 - 10 ms: minute 60 and
		// countDown 1 give 60,000 ms every 990 ms.
		countDownTimer = new CountDownTimer(minute * 1000, countDown * 1000 - 10) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Adding 15 ms before integer division keeps 58,990 ms on 59 rather than 58.
				button.setText(defaultString + "(" + (millisUntilFinished + 15) / 1000 + "s)");
			}

			@Override
			public void onFinish() {
				button.setEnabled(true);
				button.setText(defaultString);

				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	public CountDownButtonHelper(final TextView textView, final String firstString, int minute,
			final int countDown, final String lastString) {

		countDownTimer = new CountDownTimer(minute * 1000, countDown * 1000 - 10) {
			@Override
			public void onTick(long millisUntilFinished) {
				 textView.setText(firstString + formatTime(millisUntilFinished + 15) + lastString);
			}

			@Override
			public void onFinish() {
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	/**
	 * Splits ms into day, hour, minute and second units and appends only nonzero ones: 3,725,000
	 * gives 1时2分5秒, 3,605,000 gives 1时5秒, under 1,000 gives an empty string.
	 */
	public String formatTime(Long ms) {
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;
		Long day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;
		Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		StringBuffer stringBuffer = new StringBuffer();
		if (day > 0) {
			stringBuffer.append(day + "天");
		}
		if (hour > 0) {
			stringBuffer.append(hour + "时");
		}
		if (minute > 0) {
			stringBuffer.append(minute + "分");
		}
		if (second > 0) {
			stringBuffer.append(second + "秒");
		}
		return stringBuffer.toString();
	}

	public void start() {
		// Null for the TextView form, which is never disabled.
		if (button != null) {
			button.setEnabled(false);
		}

		countDownTimer.start();
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public interface OnFinishListener {
		void finish();
	}

}
