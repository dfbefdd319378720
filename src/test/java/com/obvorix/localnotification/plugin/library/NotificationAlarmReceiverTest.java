/*
 * Tests scheduled notifications end to end. createNotification with a delay stores an entry and
 * arms one alarm for the earliest entry. Firing that alarm posts the entry, drops it from the
 * store and arms the next one. Other tests cover removal by id, re-arming from the store after a
 * boot broadcast, clearing everything, and dropping a due entry while notifications are off.
 * ShadowAlarmManager only records alarms, so fire() delivers the next one by hand.
 */
package com.obvorix.localnotification.plugin.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmReceiverTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	private void schedule(String title, long delayInSecs) throws Exception {
		LocalNotificationManager.createNotification(context, "", "", title, "Text", "", "", "", "", "", title + " data", delayInSecs);
	}

	private void assertAlarmIn(long secs) {
		// The 5000 ms tolerance covers the time that passes between scheduling and this check. A
		// 60 second delay expects a trigger at now plus 60000 ms, give or take 5000.
		assertEquals(System.currentTimeMillis() + secs * 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 5000);
	}

	private void fire() {
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void postsEachScheduledNotificationWhenItFallsDue() throws Exception {
		schedule("Later", 120);
		// Stored second but due first: setNotificationAlarm picks the smallest time, so the alarm
		// is set for 60 seconds.
		schedule("Sooner", 60);
		assertEquals(0, shadowOf(nm).size());
		assertAlarmIn(60);

		// onReceive posts "Sooner", removes its id and re-arms for "Later", which was stored to
		// fall due 120 seconds after scheduling.
		fire();
		Notification n = shadowOf(nm).getNotification(LocalNotificationManager.ID_NOTIFICATION);
		assertEquals("Sooner", shadowOf(n).getContentTitle().toString());
		assertEquals("Sooner data", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("Notification_Data"));
		assertEquals(1, NotificationAlarmReceiver.getNotificationJSON(context).length());
		assertAlarmIn(120);

		fire();
		// With the store empty, setNotificationAlarm finds no first entry and sets no alarm.
		assertEquals(0, NotificationAlarmReceiver.getNotificationJSON(context).length());
	}

	@Test
	public void removesAScheduledNotificationById() throws Exception {
		schedule("First", 60);
		schedule("Second", 60);
		// setNotificationJSON makes each id at least the current time and one above every stored
		// id. So two entries stored in the same millisecond t get ids t and t+1, and removing the
		// first leaves the second.
		new Util().removeNotification(context, NotificationAlarmReceiver.getNotificationJSON(context).getJSONObject(0).getLong("id"));
		JSONArray left = NotificationAlarmReceiver.getNotificationJSON(context);
		assertEquals(1, left.length());
		assertEquals("Second", left.getJSONObject(0).getString("content_title"));
	}

	@Test
	public void rearmsTheAlarmAfterARestart() throws Exception {
		// setNotificationJSON only writes the store and arms nothing, which the null check
		// confirms.
		NotificationAlarmReceiver.setNotificationJSON(context, "", "", "Later", "Text", "", "", "", "", "", "", 90);
		assertNull(alarms.peekNextScheduledAlarm());
		// The boot broadcast must re-arm the alarm from the stored entry alone.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertAlarmIn(90);
	}

	@Test
	public void clearAllNotificationsCancelsWhatIsScheduled() throws Exception {
		schedule("Later", 60);
		// The alarm is cancelled through a PendingIntent with the same fixed request code. That
		// matches whichever alarm was set, since intent extras play no part in matching.
		LocalNotificationManager.clearAllNotifications(context);
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(0, NotificationAlarmReceiver.getNotificationJSON(context).length());
	}

	@Test
	public void dropsADueNotificationWhileNotificationsAreOff() throws Exception {
		schedule("Later", 60);
		// Util.notificationsEnabled is static and shared by every test, so the finally block
		// restores it even if fire() throws.
		Util.notificationsEnabled = false;
		try {
			fire();
		} finally {
			Util.notificationsEnabled = true;
		}
		assertEquals(0, shadowOf(nm).size());
		// onReceive removes the entry by id whether or not it was posted, so nothing is left to
		// show later.
		assertEquals(0, NotificationAlarmReceiver.getNotificationJSON(context).length());
	}
}
