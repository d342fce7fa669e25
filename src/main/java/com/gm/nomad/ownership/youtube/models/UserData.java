/*
 * Data section of a user feed, with paging counts, an update string and videos, under Jackson root
 * name "data".
 */
package com.gm.nomad.ownership.youtube.models;

import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonRootName(value="data")
public class UserData {
	public int totalItems;
	public int startIndex;
	public String updated;
	public int itemsPerPage;
	public Video[] items;
}
