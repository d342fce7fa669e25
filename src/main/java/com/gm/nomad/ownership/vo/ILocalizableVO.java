/*
 * Declares getter and setter pairs for latitude, longitude, distance and distance unit. All four
 * are typed as String, so each implementer decides how to format and parse them.
 */
package com.gm.nomad.ownership.vo;

/** Interface for location based value objects. */
public interface ILocalizableVO {
	public String getLatitude();

	public void setLatitude(String argLatitude);

	public String getLongitude();

	public void setLongitude(String argLongitude);

	public String getDistance();

	public void setDistance(String argDistance);

	public String getDistanceUnitOfMeasure();

	public void setDistanceUnitOfMeasure(String argDistanceUnitOfMeasure);
}
