/*
 * Builds and posts local status-bar notifications that relaunch the app with attached data. When
 * the delay is over 30 seconds, the notification is instead handed to NotificationAlarmReceiver to
 * be stored and scheduled. NotificationDeleteReceiver keeps the texts of posted notifications.
 * Each immediate post is therefore rebuilt as one notification under a fixed id: big-text style
 * for a single stored text, or an inbox list of all stored texts. getNotificationData gives the
 * attached data to the launched activity once per post, tracked by a static flag and an extra on
 * the activity's intent.
 */
package com.obvorix.localnotification.plugin.library;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class LocalNotificationManager {

	private static final String DEFAULT_SMALL_ICON_NAME = "ic_launcher";

	/**
	 * Every immediate post uses this id, so each new notification replaces the previous one in the
	 * drawer.
	 */
	public static final int ID_NOTIFICATION = 1;

	private static final String TAG = LocalNotificationManager.class.getSimpleName();

	/**
	 * With FLAG_UPDATE_CURRENT, reusing this request code updates the existing pending intent's
	 * extras with the latest data.
	 */
	private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;

	private static  String Notification_Data_Key = "Notification_Data"; // A key used to pass notification data to the activity to launch when the notifications is clicked
	private static  String Has_Notification_Data_fetched_key = "Has_Notification_Data_fetched"; // A key used to pass a boolean to the activity to check whether the notification data has already been fetched cater the activity is launched for the first time
	
	/**
	 * Static, so one value per process. It is reset to false on each immediate post and set to
	 * true when getNotificationData returns data.
	 */
	private static boolean hasConsumedNewNotification = false;

	/**
	 * Create a notification.
	 * 
	 * @param context              Application context.
	 * @param contentTitle Notification title.
	 * @param contentText  Notification text.
	 * @param delayInSecs  Number of seconds before notification is delivered.
	 * @throws ClassNotFoundException 
	 */
	public static void createNotification(Context context, String largeIconName,
			String smallIconName, String contentTitle, String contentText, 
			String tickerText,  String groupHeader, String groupDescription,
			String expandedHeader, String expandedSummary, String data, long delayInSecs) throws ClassNotFoundException {
		// A delay of 30 or less, including zero or negative, posts at once, and the delay value is
		// then ignored.
		if (delayInSecs > 30) {
			NotificationAlarmReceiver.setNotificationJSON(context,largeIconName, smallIconName,contentTitle,contentText, tickerText, groupHeader, groupDescription, expandedHeader, expandedSummary, data, delayInSecs);
			NotificationAlarmReceiver.setNotificationAlarm(context);
			
		}else{
			// Intent to launch game
			Resources res        = context.getResources();
			Intent launchGame = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			launchGame.putExtra(Notification_Data_Key, data);
			// Starts false; getNotificationData reads the data only while this is false and then
			// sets it to true.
			launchGame.putExtra(Has_Notification_Data_fetched_key, false);
			
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					REQUEST_CODE_UNITY_ACTIVITY, launchGame,
					PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Bitmap largeIcon = BitmapFactory.decodeResource(res, res.getIdentifier(largeIconName, "drawable", context
					.getPackageName()));

			// This text is stored before the list is read back, so texts counts the current
			// notification too.
			NotificationDeleteReceiver.setNotification(context, contentText);
			String[] texts = NotificationDeleteReceiver.getAllNotifications(context);
			// An empty icon name falls back to the "ic_launcher" drawable.
			if(smallIconName.length() ==0) smallIconName = DEFAULT_SMALL_ICON_NAME;
			if(groupHeader.length() ==0) groupHeader = res.getString(res.getIdentifier("app_name", "string", context.getPackageName()));
			// default_description is a format string filled with the text count, with "s" added
			// when the count is over one; with 3 texts the result is format(...,3)+"s". This value
			// and expandedHeader are used only in the inbox branch.
			if(groupDescription.length() ==0) groupDescription = String.format(res.getString(res.getIdentifier("default_description", "string", context.getPackageName())), texts.length) + (texts.length>1?"s":"");
			if(expandedHeader.length() ==0) expandedHeader = res.getString(res.getIdentifier("app_name", "string", context.getPackageName()));
			NotificationCompat.Builder noti;
			// More than one stored text gives the grouped inbox form under the group header;
			// exactly one text keeps the notification's own title and text.
			if(texts.length>1){
				if(expandedSummary.length() ==0){
					expandedSummary = String.format(res.getString(res.getIdentifier("default_description", "string", context.getPackageName())), texts.length) + (texts.length>1?"s":"");
				}
				noti =
						new NotificationCompat.Builder(context)
						.setContentTitle(groupHeader)
						.setContentText(groupDescription)
						.setSmallIcon(res.getIdentifier(smallIconName, "drawable", context
								.getPackageName()))
								.setTicker(tickerText);
				noti.setLargeIcon(largeIcon);
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				// One inbox line per stored text, in the order getAllNotifications returns them.
				for(int i =0; i < texts.length; i++){
					inboxStyle.addLine(texts[i]);		    
				}
				// Moves events into the expanded layout
				inboxStyle.setBigContentTitle(expandedHeader)
				.setSummaryText(expandedSummary);
				noti.setStyle(inboxStyle);
			}
			else{
				// Single-text summary defaults to the app_name string.
				if(expandedSummary.length() ==0){
					expandedSummary = res.getString(res.getIdentifier("app_name", "string", context.getPackageName()));
				}
				noti =
						new NotificationCompat.Builder(context)
						.setContentTitle(contentTitle)
						.setContentText(contentText)
						.setSmallIcon(res.getIdentifier(smallIconName, "drawable", context
								.getPackageName()))
								.setTicker(tickerText)
								.setLargeIcon(largeIcon);

				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				// With one stored text, this is the text stored just above.
				bigTextStyle.bigText(texts[0]);
				bigTextStyle.setBigContentTitle(contentTitle)
				.setSummaryText(expandedSummary);

				noti.setStyle(bigTextStyle);

			}
			// setColor is applied only on API 21 and later; 0x000000 as an ARGB int is black with
			// zero alpha.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				noti.setColor(0x000000);
			}
			
			noti.setWhen(System.currentTimeMillis());
			// Auto-cancel removes the notification when it is tapped.
			noti.setAutoCancel(true);
			noti.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
			Notification notif = noti.build();
			// Both intents are assigned on the built Notification after build(). Dismissal
			// broadcasts to NotificationDeleteReceiver.
			notif.deleteIntent = getDeleteIntent(context);
			notif.contentIntent = contentIntent;
			nm.notify(ID_NOTIFICATION, notif);
			// Allows the next launch intent's data to be read by getNotificationData.
			hasConsumedNewNotification = false;
		}

	}

	/**
	 * The fixed request code and zero flags make a matching existing PendingIntent be reused
	 * rather than duplicated.
	 */
	private static PendingIntent getDeleteIntent(Context context)
	{
		Intent intent = new Intent(context, NotificationDeleteReceiver.class);
		return PendingIntent.getBroadcast(context.getApplicationContext(),234324243, intent,0);
	}

	/**
	 * Clear only notifications delivered via LocalNotificationManager that are
	 * currently in the drawer.
	 */
	public static void clearAllNotificationsFromDrawer(Context context) {
		// Stored texts are cleared first, so the next post starts its count from one. cancelAll
		// removes every notification this app has posted.
		NotificationDeleteReceiver.deleteAllNotifications(context);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/**
	 * Clear all notifications.
	 */
	public static void clearAllNotifications(Context context) {
		// Cancels scheduled alarms as well as what is already in the drawer.
		NotificationAlarmReceiver.cancelAllAlarms(context);
		clearAllNotificationsFromDrawer(context);
	}

	/**
	 * Returns the data string at most once per post, otherwise null. It requires four things: the
	 * static flag is unset, the activity was not launched from recents (which re-delivers the old
	 * intent), both extras are present, and the fetched extra is false.
	 */
	public  static String getNotificationData(final Activity activity){
		String jsonData = null;
		Intent intent = activity.getIntent();
		boolean launchedFromHistory;
        if (intent != null) {
            launchedFromHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        } else {
            launchedFromHistory = false;
        }
		if(!hasConsumedNewNotification && !launchedFromHistory && intent.getExtras() != null && intent.getExtras().containsKey(Notification_Data_Key) && intent.getExtras().containsKey(Has_Notification_Data_fetched_key) && !intent.getExtras().getBoolean(Has_Notification_Data_fetched_key)){
			hasConsumedNewNotification = true;
			jsonData = intent.getExtras().getString(Notification_Data_Key);
			// Marks the activity's current intent itself. A later call on that same intent still
			// returns null, even after a new post resets the static flag.
			intent.putExtra(Has_Notification_Data_fetched_key, true);
		}

		return jsonData;
	}
}
