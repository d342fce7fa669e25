/*
 * Holds a video's access settings, one string field per setting, with no logic of its own.
 */
package com.gm.nomad.ownership.youtube.models;

public class AccessControl {
	
	public String autoPlay;
	public String comment;
	public String commentVote;
	public String embed;
	public String list;
	public String rate;
	public String syndicate;
	public String videoRespond;
	
}
