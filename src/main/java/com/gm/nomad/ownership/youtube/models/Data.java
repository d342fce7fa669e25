/*
 * Holds the data section of a playlist response: paging counts, descriptive fields, tags and the
 * item array that Playlist.getVideos reads.
 */
package com.gm.nomad.ownership.youtube.models;

public class Data {

	public String id;
	public String author;
	public Content content;
	public String description;
	public int itemsPerPage;
	public int startIndex;
	public int totalItems;
	public String title;
	public String[] tags;
	public Thumbnail thumbnail;
	public Item[] items;

}
