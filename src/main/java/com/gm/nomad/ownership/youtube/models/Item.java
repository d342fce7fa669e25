/*
 * One playlist entry: its position, author and the Video that Playlist.getVideos extracts.
 */
package com.gm.nomad.ownership.youtube.models;

public class Item {

	public String id;
	public Video video;
	public int position;
	public String author;
	
}
