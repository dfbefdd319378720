/*
 * Checks under Robolectric that ShowNonCancelllableUpgradeDialog shows a dialog with the given
 * title and message that cannot be cancelled. It also checks that pressing the dialog's positive
 * button starts a view activity for the given store URI. The test builds a game activity, shows
 * the dialog, drains the main looper, presses the button and reads the intent the shadow recorded.
 */
package com.obvorix.common.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

	@Test
	public void showsAnUpgradeDialogThatOnlyItsButtonCloses() {
		Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		PopupManager.ShowNonCancelllableUpgradeDialog(game, "New version", "Please upgrade", "Upgrade", "market://details?id=game");
		// Runs everything queued on the main thread so that work posted there has taken effect
		// before the latest dialog is read.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A dialog that is not cancelable ignores back presses and taps outside it, so only its
		// button closes it.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("New version", shadowOf(dialog).getTitle().toString());
		assertEquals("Please upgrade", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Returns the next intent this activity started and consumes it.
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=game", market.getDataString());
	}
}
