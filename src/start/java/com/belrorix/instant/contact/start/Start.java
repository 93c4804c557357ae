/*
 * Drives the app from a plain main method. JUnit runs the single test, which boots the launcher
 * activity under Robolectric and then replays the steps from the steps system property one at a
 * time. Robolectric only records started intents, so the class keeps its own stack of activity
 * controllers, pushing screens when they start and popping them when they finish. After every
 * step, settle drains the main looper and the paused background executor until nothing changes.
 * Then print dumps the visible views of the screen in front and of any popup or dialog over it.
 * The JVM exit code tells whether the run failed.
 */
package com.belrorix.instant.contact.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.google.chart.ChartServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: runs the app in Robolectric from the manifest's launcher activity, with the stand-ins
 * from stubs/ in place (chart server, contacts provider, store), takes the user's steps and prints
 * what the screen shows after each. The host's part (starting the app's activities, finishing
 * them, keys) is done here as the phone would do it.
 *
 * Steps, in -Dsteps separated by ';': ID=TEXT types into a field, "click ID" taps a view (in the
 * dialog or popup in front first), "menu" and "back" press those keys, "yes"/"no" answer the
 * dialog in front.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Each failure's trace goes to stderr. The process exits with 1 if any failure occurred and 0
	 * otherwise, so a calling script can check the result.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The head of the deque is the screen in front: startedActivity pushes onto it and settle pops
	 * from it.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	/**
	 * AsyncTask work queued here runs only when settle calls runAll, so each step finishes its
	 * background work at a known point.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	/**
	 * Holds the last toast text that was printed, so the same toast is not printed again after
	 * every later step.
	 */
	private String lastToast;
	/**
	 * Robolectric only reports the latest popup, so popup() records which screen was in front when
	 * a given popup first appeared.
	 */
	private PopupWindow lastPopup;
	private Activity popupOwner;

	@Test
	public void run() throws Exception {
		// The chart server, the contacts provider and the executor override are all put in place
		// before the first activity starts, so its creation already uses them.
		ChartServer.start();
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ShadowPausedAsyncTask.overrideExecutor(background);
		Application app = RuntimeEnvironment.getApplication();
		startedActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		print();
		// An empty property yields one empty step, which the trim check skips. Once the app has
		// exited and the stack is empty, the remaining steps are skipped without output.
		for (String step : System.getProperty("steps", "").split(";")) {
			if (!step.trim().isEmpty() && !stack.isEmpty()) {
				System.out.println("\n> " + step.trim());
				take(step.trim());
				settle();
				print();
			}
		}
	}

	private Activity top() {
		// Throws NullPointerException on an empty stack, because peek returns null there; callers
		// check isEmpty first.
		return stack.peek().get();
	}

	/**
	 * Interprets one step. For ID=TEXT the split happens at the first '=', and the text after it
	 * is typed untrimmed, so "et_notes=a=b" types "a=b". An unrecognised step throws, which fails
	 * the whole run.
	 */
	private void take(String step) {
		// The dialog is looked up before acting, so keys and answers go to the dialog in front, as
		// a real window would route them.
		Dialog dialog = dialog();
		if (step.equals("menu") || step.equals("back")) {
			// With a dialog in front, menu and back are sent to it as a down and up pair. Without
			// one, back calls onBackPressed directly and menu is dispatched to the activity.
			int key = step.equals("menu") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK;
			if (dialog != null) {
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			} else if (key == KeyEvent.KEYCODE_BACK) {
				top().onBackPressed();
			} else {
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			}
		} else if (step.equals("yes") || step.equals("no")) {
			// Only an AlertDialog has positive and negative buttons, so "yes" with a plain Dialog,
			// or with nothing in front, throws.
			if (!(dialog instanceof AlertDialog)) {
				throw new IllegalArgumentException("no question in front");
			}
			((AlertDialog) dialog).getButton(step.equals("yes")
					? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		} else if (step.startsWith("click ")) {
			// "click " is six characters long, so the trimmed remainder is the view's id name.
			find(step.substring(6).trim()).performClick();
		} else if (step.contains("=")) {
			((EditText) find(step.substring(0, step.indexOf('=')).trim())).setText(step.substring(step.indexOf('=') + 1));
		} else {
			throw new IllegalArgumentException("unknown step: " + step);
		}
	}

	/** The view with that id in the dialog or popup in front, else on the screen. */
	private View find(String name) {
		// The id is resolved by name against the screen's package; an unknown name that matches
		// nothing ends in the exception below.
		int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
		Dialog dialog = dialog();
		PopupWindow popup = popup();
		View view = null;
		// Lookup order is dialog, then popup, then screen, so when the dialog and the screen both
		// have a view with the same id, the dialog's view is used.
		if (dialog != null) {
			view = dialog.getWindow().getDecorView().findViewById(id);
		}
		if (view == null && popup != null) {
			view = popup.getContentView().findViewById(id);
		}
		if (view == null) {
			view = top().findViewById(id);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + name + " in front");
		}
		return view;
	}

	/** The dialog showing over the screen in front, if any. */
	private Dialog dialog() {
		// Robolectric keeps only the latest dialog, and one that has been dismissed counts as no
		// dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		android.content.Context owner = dialog.getContext();
		// A dialog's context may wrap the activity. Unwrapping base contexts finds the owner, so a
		// dialog left behind by a covered screen is ignored.
		while (owner != top() && owner instanceof ContextWrapper) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		return owner == top() ? dialog : null;
	}

	/** The popup showing over the screen in front, if any: it belongs to the screen that was in front when it came up. */
	private PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A popup seen for the first time is credited to the screen in front now. Because print
		// calls this after every step, a new popup is claimed by the screen it appeared over.
		if (popup != lastPopup) {
			lastPopup = popup;
			popupOwner = top();
		}
		return popup != null && popup.isShowing() && popupOwner == top() ? popup : null;
	}

	/** Runs what the app left to do, starts or closes screens as the phone would. */
	private void settle() {
		// Each pass idles the main looper, runs the queued background tasks, and idles again so
		// their posted results are delivered. It then handles at most one started activity or one
		// finishing screen. Passes repeat until one pass ran no task and neither started nor
		// closed a screen.
		Application app = RuntimeEnvironment.getApplication();
		boolean moved = true;
		while (moved) {
			shadowOf(Looper.getMainLooper()).idle();
			moved = background.runAll() > 0;
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity consumes the intent, so each start is handled exactly once.
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				startedActivity(started);
				moved = true;
			} else if (!stack.isEmpty() && top().isFinishing()) {
				// The finished screen is torn down first, and the screen under it is then
				// restarted, started and resumed, in the order a phone would use.
				stack.pop().pause().stop().destroy();
				System.out.println("[closed]");
				if (!stack.isEmpty()) {
					stack.peek().restart().start().resume();
				}
				moved = true;
			}
		}
		// Only the latest toast can be read, so when a step shows two toasts only the second is
		// printed. A text equal to the one printed last is not printed again.
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			System.out.println("[toast] " + toast);
			lastToast = toast;
		}
	}

	/**
	 * Intents naming a component in the app's own package become a new controller on the stack,
	 * after the current top is paused and stopped; setup then takes the new screen to resumed.
	 * Intents with no component, or with another package's component, are only printed.
	 */
	@SuppressWarnings("unchecked")
	private void startedActivity(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
			if (!stack.isEmpty()) {
				stack.peek().pause().stop();
			}
			try {
				Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				stack.push(Robolectric.buildActivity(screen, intent).setup());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		} else {
			System.out.println("[started outside the app] " + describe(intent));
		}
	}

	/**
	 * Writes the action, then the type and data when they are set, then each extra on its own
	 * indented line. A nested Intent, such as a chooser's target, is described recursively, and
	 * line breaks in other values become " | ".
	 */
	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getType() != null) {
			text.append(" type=").append(intent.getType());
		}
		if (intent.getData() != null) {
			text.append(" data=").append(intent.getData());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				text.append("\n    ").append(key).append(": ")
						.append(value instanceof Intent ? describe((Intent) value) : String.valueOf(value).trim().replace("\n", " | "));
			}
		}
		return text.toString();
	}

	private void print() {
		if (stack.isEmpty()) {
			System.out.println("== the app has exited");
			return;
		}
		System.out.println("== " + top().getClass().getSimpleName());
		// The screen is printed first, then the popup, then the dialog, with the last two indented
		// one level further.
		print(top().getWindow().getDecorView(), "  ");
		PopupWindow popup = popup();
		if (popup != null) {
			System.out.println("  -- popup");
			print(popup.getContentView(), "    ");
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			System.out.println("  -- dialog");
			print(dialog.getWindow().getDecorView(), "    ");
		}
	}

	private void print(View view, String indent) {
		// Views that are not visible are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only positive ids whose top byte is 0x7f get an entry name. For example, 0x7f0a0012 >>>
		// 24 is 0x7f, so it is named, while 0x01020002 >>> 24 is 0x01, so it prints without a
		// name.
		String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
		String what = null;
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			// A non-empty field prints its text in brackets; an empty field prints its hint
			// followed by "...".
			what = field.getText().length() > 0 ? "[" + field.getText() + "]" : "[" + field.getHint() + "...]";
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			what = ((TextView) view).getText().toString();
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			what = "(image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
					+ ((ImageView) view).getDrawable().getIntrinsicHeight() + ")";
		} else if (view.getClass().getSimpleName().equals("AdView")) {
			what = "(ad)";
		}
		if (what != null) {
			System.out.println(indent + (name != null ? name + ": " : "") + what);
		}
		// Children print at the same indent, so the view tree comes out flattened.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
