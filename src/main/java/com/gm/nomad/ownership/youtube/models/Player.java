/*
 * Holds player strings; the JSON key "default" maps to _default because default is a reserved word
 * in Java.
 */
package com.gm.nomad.ownership.youtube.models;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;

public class Player {

    @SerializedName("default")
    @JsonProperty("default")
	public String _default;
	public String mobile;
	
}
