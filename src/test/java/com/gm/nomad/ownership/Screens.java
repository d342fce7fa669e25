/*
 * Drives the app's activities under Robolectric the way a user moves through its screens, so tests
 * can check what each screen shows and starts. openFromMainMenu builds the main menu, taps an
 * entry and hands the started intent to next. next builds that screen and pushes its controller
 * onto a static stack, which controller and back read later. The stack is shared by every test in
 * the JVM and is emptied only by openFromMainMenu, so a walk through the screens has to begin
 * there. idle and awaitDialog let queued main-thread work and background requests finish before a
 * test checks the screen.
 */
package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Goes through the app as a user does: from the main menu to a screen, and on to the next. */
public final class Screens {

	/** The screens opened by {@link #next} since the main menu, the latest on top. */
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	private Screens() {
	}

	/** Builds the main menu, taps the entry with that label and builds the screen it starts. */
	public static <T extends Activity> T openFromMainMenu(int label, Class<T> screen) {
		// The list is static and outlives each test, so controllers from an earlier walk would
		// otherwise be matched by controller or brought forward by back.
		stack.clear();
		OwnershipMain main = Robolectric.buildActivity(OwnershipMain.class).setup().get();
		tapText(main.getWindow().getDecorView(), main.getString(label));
		return next(main, screen);
	}

	/** Builds the activity that {@code from} started last and keeps it on the stack of open screens. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Robolectric takes the intent off the started-activities queue, so a second call for the
		// same start finds nothing and fails the not-null check.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() takes the screen through create, start, resume and visible, so its views are
		// laid out when the caller gets it.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		stack.add(controller);
		return controller.get();
	}

	/** The controller of a screen opened by {@link #next}, to hand it a new intent as the system does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controller(T screen) {
		for (ActivityController<? extends Activity> opened : stack) {
			// The lookup compares identity, so only the instance returned by next matches, not
			// another instance of the same class.
			if (opened.get() == screen) {
				return (ActivityController<T>) opened;
			}
		}
		throw new AssertionError("not opened: " + screen);
	}

	/** The top screen has finished: the screens below come to the front in turn, as on a device, until one stays. */
	public static Activity back() {
		// The top screen must already be finishing, or this assertion fails. With a single entry,
		// the get below runs on index -1 and throws.
		assertTrue(stack.remove(stack.size() - 1).get().isFinishing());
		ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
		// Replays the callbacks an activity receives when it comes back to the front, so screens
		// that reload in onRestart or onResume do so here.
		below.pause().stop().restart().start().resume();
		idle();
		// If the screen below finished itself while resuming, the call recurses and pops that one
		// too, until a screen stays open.
		return below.get().isFinishing() ? back() : below.get();
	}

	/** Runs what the main thread has queued, and gives background work a moment. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that Thread.sleep cleared.
			Thread.currentThread().interrupt();
		}
	}

	/** Waits for the dialog with that message (requests run in the background). */
	public static AlertDialog awaitDialog(String message) {
		// Polls for up to 15 seconds. Each round runs idle, so the main looper is drained about
		// every 10 ms while background replies arrive.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message into "null", so a dialog without a message never
			// matches and never throws.
			if (dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()))) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog says " + message);
	}

	/** Taps the first shown view whose text is {@code text}. */
	public static void tapText(View root, String text) {
		View view = findText(root, text);
		assertNotNull("nothing shows " + text, view);
		view.performClick();
	}

	static View findText(View view, String text) {
		// contentEquals compares with any CharSequence, so styled or spanned text matches on its
		// characters alone. isShown also counts hidden ancestors, so text inside a hidden group is
		// skipped.
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// The search is depth-first in child order, so the first matching view in layout order
		// wins.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
