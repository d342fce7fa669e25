/*
 * Formats dates with SimpleDateFormat under Constants.LOCALE. A new formatter is created on every
 * call, so no formatter instance is shared between callers or threads.
 */
package com.gm.nomad.ownership.util;

import com.gm.nomad.ownership.constants.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Date formatting helpers. */
public class DateUtils {

	/**
	 * Reads argDate with the source pattern and writes it with the target pattern, e.g.
	 * "2013-05-01" from "yyyy-MM-dd" to "MMMM d, yyyy" gives "May 1, 2013". A date that does not
	 * match the source pattern is returned unchanged.
	 */
	public static String strDdateForChkOffCanada(String argSrcFormat, String argTgtFormat, String argDate) {
		try {
			// parse may stop before the end of the text, so trailing characters after a matched
			// date are ignored, e.g. "2013-05-01x" still parses.
			Date date = new SimpleDateFormat(argSrcFormat, Constants.LOCALE).parse(argDate);
			return new SimpleDateFormat(argTgtFormat, Constants.LOCALE).format(date);
		} catch (ParseException e) {
			return argDate;
		}
	}

	/** The current date and time in the given pattern. */
	public static String now(String argPattern) {
		return new SimpleDateFormat(argPattern, Constants.LOCALE).format(new Date());
	}
}
