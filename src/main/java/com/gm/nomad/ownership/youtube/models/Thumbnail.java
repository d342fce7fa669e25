/*
 * Holds the two thumbnail strings that a playlist's data or a video carries.
 */
package com.gm.nomad.ownership.youtube.models;

public class Thumbnail {
	
	public String hqDefault;
	public String sqDefault;

}
