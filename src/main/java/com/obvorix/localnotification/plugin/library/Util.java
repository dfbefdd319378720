/*
 * Connects push payloads, stored scheduled notifications and the Unity side. A push JSON becomes
 * an immediate local notification through LocalNotificationManager only when this app is not on
 * top, and the whole JSON is attached as its data. Unity is reached through UnitySendMessage and
 * the current Unity activity.
 */
package com.obvorix.localnotification.plugin.library;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	public static final String LOCAL_NOTIFICATION_ID = "LOCAL_NOTIFICATION_ID";
	/**
	 * Preference file and key that removeNotification writes the filtered scheduled list into.
	 */
	public static final String NINJUMP_NOTIFICATION_PREFS = "NINJUMP_NOTIFICATION_PREFS";
	public static final String NJDASH_LOCAL_NOTIFICATIONS = "NJDASH_LOCAL_NOTIFICATIONS";
	public static final String NJDASH_NOTIFICATIONS = "NJDASH_NOTIFICATIONS";
	private static final String TAG = Util.class.getSimpleName();
	private static final String RECEIVER_NAME = "GCMReceiver";
	private static final String LARGE_ICON_KEY = "largeIcon";
	private static final String SMALL_ICON_KEY = "smallIcon";
	private static final String GROUP_HEADER_KEY = "gheader";
	private static final String GROUP_DESCRIPTION_KEY = "gdescription";
	private static final String EXPANDED_HEADER_KEY = "eheader";
	private static final String EXPANDED_SUMMARY_KEY = "esummary";
	public static boolean notificationsEnabled = true;
	/**
	 * Reads the scheduled list from NotificationAlarmReceiver, keeps only entries whose "id"
	 * differs from Id, and writes the result back. Every matching entry is dropped. optLong
	 * returns 0 for a missing id, so Id 0 also removes entries that have no id.
	 */
	public void removeNotification(Context context,
			long Id) {
		SharedPreferences pref = context.getSharedPreferences(
				NINJUMP_NOTIFICATION_PREFS, Context.MODE_PRIVATE);
		JSONArray notificationData = NotificationAlarmReceiver.getNotificationJSON(context);
		JSONObject notification = null;
		JSONArray newData = new JSONArray();
		for (int i = 0; i < notificationData.length(); i++) {
			notification = notificationData.optJSONObject(i);
			if(notification.optLong("id") != Id)
				newData.put(notification);
		}

		SharedPreferences.Editor edit = pref.edit();
		edit.putString(NJDASH_LOCAL_NOTIFICATIONS, newData.toString());
		edit.commit();
		
	}

	/**
	 * Sends to the fixed "GCMReceiver" object; a null or empty param is sent as "". If the native
	 * Unity method can't be linked, the error is printed and the message dropped.
	 */
	public static void sendMessage(String methodName, String param) {
		try {
			if (TextUtils.isEmpty(param)) {
				UnityPlayer.UnitySendMessage(RECEIVER_NAME, methodName, "");
			} else {
				UnityPlayer.UnitySendMessage(RECEIVER_NAME, methodName, param);
			}

		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as above, but with a receiver object named by the caller.
	 */
	public static void sendMessage(String receiverName, String methodName,
			String param) {
		try {
			if (TextUtils.isEmpty(param)) {
				UnityPlayer.UnitySendMessage(receiverName, methodName, "");
			} else {
				UnityPlayer.UnitySendMessage(receiverName, methodName, param);
			}

		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	/**
	 * Toasts must run on the UI thread, so the toast is posted to the current Unity activity.
	 */
	public static void showToast(final String label) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			public void run() {
				Toast.makeText(UnityPlayer.currentActivity, label, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	
	/**
	 * True only when the most recent task's top activity belongs to this package.
	 */
	public static  boolean IsAppRunning(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (!taskInfo.isEmpty()) {
			ComponentName topActivity = taskInfo.get(0).topActivity;
			if (topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Show Android status bar notification when the app is not in the foreground.
	 * 
	 * @param context
	 *            Your application's context.
	 * @param json
	 *            JSONObject that can contain keys "content_title",
	 *            "content_text", "ticker", "gheader", "gdescription",
	 *            "eheader", "esummary", "largeIcon" and "smallIcon". If it
	 *            doesn't have "content_title" key, no status bar notification
	 *            will be shown. The whole JSON is passed along as the
	 *            notification data.
	 */
	public static void parsePushMessageAndPostNotification(Context context,
			JSONObject json) {
		try {
			// A missing content_title throws here and jumps to the outer catch, so nothing is
			// posted.
			String title = json.getString("content_title");
			String contentText = "";
			try
			{
				// content_text is optional and stays "" when absent.
				contentText = json.getString("content_text");
			} catch (JSONException e) {

			}
			
			// The ticker defaults to the title when the payload has no "ticker".
			String ticker = title;
			try
			{
				ticker = json.getString("ticker");
			} catch (JSONException e) {

			}
			
			// optString returns "" for missing keys, which createNotification treats as "use the
			// default".
			String groupHeader = json.optString(GROUP_HEADER_KEY);
			String groupDescription = json.optString(GROUP_DESCRIPTION_KEY);
			String expandedHeader = json.optString(EXPANDED_HEADER_KEY);
			String expandedSummary = json.optString(EXPANDED_SUMMARY_KEY);

			String largeIcon = json.optString(LARGE_ICON_KEY);
			String smallIcon = json.optString(SMALL_ICON_KEY);


			if(!IsAppRunning(context))	{	
				try {
					// A delay of 1 is at most 30, so the notification is posted now rather than
					// scheduled. json.toString() becomes the data that getNotificationData later
					// returns.
					LocalNotificationManager.createNotification(context, largeIcon,
							smallIcon, title, contentText, ticker, groupHeader, groupDescription, expandedHeader, expandedSummary, json.toString(), 1);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			Log.v(TAG,
					"No content_title specified, not showing anything in Android status bar");
		}
	}
}
