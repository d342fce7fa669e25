/*
 * Hides the soft keyboard from the given field's window; HIDE_NOT_ALWAYS leaves it open if it was
 * shown with a forced request.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {
	
	public static void hideKeyboard(Context context,EditText editText){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
}
