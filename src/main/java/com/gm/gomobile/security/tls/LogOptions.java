/*
 * Logging hook for SocketUtil; EMPTY_OPTIONS is a disabled, label-less no-op that SocketUtil
 * substitutes when it is given null.
 */
package com.gm.gomobile.security.tls;

public interface LogOptions {
	LogOptions EMPTY_OPTIONS = new LogOptions() {
		@Override
		public void log(String message) {
		}
		
		@Override
		public String getLabel() {
			return "";
		}
		
		@Override
		public boolean isEnabled() {
			return false;
		}
	};

	void log(String message);

	String getLabel();

	boolean isEnabled();
}
