/*
 * One video's metadata, plus getLength, which turns the duration in seconds into minutes and
 * seconds and caches that text on its first call.
 */
package com.gm.nomad.ownership.youtube.models;

public class Video {
	public AccessControl accessControl;
	public String aspectRatio;
	public String category;
	public int commentCount;
	public Content content;
	public String description;
	public int duration;
	public int favoriteCount;
	public String id;
	public String likeCount;
	public Player player;
	public double rating;
	public int ratingCount;
	public String[] tags;
	public Thumbnail thumbnail;
	public String title;
	public String updated;
	public String uploaded;
	public String uploader;
	public int viewCount;
	
	private String formattedDuration;
	public String getLength() {
		if (formattedDuration == null) {
			// For example, duration 135 gives "2 min, 15 sec"; once cached, later changes to
			// duration are not reflected.
			formattedDuration = String.format("%d min, %d sec", duration / 60, duration % 60);
		}
		return formattedDuration;
	}
}
