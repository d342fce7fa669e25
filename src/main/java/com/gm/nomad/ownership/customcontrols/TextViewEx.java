/*
 * TextView subclass with only the code constructor, so it cannot be inflated from layout XML.
 */
package com.gm.nomad.ownership.customcontrols;

import android.content.Context;
import android.widget.TextView;

/** TextView of the vehicle profile rows, built in code. */
public class TextViewEx extends TextView {

	public TextViewEx(Context argContext) {
		super(argContext);
	}
}
