/*
 * Broadcast receiver constructed with a string tag whose onReceive takes no action on delivered
 * intents.
 */
package com.fenronix.unicorn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WXPayResultReceiver extends BroadcastReceiver {

	public WXPayResultReceiver(String tag) {
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
