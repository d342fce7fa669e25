/*
 * Checked exception whose message is the Exception message. The title and the name of the raising
 * method are stored beside it at construction and have no setters, so they do not change
 * afterwards.
 */
package com.gm.nomad.ownership.exception;

/**
 * Raised when the profile input is incomplete or invalid. It carries the title and message to
 * show to the user and the method that raised it.
 */
public class CompleteProfileException extends Exception {

	private static final long serialVersionUID = 6702315863049158847L;

	/** Title shown to the user. */
	private String title;

	/** Method where the error was raised. */
	private String methodName;

	/** constructor with the title, the message and the method name */
	public CompleteProfileException(String argTitle, String argMessage, String argMethodName) {
		super(argMessage);
		title = argTitle;
		methodName = argMethodName;
	}

}
