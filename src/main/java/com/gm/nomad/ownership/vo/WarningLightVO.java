/*
 * Describes a warning light by its position, servinfo id, url and a list of image file names. The
 * list starts empty, so addImageFile works before any setter is called.
 */
package com.gm.nomad.ownership.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * vo class for warning lights
 */
public class WarningLightVO {

	float position;
	String servinfoID;
	String url;
	List<String> lstImageFile = new ArrayList<String>();

	public float getPosition() {
		return position;
	}

	public void setPosition(float argPosition) {
		this.position = argPosition;
	}

	public String getServinfoID() {
		return servinfoID;
	}

	public void setServinfoID(String argServinfoID) {
		this.servinfoID = argServinfoID;
	}

	public List<String> getLstImageFile() {
		return lstImageFile;
	}

	/**
	 * Swaps in the given list reference. Later addImageFile calls append to that list, and passing
	 * null makes them throw.
	 */
	public void setLstImageFile(List<String> argLstImageFile) {
		this.lstImageFile = argLstImageFile;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String argUrl) {
		this.url = argUrl;
	}

	/***
	 * addImageFile.
	 * 
	 * @param argImageFile
	 *            argument image file
	 */
	public void addImageFile(String argImageFile) {
		lstImageFile.add(argImageFile);
	}
}
