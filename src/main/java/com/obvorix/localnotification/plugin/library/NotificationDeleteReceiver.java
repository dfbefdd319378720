package com.obvorix.localnotification.plugin.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationDeleteReceiver extends BroadcastReceiver {

	/**
	 * The user swiped the notification away, so the next notification starts a new stack.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		deleteAllNotifications(context);
	}

	/**
	 * Appends one text to the stored texts of the notification in the drawer, oldest first.
	 */
	public static void setNotification(Context context, String contentText) {
		JSONArray texts = new JSONArray(Arrays.asList(getAllNotifications(context)));
		texts.put(contentText);
		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putString(Util.NJDASH_NOTIFICATIONS, texts.toString());
		edit.commit();
	}

	/**
	 * Returns the stored texts in order, or an empty array when there are none.
	 */
	public static String[] getAllNotifications(Context context) {
		JSONArray texts;
		try {
			texts = new JSONArray(getPrefs(context).getString(Util.NJDASH_NOTIFICATIONS, "[]"));
		} catch (JSONException e) {
			texts = new JSONArray();
		}
		String[] s = new String[texts.length()];
		for (int i = 0; i < s.length; i++) {
			s[i] = texts.optString(i);
		}
		return s;
	}

	public static void deleteAllNotifications(Context context) {
		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.remove(Util.NJDASH_NOTIFICATIONS);
		edit.commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(Util.NINJUMP_NOTIFICATION_PREFS, Context.MODE_PRIVATE);
	}
}
