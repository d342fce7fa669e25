/*
 * Top-level user feed response; unlike Playlist, its data already holds videos, so getVideos
 * returns that same array rather than a copy.
 */
package com.gm.nomad.ownership.youtube.models;

import com.gm.nomad.ownership.youtube.FeedResponse;

public class User implements FeedResponse {
	public String apiVersion;
	public Error error;
	public UserData data;
	
	public boolean hasError() {
		return error != null;
	}
	
	public Video[] getVideos() {
		return data.items;
	}
}
