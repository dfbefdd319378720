package com.obvorix.localnotification.plugin.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAlarmReceiver extends BroadcastReceiver {

	private static final int REQUEST_CODE_ALARM = 1002;

	/**
	 * The alarm fired: posts the entry it names now, unless the game has turned notifications off,
	 * drops it from the store and sets the alarm for the next one.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(Util.LOCAL_NOTIFICATION_ID, 0);
		JSONArray notifications = getNotificationJSON(context);
		for (int i = 0; i < notifications.length(); i++) {
			JSONObject n = notifications.optJSONObject(i);
			if (Util.notificationsEnabled && n.optLong("id") == id) {
				try {
					LocalNotificationManager.createNotification(context, n.optString("largeIcon"),
							n.optString("smallIcon"), n.optString("content_title"), n.optString("content_text"),
							n.optString("ticker"), n.optString("gheader"), n.optString("gdescription"),
							n.optString("eheader"), n.optString("esummary"), n.optString("data"), 0);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		new Util().removeNotification(context, id);
		setNotificationAlarm(context);
	}

	/**
	 * Stores one notification, with a new id and the wall-clock time it falls due.
	 */
	public static void setNotificationJSON(Context context, String largeIconName,
			String smallIconName, String contentTitle, String contentText,
			String tickerText, String groupHeader, String groupDescription,
			String expandedHeader, String expandedSummary, String data, long delayInSecs) {
		JSONArray notifications = getNotificationJSON(context);
		long now = System.currentTimeMillis();
		long id = now;
		for (int i = 0; i < notifications.length(); i++) {
			id = Math.max(id, notifications.optJSONObject(i).optLong("id") + 1);
		}
		HashMap<String, Object> n = new HashMap<String, Object>();
		n.put("id", id);
		n.put("time", now + delayInSecs * 1000);
		n.put("largeIcon", largeIconName);
		n.put("smallIcon", smallIconName);
		n.put("content_title", contentTitle);
		n.put("content_text", contentText);
		n.put("ticker", tickerText);
		n.put("gheader", groupHeader);
		n.put("gdescription", groupDescription);
		n.put("eheader", expandedHeader);
		n.put("esummary", expandedSummary);
		n.put("data", data);
		notifications.put(new JSONObject(n));

		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putString(Util.NJDASH_LOCAL_NOTIFICATIONS, notifications.toString());
		edit.commit();
	}

	/**
	 * Returns the stored notifications, or an empty array when there are none.
	 */
	public static JSONArray getNotificationJSON(Context context) {
		try {
			return new JSONArray(getPrefs(context).getString(Util.NJDASH_LOCAL_NOTIFICATIONS, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * Sets the one alarm for the stored notification that falls due first, from the store alone,
	 * so that it also serves after a restart. Sets none when the store is empty.
	 */
	public static void setNotificationAlarm(Context context) {
		JSONArray notifications = getNotificationJSON(context);
		JSONObject first = null;
		for (int i = 0; i < notifications.length(); i++) {
			JSONObject n = notifications.optJSONObject(i);
			if (first == null || n.optLong("time") < first.optLong("time")) {
				first = n;
			}
		}
		if (first != null) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, first.optLong("time"), getAlarmIntent(context, first.optLong("id")));
		}
	}

	/**
	 * Cancels the alarm and empties the store, so nothing scheduled shows later.
	 */
	public static void cancelAllAlarms(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getAlarmIntent(context, 0));
		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.remove(Util.NJDASH_LOCAL_NOTIFICATIONS);
		edit.commit();
	}

	// The fixed request code makes every call yield the same PendingIntent, so a new alarm
	// replaces the one set before; the extras are updated.
	private static PendingIntent getAlarmIntent(Context context, long id) {
		Intent intent = new Intent(context, NotificationAlarmReceiver.class);
		intent.putExtra(Util.LOCAL_NOTIFICATION_ID, id);
		return PendingIntent.getBroadcast(context, REQUEST_CODE_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(Util.NINJUMP_NOTIFICATION_PREFS, Context.MODE_PRIVATE);
	}
}
