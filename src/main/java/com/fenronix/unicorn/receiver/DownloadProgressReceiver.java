/*
 * Shows download progress broadcasts on the bar and label given to the two-argument constructor,
 * reading long extras progress and max (missing ones count as 0).
 */
package com.fenronix.unicorn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadProgressReceiver extends BroadcastReceiver {

	private ProgressBar mProgress;
	private TextView mPercent;

	public DownloadProgressReceiver() {
	}

	public DownloadProgressReceiver(ProgressBar progress, TextView tv) {
		this.mProgress = progress;
		this.mPercent = tv;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		long progress = intent.getLongExtra("progress", 0);
		long max = intent.getLongExtra("max", 0);
		long percent = max > 0 ? (long) (progress * 1.0 / max * 1.0 * 100) : 0;

		int shift = 0;
		// ProgressBar takes ints, so both values shift equally until max fits; max 5,000,000,000
		// needs shift 2, giving 1,250,000,000.
		while ((max >> shift) > Integer.MAX_VALUE) {
			shift++;
		}
		mProgress.setMax((int) (max >> shift));
		mProgress.setProgress((int) (progress >> shift));
		mPercent.setText(String.valueOf(percent));
	}

}
