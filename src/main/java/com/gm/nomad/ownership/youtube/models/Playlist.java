/*
 * Top-level playlist response: hasError reports a non-null error, and the accessors read straight
 * from data, so they need data, and getVideos also its items, to be non-null.
 */
package com.gm.nomad.ownership.youtube.models;

import com.gm.nomad.ownership.youtube.FeedResponse;

public class Playlist implements FeedResponse {

	public String apiVersion;
	public Error error;
	public Data data;
	
	public boolean hasError() {
		return error != null;
	}
	
	/**
	 * Builds a new array in item order; an item with no video gives a null entry.
	 */
	public Video[] getVideos() {
		Video[] videos = new Video[data.items.length];
		for (int i = 0; i < data.items.length; i++) {
			videos[i] = data.items[i].video;
		}
		return videos;
	}
	
	public String getAuthor() {
		return data.author;
	}

	public String getTitle() {
		return data.title;
	}
	
}
