/*
 * Carries a label and prints messages to standard output, but reports itself disabled, so
 * SocketUtil's enabled check skips printing.
 */
package com.gm.gomobile.security.tls;

public class SimpleLogOptions implements LogOptions {
	private final String label;

	public SimpleLogOptions(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void log(String message) {
		System.out.println(message);
	}
}
