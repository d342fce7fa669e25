/*
 * Checked exception for service failures. The description becomes the Exception message. The code
 * can be replaced later through set_code, and the user title and message are filled in afterwards
 * by setters, since no constructor takes them.
 */
package com.gm.nomad.ownership.exception;

/**
 * Error raised by the restful service helpers. It carries the service error code and the title
 * and message to show to the user.
 */
public class RestfulServiceException extends Exception {

	private static final long serialVersionUID = -5310587604622718310L;

	/** Method where the error was raised. */
	private String _method;

	/** Service error code. */
	private String _code;

	/** Title shown to the user. */
	private String _userTitle;

	/** Message shown to the user. */
	private String _userMessage;

	/** constructor */
	public RestfulServiceException() {
		// This form leaves the message and all fields null.
		super();
	}

	/** constructor with the method name, the error code and its description */
	public RestfulServiceException(String argMethod, String argCode, String argDesc) {
		super(argDesc);
		_method = argMethod;
		_code = argCode;
	}

	public String get_code() {
		return _code;
	}

	/**
	 * Overwrites the code given at construction.
	 */
	public void set_code(String argCode) {
		_code = argCode;
	}

	public void set_userTitle(String argUserTitle) {
		_userTitle = argUserTitle;
	}

	public void set_userMessage(String argUserMessage) {
		_userMessage = argUserMessage;
	}

}
