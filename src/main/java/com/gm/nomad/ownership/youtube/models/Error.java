/*
 * Holds an error code and message; Playlist and User treat any non-null Error as failure.
 */
package com.gm.nomad.ownership.youtube.models;

public class Error {

	public int code;
	public String message;
	
}
