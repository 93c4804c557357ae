/*
 * Checks the QR screen. The image is decoded back to text with ZXing to verify the MECARD content.
 * The tests also cover the detail views and the more/less toggle, the offline alert, the menu, and
 * the paid save and send actions, which write JPEG files and hand them on. ShadowMediaStoreFile is
 * installed as a shadow for every test in the class. The paid tests first buy the item through the
 * menu.
 */
package com.belrorix.instant.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonia.contactcard.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

@Config(shadows = ShadowMediaStoreFile.class)
public class QRImageDisplayActivityTest extends AppTest {

	private static String decode(ImageView image) throws Exception {
		// The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// Pixels are copied row by row with a stride equal to the width, the layout
		// RGBLuminanceSource expects.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// HybridBinarizer turns luminance into black and white. decode throws when no code is
		// found, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	private static String text(QRImageDisplayActivity screen, int id) {
		TextView view = screen.findViewById(id);
		// Returns null for a view that is not VISIBLE, so a hidden detail can be told apart from
		// an empty one.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private static void assertJpeg(File file) throws Exception {
		// Only the first two bytes are read; a JPEG file starts with the start-of-image marker FF
		// D8.
		byte[] start = new byte[2];
		try (InputStream in = new FileInputStream(file)) {
			assertEquals(2, in.read(start));
		}
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, start);
	}

	private ActivityController<QRImageDisplayActivity> paidQrScreen() {
		saveCard("Ann", "Lee", "555 1234", "", "", "", "");
		ActivityController<QRImageDisplayActivity> qrScreen = start(QRImageDisplayActivity.class, null);
		buyFromMenu(qrScreen);
		return qrScreen;
	}

	@Test
	public void aTypedCardShowsItsQrImageAndDetails() throws Exception {
		SnapInstantContactActivity firstScreen = start(SnapInstantContactActivity.class, null).get();
		int[] fields = {R.id.et_fname, R.id.et_lname, R.id.et_phone, R.id.et_email, R.id.et_web, R.id.et_address, R.id.et_notes};
		String[] card = {"Ann", "Lee", "555 1234", "ann@example.com", "www.example.com", "1 Main St", "met at the fair"};
		for (int i = 0; i < fields.length; i++) {
			((EditText) firstScreen.findViewById(fields[i])).setText(card[i]);
		}
		firstScreen.findViewById(R.id.btn_create).performClick();
		// The intent that btn_create started is passed to start, so the QR screen receives the
		// same extras the app sent.
		QRImageDisplayActivity screen = start(QRImageDisplayActivity.class, shadowOf(firstScreen).getNextStartedActivity()).get();

		// The fields appear in this order: N as last name then first name, SOUND, TEL and TEL-AV
		// (both holding the phone), EMAIL, NOTE, ADR and URL, each ending with ';'.
		assertEquals("MECARD:N:Lee,Ann;SOUND:;TEL:555 1234;TEL-AV:555 1234;EMAIL:ann@example.com;NOTE:met at the fair;"
				+ "ADR:1 Main St;URL:www.example.com;", decode(screen.findViewById(R.id.iv_qr)));
		assertEquals("Ann Lee", text(screen, R.id.tv_name));
		assertEquals("555 1234", text(screen, R.id.tv_phone));
		assertEquals("ann@example.com", text(screen, R.id.tv_email));
		assertEquals("www.example.com", text(screen, R.id.tv_web));
		// Address and notes stay hidden until More is tapped, so text returns null for them here.
		assertEquals(null, text(screen, R.id.tv_address));

		screen.findViewById(R.id.tv_MoreFields).performClick();
		assertEquals("1 Main St", text(screen, R.id.tv_address));
		assertEquals("met at the fair", text(screen, R.id.tv_notes));
		assertEquals("See less information", text(screen, R.id.tv_MoreFields));

		screen.findViewById(R.id.iv_num_1).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aLongCardIsEncodedWhole() throws Exception {
		// Builds 600 'x' characters by replacing the NULs of a fresh char array. The check shows
		// the whole note is encoded, not cut short.
		String notes = new String(new char[600]).replace('\0', 'x');
		saveCard("Ann", "Lee", "", "", "", "", notes);
		QRImageDisplayActivity screen = start(QRImageDisplayActivity.class, null).get();
		// Empty fields still appear, with nothing between their key and ';'.
		assertEquals("MECARD:N:Lee,Ann;SOUND:;TEL:;TEL-AV:;EMAIL:;NOTE:" + notes + ";ADR:;URL:;", decode(screen.findViewById(R.id.iv_qr)));
	}

	@Test
	public void withoutAConnectionItAlertsAndCloses() {
		saveCard("Ann", "Lee", "", "", "", "", "");
		disconnect();
		QRImageDisplayActivity screen = start(QRImageDisplayActivity.class, null).get();
		assertEquals(screen.getString(R.string.internet_erro), latestAlertMessage());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theMenuEditsTheCardOrCloses() {
		saveCard("Ann", "Lee", "", "", "", "", "");
		QRImageDisplayActivity screen = start(QRImageDisplayActivity.class, null).get();
		Dialog menu = openMenu(screen);
		// The close item only dismisses the menu, while the edit item below finishes the screen.
		menu.findViewById(R.id.ll_close_menu).performClick();
		assertFalse(menu.isShowing());
		assertFalse(screen.isFinishing());

		openMenu(screen).findViewById(R.id.ll_edit).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void paidSaveToGalleryWritesAJpegIntoPictures() throws Exception {
		ActivityController<QRImageDisplayActivity> qrScreen = paidQrScreen();
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		// mkdirs returning true shows the directory did not exist before, so any file found in it
		// comes from the save.
		assertTrue(pictures.mkdirs());

		openMenu(qrScreen.get()).findViewById(R.id.ll_save_gallery).performClick();
		File saved = null;
		for (File file : pictures.listFiles()) {
			// The name is the card's first and last name, then "_Contact_Details", eight digits,
			// an underscore, six digits and ".jpeg".
			if (file.getName().matches("Ann_Lee_Contact_Details\\d{8}_\\d{6}\\.jpeg")) {
				saved = file;
			}
		}
		assertJpeg(saved);
		// The toast text is the saved file's absolute path followed by "**".
		assertEquals(saved.getAbsolutePath() + "**", ShadowToast.getTextOfLatestToast());
		// The first insert the resolver recorded carries the saved file's name as its display
		// name.
		ContentValues inserted = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(saved.getName(), inserted.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The last broadcast asks the media scanner to scan the saved file's URI.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());
	}

	@Test
	public void paidSaveAndSendWaitForTheQrImage() {
		paidQrScreen();
		// This second screen is built without start, so settle never runs and its queued
		// background work stays pending. While that work waits, save and send must produce no file
		// and start nothing. The screen is not in the tracked list, so it is destroyed here.
		ActivityController<QRImageDisplayActivity> loading = Robolectric.buildActivity(QRImageDisplayActivity.class).setup();
		shadowOf(loading.get()).clearNextStartedActivities();
		Dialog menu = openMenu(loading.get());
		menu.findViewById(R.id.ll_save_gallery).performClick();
		menu.findViewById(R.id.ll_send_email).performClick();
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Snap instant contact/Ann_Lee_Contact_Details.jpeg").exists());
		assertNull(shadowOf(loading.get()).getNextStartedActivity());
		loading.destroy();
	}

	@Test
	public void paidSendByEmailOffersTheJpegToMailApps() throws Exception {
		ActivityController<QRImageDisplayActivity> qrScreen = paidQrScreen();
		shadowOf(qrScreen.get()).clearNextStartedActivities();

		openMenu(qrScreen.get()).findViewById(R.id.ll_send_email).performClick();
		// Sending writes a fixed name under "Snap instant contact" with no digits, unlike the
		// save.
		File file = new File(Environment.getExternalStorageDirectory(), "Snap instant contact/Ann_Lee_Contact_Details.jpeg");
		assertJpeg(file);
		Intent chooser = shadowOf(qrScreen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals("I have attached my contact details -Ann Lee", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is checked only by its prefix, which starts with a newline.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("\nscan the QR code(image) to add me to your contact list"));
		// The attached stream is the file URI of the JPEG written above.
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
