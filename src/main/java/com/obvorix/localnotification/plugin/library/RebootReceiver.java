/*
 * On any broadcast it receives, it re-arms the scheduled notification alarm through
 * NotificationAlarmReceiver.
 */
package com.obvorix.localnotification.plugin.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RebootReceiver extends BroadcastReceiver {

	private static final String TAG = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "RESETING ALARM");
		NotificationAlarmReceiver.setNotificationAlarm(context);
	}
}
