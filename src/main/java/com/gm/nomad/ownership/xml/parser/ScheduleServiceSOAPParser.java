package com.gm.nomad.ownership.xml.parser;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class to parse Schedule Service xml response .
 */
public class ScheduleServiceSOAPParser extends XMLParser {

	/** Tag used for logging. */
	private static final String TAG = ScheduleServiceSOAPParser.class
			.getSimpleName();

	/** ScheduleService parent node. */
	static final String PARENT_NODE = "SendMessageResult";

	/** ScheduleService result node. */
	static final String KEY_RESULT = "Result";

	/** ScheduleService message node. */
	static final String KEY_MESSAGE = "Message";

	/** errorMessage node. */
	static final String ERROR_MESSAGE_KEY = "ErrorMessage";

	/** errorMessage name node. */
	static final String ERROR_MESSAGE_NAME = "Name";

	/** errorMessage description node. */
	static final String ERROR_MESSAGE_DESCRIPTION = "Description";

	/** Schedule Service result value. */
	private String result = "";

	/** Schedule Service message value. */
	private String message = "";

	/** Error name value. */
	private String errorName = "";

	/** Error description value. */
	private String errorDescription = "";

	@Override
	protected Object getData() {
		// Only a case-insensitive "True" yields "success". "False", an empty result, or no result
		// node all yield "failure".
		String returnValue = "failure";

		if (result.equalsIgnoreCase("True")) {
			returnValue = "success";
		} else if (result.equalsIgnoreCase("False")) {
			returnValue = "failure";
		} else {
			returnValue = "failure";
		}
		return returnValue;
	}

	@Override
	protected void parseDocument(Document doc) {
		NodeList nResult = doc.getElementsByTagName(PARENT_NODE);
		// If several result nodes exist, the values from the last one are kept.
		for (int i = 0; i < nResult.getLength(); i++) {
			Element element = (Element) nResult.item(i);
			result = getValue(element, KEY_RESULT);
			message = getValue(element, KEY_MESSAGE);
			Log.d(TAG, message);
		}

		// Error details are read only when the result is "False", ignoring case. With several
		// error nodes, the last one wins.
		if (result.equalsIgnoreCase("False")) {
			nResult = doc.getElementsByTagName(ERROR_MESSAGE_KEY);
			for (int i = 0; i < nResult.getLength(); i++) {
				Element element = (Element) nResult.item(i);
				errorName = getValue(element, ERROR_MESSAGE_NAME);
				errorDescription = getValue(element, ERROR_MESSAGE_DESCRIPTION);
				Log.d(TAG, errorName);
				Log.d(TAG, errorDescription);
			}
		}

	}

}
