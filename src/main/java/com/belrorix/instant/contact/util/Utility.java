/*
 * Builds the two stock alert dialogs the screens use: an exit confirmation that finishes the given
 * activity, and a notice that billing is unsupported, which is built but left unshown.
 */
package com.belrorix.instant.contact.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.fennonia.contactcard.R;

public class Utility {

	/**
	 * Asks whether to exit and finishes the activity on yes; no leaves it open.
	 */
	public static void exitApp(final Activity activity) {
		// The dialog is shown at once rather than returned, so the caller has no handle to dismiss
		// it. The listener captures the final activity parameter.
		new AlertDialog.Builder(activity)
			.setMessage(R.string.exit_app)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.setNegativeButton("No", null)
			.show();
	}

	/**
	 * The dialog both screens show when the store can't sell in-app items.
	 */
	public static Dialog createBillingNotSupportedDialog(Activity activity) {
		// The dialog is returned without being shown, so the caller decides when to show it. The
		// OK button has a null listener, so tapping it only closes the dialog.
		return new AlertDialog.Builder(activity)
			.setTitle(R.string.billing_not_supported_title)
			.setMessage(R.string.billing_not_supported_message)
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
