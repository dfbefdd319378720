/*
 * Shows a dialog that back presses and outside taps can't dismiss. Its single button opens a view
 * intent for the given URI string and then closes the dialog. All dialog work is posted to the
 * activity's UI thread, so callers may be on any thread.
 */
package com.obvorix.common.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class PopupManager {

    public static void ShowNonCancelllableUpgradeDialog(final Activity context, final String title, final String message, final String buttonText, final String appId){
        // Dialogs must be built and shown on the UI thread, so the whole build runs in this posted
        // Runnable.
        context.runOnUiThread(
                new Runnable() {
                    public void run() {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                        // Setting Dialog Message
                        alertDialogBuilder
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(buttonText,new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                    	// appId is used as the whole URI, so callers pass a
                                    	// complete URI string rather than a bare id.
                                    	Uri marketUri = Uri.parse(appId);
                						Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                						context.startActivity(marketIntent);
                                        // setCancelable(false) only blocks back and outside-touch
                                        // dismissal; closing from the button still works.
                                        dialog.cancel();
                                    }
                                })
                                .setTitle(title);

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // Showing Alert Message
                        alertDialog.show();
                    }
                });

    }
}
