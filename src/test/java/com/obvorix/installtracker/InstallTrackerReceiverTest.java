/*
 * Sends the install referrer broadcast and checks what getReferrer returns. It expects JSON with
 * one key for each "&"-separated pair, split at its first "=", and the whole raw string under
 * "pid". A second broadcast that carries no referrer extra must leave the stored value unchanged.
 */
package com.obvorix.installtracker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackerReceiverTest {

	@Test
	public void recordsTheReferrerForTheGame() throws Exception {
		Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
		// The copy carries the extra and the original stays bare for the second send. The pair
		// "b=x=y" must keep "x=y" as its value.
		game.sendBroadcast(new Intent(referrer).putExtra("referrer", "a=1&b=x=y&c"));
		ShadowLooper.idleMainLooper();
		String stored = InstallTrackerReceiver.getReferrer(game);
		JSONObject json = new JSONObject(stored);
		assertEquals("1", json.getString("a"));
		assertEquals("x=y", json.getString("b"));
		assertEquals("a=1&b=x=y&c", json.getString("pid"));

		game.sendBroadcast(referrer);
		ShadowLooper.idleMainLooper();
		assertEquals(stored, InstallTrackerReceiver.getReferrer(game));
	}
}
