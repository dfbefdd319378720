/*
 * Checks three static helpers in Util. parsePushMessageAndPostNotification posts a push message
 * only when it has a title and the game activity is not the top task, and it uses the title as the
 * ticker. sendMessage is checked through the line UnityPlayer.UnitySendMessage prints. showToast
 * must show its text once the game activity exists.
 */
package com.obvorix.localnotification.plugin.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void postsAPushMessageOnlyWhenTheGameIsNotInFront() throws Exception {
		// Without content_title, nothing is posted.
		Util.parsePushMessageAndPostNotification(context, new JSONObject("{\"content_text\":\"Text\"}"));
		assertEquals(0, shadowOf(nm).size());

		Util.parsePushMessageAndPostNotification(context, new JSONObject("{\"content_title\":\"Title\",\"content_text\":\"Text\"}"));
		Notification n = shadowOf(nm).getNotification(LocalNotificationManager.ID_NOTIFICATION);
		assertEquals("Title", shadowOf(n).getContentTitle().toString());
		assertEquals("Text", shadowOf(n).getContentText().toString());
		assertEquals("Title", n.tickerText.toString());

		nm.cancelAll();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, UnityPlayerActivity.class);
		// Puts UnityPlayerActivity at the top of the single running task, so the game counts as in
		// front and the titled message is dropped.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Util.parsePushMessageAndPostNotification(context, new JSONObject("{\"content_title\":\"Title\"}"));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void sendsMessagesToUnity() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard output, with autoflush on, because UnitySendMessage prints the object,
		// method and message separated by spaces.
		System.setOut(new PrintStream(printed, true));
		try {
			// The two-argument form must target the object GCMReceiver, as the expected output
			// shows. An empty message leaves a trailing space.
			Util.sendMessage("OnPush", "");
			Util.sendMessage("Shop", "OnBuy", "gem");
		} finally {
			// Restoring System.out in finally keeps a failure here from silencing later tests.
			System.setOut(out);
		}
		// Carriage returns are stripped so the expected text matches on platforms whose line
		// separator is CRLF.
		assertEquals("GCMReceiver OnPush \nShop OnBuy gem\n", printed.toString().replace("\r", ""));
	}

	@Test
	public void showsAToastOverTheGame() {
		// setup runs onCreate, which stores the activity in UnityPlayer.currentActivity.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		assertNull(ShadowToast.getTextOfLatestToast());
		Util.showToast("Saved");
		// Drains the main looper before the toast text is read, so work queued there has run.
		ShadowLooper.idleMainLooper();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}
}
