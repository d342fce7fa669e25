package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Goes through the app as a user does: from the main menu to a screen, and on to the next. */
public final class Screens {

	private Screens() {
	}

	/** Builds the main menu, taps the entry with that label and builds the screen it starts. */
	public static <T extends Activity> T openFromMainMenu(int label, Class<T> screen) {
		OwnershipMain main = Robolectric.buildActivity(OwnershipMain.class).setup().get();
		tapText(main.getWindow().getDecorView(), main.getString(label));
		return next(main, screen);
	}

	/** Builds the activity that {@code from} started last. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps the first shown view whose text is {@code text}. */
	public static void tapText(View root, String text) {
		View view = findText(root, text);
		assertNotNull("nothing shows " + text, view);
		view.performClick();
	}

	static View findText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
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
