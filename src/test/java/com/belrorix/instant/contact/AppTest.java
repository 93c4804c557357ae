/*
 * Base class for the Robolectric tests. Before each test it clears the store's recorded state and
 * the static purchased flag, starts the chart server, and routes AsyncTask work to a paused
 * executor, so background work runs only when settle is called. Screens created through start are
 * remembered and destroyed after the test if they are still alive. The remaining helpers write the
 * saved card, cut the network, and drive the import popup, the QR screen's menu and the purchase
 * flow.
 */
package com.belrorix.instant.contact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.android.vending.billing.StoreBillingService;
import com.fennonia.contactcard.R;
import com.google.chart.ChartServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Starts each test as a new start of the app's process, with the stand-ins from stubs/ in place. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected final Application app = RuntimeEnvironment.getApplication();
	private final PausedExecutorService background = new PausedExecutorService();
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void startProcess() throws Exception {
		// Both values are static, so they are cleared here before every test rather than carried
		// over from an earlier one.
		StoreBillingService.reset();
		SnapInstantContactActivity.IS_ITEM_PURCHASED = false;
		ChartServer.start();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void closeScreens() {
		for (ActivityController<? extends Activity> screen : screens) {
			// A screen the test already destroyed is skipped, so it is not destroyed a second
			// time.
			if (!screen.get().isDestroyed()) {
				screen.destroy();
			}
		}
	}

	protected <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		screens.add(controller);
		// setup takes the screen to resumed, and settle then finishes the work its creation queued
		// before the test inspects it.
		controller.setup();
		settle();
		return controller;
	}

	/** Waits for the background work, then runs what it posted to the main thread. */
	protected void settle() {
		// Background tasks run first and the main looper afterwards, so results they post to the
		// main thread are delivered. This is a single round, so work queued during that
		// main-thread pass waits for the next settle.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected SharedPreferences card() {
		return app.getSharedPreferences("SnapContact", Context.MODE_PRIVATE);
	}

	protected void saveCard(String fname, String lname, String phone, String email, String web, String address, String notes) {
		// commit writes synchronously, so a screen started right afterwards already sees these
		// values.
		card().edit().putString("fname", fname).putString("lname", lname).putString("phone", phone).putString("email", email)
				.putString("web", web).putString("address", address).putString("notes", notes).commit();
	}

	protected void disconnect() {
		// With a null active network, callers querying ConnectivityManager see the device as
		// offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	protected static String latestAlertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected static String field(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	/** Taps the first name, then the button of the import popup that shows. */
	protected void tapImportPopup(Activity firstScreen) {
		firstScreen.findViewById(R.id.et_fname).performClick();
		// Expects that the tap showed a popup; getLatestPopupWindow returns whichever popup was
		// shown last.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.dismiss).performClick();
	}

	/** Presses the menu key on the QR screen and returns the menu it shows. */
	protected Dialog openMenu(Activity qrScreen) {
		qrScreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		qrScreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// Returns the latest dialog, which is an older one if the key did not open a menu.
		return ShadowDialog.getLatestDialog();
	}

	/** Buys the paid item from the QR screen's menu with the store selling, and comes back from the checkout. */
	protected void buyFromMenu(ActivityController<QRImageDisplayActivity> qrScreen) {
		StoreBillingService.setSelling(true);
		openMenu(qrScreen.get()).findViewById(R.id.ll_save_gallery).performClick();
		// Pausing and resuming runs the screen's onPause and onResume, as a return from another
		// activity would.
		qrScreen.pause().resume();
	}
}
