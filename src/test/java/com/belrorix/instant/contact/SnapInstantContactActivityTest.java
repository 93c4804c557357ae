/*
 * Robolectric tests of SnapInstantContactActivity's contact form. Each test starts the screen with
 * AppTest's start, types into EditTexts by id and clicks views. It then checks the next started
 * activity, the latest alert's message, what card() holds, or which rows are visible. Validation
 * is tested as a chain, and the back test steps through the import popup and the exit question.
 */
package com.belrorix.instant.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennonia.contactcard.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SnapInstantContactActivityTest extends AppTest {

	/**
	 * Each test assigns this with its start call; type and alertAfterCreate read it, so they must
	 * only run after that assignment.
	 */
	private SnapInstantContactActivity screen;

	private void type(int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/**
	 * Clicks the given view and returns latestAlertMessage's result; any view that runs the checks
	 * fits, for example btn_create or iv_num_2.
	 */
	private String alertAfterCreate(int createView) {
		screen.findViewById(createView).performClick();
		return latestAlertMessage();
	}

	@Test
	public void createSavesTheCardAndOpensTheQrScreen() {
		screen = start(SnapInstantContactActivity.class, null).get();
		type(R.id.et_fname, "Ann");
		type(R.id.et_lname, "Lee");
		type(R.id.et_phone, "555 1234");
		type(R.id.et_email, "ann@example.com");
		type(R.id.et_web, "www.example.com");
		// Address and notes sit in rows that start hidden, so this click shows them before they
		// are typed into.
		screen.findViewById(R.id.tv_MoreFields).performClick();
		type(R.id.et_address, "1 Main St");
		type(R.id.et_notes, "met at the fair");
		screen.findViewById(R.id.btn_create).performClick();

		assertEquals(QRImageDisplayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Ann", card().getString("fname", null));
		assertEquals("Lee", card().getString("lname", null));
		assertEquals("555 1234", card().getString("phone", null));
		assertEquals("ann@example.com", card().getString("email", null));
		assertEquals("www.example.com", card().getString("web", null));
		assertEquals("1 Main St", card().getString("address", null));
		assertEquals("met at the fair", card().getString("notes", null));
	}

	@Test
	public void createChecksTheCardAndTheConnection() {
		screen = start(SnapInstantContactActivity.class, null).get();
		// With every field empty, the first-name check is the one reported; each following step
		// corrects the last fault so that the next check's message appears.
		assertEquals("First Name is Mandatory Field.", alertAfterCreate(R.id.btn_create));
		type(R.id.et_fname, "Ann");
		type(R.id.et_email, "ann@example");
		// Clicking iv_num_2 also reaches the checks, and an email with nothing after "example" is
		// refused.
		assertEquals("Invalid email address", alertAfterCreate(R.id.iv_num_2));
		type(R.id.et_email, "ann@example.com");
		type(R.id.et_web, "not a url");
		assertEquals("Invalid URL", alertAfterCreate(R.id.btn_create));
		// An empty web field passes, so after disconnect only the connection check can fail.
		type(R.id.et_web, "");
		disconnect();
		assertEquals(screen.getString(R.string.internet_erro), alertAfterCreate(R.id.btn_create));

		// No failure along the chain started an activity or saved the first name.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(card().contains("fname"));
	}

	@Test
	public void moreFieldsTogglesAddressAndNotes() {
		screen = start(SnapInstantContactActivity.class, null).get();
		TextView toggle = screen.findViewById(R.id.tv_MoreFields);
		// Both rows begin GONE, and each click flips both rows and the toggle's label.
		assertEquals(View.GONE, screen.findViewById(R.id.relativeLayout7).getVisibility());

		toggle.performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeLayout7).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeLayout8).getVisibility());
		assertEquals("show less field's", toggle.getText().toString());

		toggle.performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.relativeLayout7).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.relativeLayout8).getVisibility());
		assertEquals("I need more field's", toggle.getText().toString());
	}

	@Test
	public void aSavedCardRefillsTheFieldsAndOpensTheQrScreenWhenConnected() {
		// The card is stored before start, so creation alone refills the fields and, while
		// connected, opens the QR screen.
		saveCard("Ann", "Lee", "555 1234", "ann@example.com", "www.example.com", "1 Main St", "met at the fair");
		screen = start(SnapInstantContactActivity.class, null).get();
		assertEquals(QRImageDisplayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Lee", field(screen, R.id.et_lname));
		assertEquals("1 Main St", field(screen, R.id.et_address));
		assertEquals("met at the fair", field(screen, R.id.et_notes));

		disconnect();
		// With the connection down, the same saved card gives the internet error alert and starts
		// no activity.
		screen = start(SnapInstantContactActivity.class, null).get();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(screen.getString(R.string.internet_erro), latestAlertMessage());
	}

	@Test
	public void backAsksBeforeExiting() {
		screen = start(SnapInstantContactActivity.class, null).get();
		// Clicking the first-name field opens the import popup, so the first back press has
		// something to close before any exit question.
		screen.findViewById(R.id.et_fname).performClick();
		screen.onBackPressed();
		assertFalse("the first back closes the import popup", shadowOf(app).getLatestPopupWindow().isShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		screen.onBackPressed();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.exit_app), shadowOf(question).getMessage().toString());
		// Answering no must leave the activity running.
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(screen.isFinishing());

		screen.onBackPressed();
		// Answering yes to the new question finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(screen.isFinishing());
	}
}
