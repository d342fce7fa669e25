/*
 * Holds a video's content entries, binding the JSON keys "1", "5" and "6" to fields for both Gson
 * and Jackson.
 */
package com.gm.nomad.ownership.youtube.models;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;

public class Content {

    @SerializedName("1")
    @JsonProperty("1")
	public String _1;
	
    @SerializedName("5")
    @JsonProperty("5")
	public String _5;

    @SerializedName("6")
    @JsonProperty("6")
	public String _6;

}
