/*
 * Checks the paid extras end to end against the store's recorded behavior. Without a purchase,
 * each extra starts one checkout and stays locked. A purchase unlocks the extras and hides the
 * ads, and a refund locks them again at the next start. A store without billing shows the dialog
 * and starts nothing. Results are read from started intents, the Snap log tag, FileRW's file and
 * view visibility.
 */
package com.belrorix.instant.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.StoreBillingService;
import com.belrorix.instant.contact.util.CatalogEntry;
import com.fennonia.contactcard.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class BillingTest extends AppTest {

	/**
	 * The first catalog entry is the item every checkout intent must name.
	 */
	private static final String SKU = CatalogEntry.CATALOG[0].sku;

	private void assertCheckoutStarted(Activity screen) {
		// getNextStartedActivity consumes intents, so a null from the second call shows the tap
		// started exactly one checkout.
		Intent checkout = shadowOf(screen).getNextStartedActivity();
		assertEquals(StoreBillingService.CHECKOUT, checkout.getAction());
		assertEquals(SKU, checkout.getStringExtra("ITEM_ID"));
		assertNull("the checkout starts once", shadowOf(screen).getNextStartedActivity());
	}

	private boolean answerRelayed(String answer) {
		// The relayed answer is detected only through the log line an observer writes, so the
		// expected message must match the logged text character for character.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Snap")) {
			if (item.msg.equals("onRequestPurchaseResponse itemId: " + SKU + " : Responce :" + answer)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void unpaidExtrasStartTheCheckoutAndStayLocked() {
		SnapInstantContactActivity firstScreen = start(SnapInstantContactActivity.class, null).get();
		saveCard("Ann", "Lee", "", "", "", "", "");
		QRImageDisplayActivity qrScreen = start(QRImageDisplayActivity.class, null).get();

		// Each tap is checked before the next one, because assertCheckoutStarted drains the
		// started intents.
		openMenu(qrScreen).findViewById(R.id.ll_save_gallery).performClick();
		assertCheckoutStarted(qrScreen);
		openMenu(qrScreen).findViewById(R.id.ll_send_email).performClick();
		assertCheckoutStarted(qrScreen);
		tapImportPopup(firstScreen);
		assertCheckoutStarted(firstScreen);

		// With the store not selling, the relayed answer is RESULT_USER_CANCELED, the file stays
		// empty, and both ad views stay visible.
		assertTrue(answerRelayed("RESULT_USER_CANCELED"));
		assertEquals("", FileRW.readFile());
		assertEquals(View.VISIBLE, qrScreen.findViewById(R.id.add).getVisibility());
		assertEquals(View.VISIBLE, firstScreen.findViewById(R.id.ad).getVisibility());
	}

	@Test
	public void aPurchaseUnlocksThePaidExtras() {
		SnapInstantContactActivity firstScreen = start(SnapInstantContactActivity.class, null).get();
		saveCard("Ann", "Lee", "", "", "", "", "");
		ActivityController<QRImageDisplayActivity> qrScreen = start(QRImageDisplayActivity.class, null);

		buyFromMenu(qrScreen);
		assertTrue(answerRelayed("RESULT_OK"));
		// After the purchase the file holds "purchased", and the ad views on both screens are
		// GONE.
		assertEquals("purchased", FileRW.readFile());
		assertEquals(View.GONE, qrScreen.get().findViewById(R.id.add).getVisibility());
		assertEquals(View.GONE, firstScreen.findViewById(R.id.ad).getVisibility());

		// Clears intents from earlier steps, so the next assertion sees only what the import tap
		// started.
		shadowOf(firstScreen).clearNextStartedActivities();
		tapImportPopup(firstScreen);
		// Once the item is paid for, the popup's button starts the contact picker for a result
		// instead of a checkout.
		assertEquals(Intent.ACTION_PICK, shadowOf(firstScreen).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void aRefundReportedAtTheNextStartLocksThemAgain() {
		// Here the purchase is made straight from the first screen's popup, with no QR screen
		// involved.
		StoreBillingService.setSelling(true);
		tapImportPopup(start(SnapInstantContactActivity.class, null).get());
		assertEquals("purchased", FileRW.readFile());

		// The refund becomes visible only to the screen started next, which clears the file and
		// shows the ad again.
		StoreBillingService.refund(SKU);
		SnapInstantContactActivity nextStart = start(SnapInstantContactActivity.class, null).get();
		assertEquals("", FileRW.readFile());
		assertEquals(View.VISIBLE, nextStart.findViewById(R.id.ad).getVisibility());
	}

	@Test
	public void unsupportedBillingShowsTheDialogAndSellsNothing() {
		// Billing is marked unsupported before the screen starts, so the dialog comes up during
		// start.
		StoreBillingService.setBillingSupported(false);
		SnapInstantContactActivity firstScreen = start(SnapInstantContactActivity.class, null).get();
		assertEquals(firstScreen.getString(R.string.billing_not_supported_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		tapImportPopup(firstScreen);
		// The popup still requests a purchase. The store answers RESULT_BILLING_UNAVAILABLE, and
		// no checkout intent is started.
		assertTrue(answerRelayed("RESULT_BILLING_UNAVAILABLE"));
		assertNull(shadowOf(firstScreen).getNextStartedActivity());
	}
}
