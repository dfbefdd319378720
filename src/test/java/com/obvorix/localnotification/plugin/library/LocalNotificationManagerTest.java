/*
 * Checks immediate notifications from LocalNotificationManager. One post shows its title, its
 * text, the launcher icon and a tap intent to the game activity with the data as an extra. A
 * second post keeps a single notification under ID_NOTIFICATION and turns it into an inbox summary
 * of both texts. Swiping that summary away or clearing the drawer makes the next post single
 * again. The tapped data reaches the game once and never on a launch from history.
 */
package com.obvorix.localnotification.plugin.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Empty icon names are sent, so the first test can expect the launcher icon. The data embeds
	 * the title, which gives each post's tap extra a distinct value.
	 */
	private Notification post(String title, String text) throws Exception {
		LocalNotificationManager.createNotification(context, "", "", title, text, "", "", "", "", "", "{\"t\":\"" + title + "\"}", 0);
		return shadowOf(nm).getNotification(LocalNotificationManager.ID_NOTIFICATION);
	}

	@Test
	public void postsOneThenStacksIntoAnInbox() throws Exception {
		Notification n = post("Title 1", "Text 1");
		assertEquals("Title 1", shadowOf(n).getContentTitle().toString());
		assertEquals("Text 1", shadowOf(n).getContentText().toString());
		// Compares against the resource id that the name ic_launcher resolves to in the app's own
		// package.
		assertEquals(context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName()), n.getSmallIcon().getResId());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("{\"t\":\"Title 1\"}", tap.getStringExtra("Notification_Data"));

		n = post("Title 2", "Text 2");
		// Still one notification: the second post replaced the first rather than adding one beside
		// it.
		assertEquals(1, shadowOf(nm).size());
		// The summary shows the title "Game" and a count of the texts. Its lines list the texts
		// oldest first, in the order NotificationDeleteReceiver stores them.
		assertEquals("Game", shadowOf(n).getContentTitle().toString());
		assertEquals("2 new notifications", shadowOf(n).getContentText().toString());
		assertEquals(Arrays.asList("Text 1", "Text 2"), Arrays.asList(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
	}

	@Test
	public void swipingAwayStartsANewStack() throws Exception {
		post("Title 1", "Text 1");
		Notification n = post("Title 2", "Text 2");
		// The delete intent reaches NotificationDeleteReceiver, which clears the stored texts, so
		// the third post stands alone with its own title.
		n.deleteIntent.send();
		ShadowLooper.idleMainLooper();
		assertEquals("Title 3", shadowOf(post("Title 3", "Text 3")).getContentTitle().toString());
	}

	@Test
	public void clearingTheDrawerStartsANewStack() throws Exception {
		post("Title 1", "Text 1");
		// Besides emptying the drawer, the stack must restart, which the next post's own title
		// shows.
		LocalNotificationManager.clearAllNotificationsFromDrawer(context);
		assertEquals(0, shadowOf(nm).size());
		assertEquals("Title 2", shadowOf(post("Title 2", "Text 2")).getContentTitle().toString());
	}

	@Test
	public void handsTheTappedDataToTheGameOnce() throws Exception {
		// The intent saved inside the pending intent is what a tap would deliver to the activity.
		Intent tap = shadowOf(post("Title 1", "Text 1").contentIntent).getSavedIntent();
		// A copy, as the system hands the activity; the pending intent's own one is updated in place.
		Activity game = Robolectric.buildActivity(UnityPlayerActivity.class, new Intent(tap)).create().get();
		assertEquals("{\"t\":\"Title 1\"}", LocalNotificationManager.getNotificationData(game));
		// The second read gives null, so the data is handed over only once per tap.
		assertNull(LocalNotificationManager.getNotificationData(game));
		// A new post resets the static flag, as a restart does; the tapped intent itself stays read.
		post("Title 2", "Text 2");
		assertNull(LocalNotificationManager.getNotificationData(game));

		tap = shadowOf(post("Title 2", "Text 2").contentIntent).getSavedIntent();
		// This flag marks a relaunch from the recent tasks list; data must not be replayed then.
		tap.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		game = Robolectric.buildActivity(UnityPlayerActivity.class, tap).create().get();
		assertNull(LocalNotificationManager.getNotificationData(game));
	}
}
