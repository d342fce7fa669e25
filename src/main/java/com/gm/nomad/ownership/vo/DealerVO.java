/*
 * Mutable bean for one dealer, filled field by field through setters after the no-arg constructor.
 * Every value except the two flags is a String, including distance and coordinates, so any numeric
 * use needs parsing. Serializable lets it travel in an Intent. Gson reads and writes the private
 * fields directly by name, so renaming a field changes the stored JSON.
 */
package com.gm.nomad.ownership.vo;

import java.io.Serializable;

/**
 * VO which holds one dealer. It travels as an intent extra and is stored as JSON (Gson) in the
 * dealer preferences, so the field names are the JSON keys the readers use.
 */
public class DealerVO implements ILocalizableVO, Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 4265820197631154401L;

	/** Distance from the search point, as sent by the service. */
	private String distance;

	/** Unit of the distance. */
	private String distanceUnitOfMeasure;

	/** Dealer name. */
	private String dealerName;

	/** Dealer id (BAC code). */
	private String dealerId;

	/** Address line 1. */
	private String addressLine1;

	/** Address line 2. */
	private String addressLine2;

	/** City. */
	private String city;

	/** City region. */
	private String cityRegion;

	/** Postal code. */
	private String postalCode;

	/** Region (state) code. */
	private String regionCode;

	/** Country. */
	private String country;

	/** Latitude in degrees. */
	private String latitude;

	/** Longitude in degrees. */
	private String longitude;

	/** Phone number. */
	private String phoneNumber;

	/** Fax number. */
	private String faxNumber;

	/** E-mail address. */
	private String eMail;

	/** Flag for the user's preferred dealer. */
	private boolean defaultDealer;

	/** Flag for a certified dealer. */
	private boolean certified;

	/** constructor */
	public DealerVO() {

	}

	/**
	 * Kept as text exactly as received, with no unit conversion here.
	 */
	public String getDistance() {
		return distance;
	}

	public void setDistance(String argDistance) {
		this.distance = argDistance;
	}

	public String getDistanceUnitOfMeasure() {
		return distanceUnitOfMeasure;
	}

	public void setDistanceUnitOfMeasure(String argDistanceUnitOfMeasure) {
		this.distanceUnitOfMeasure = argDistanceUnitOfMeasure;
	}

	public String getDealerName() {
		return dealerName;
	}

	public void setDealerName(String argDealerName) {
		this.dealerName = argDealerName;
	}

	public String getDealerId() {
		return dealerId;
	}

	public void setDealerId(String argDealerId) {
		this.dealerId = argDealerId;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String argAddressLine1) {
		this.addressLine1 = argAddressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String argAddressLine2) {
		this.addressLine2 = argAddressLine2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String argCity) {
		this.city = argCity;
	}

	public String getCityRegion() {
		return cityRegion;
	}

	public void setCityRegion(String argCityRegion) {
		this.cityRegion = argCityRegion;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String argPostalCode) {
		this.postalCode = argPostalCode;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String argRegionCode) {
		this.regionCode = argRegionCode;
	}

	/**
	 * Country has a setter but no getter here; Gson still writes and restores it, since it works
	 * on fields.
	 */
	public void setCountry(String argCountry) {
		this.country = argCountry;
	}

	/**
	 * Returned as stored; converting it to a number is left to the caller.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String argLatitude) {
		this.latitude = argLatitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String argLongitude) {
		this.longitude = argLongitude;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String argPhoneNumber) {
		this.phoneNumber = argPhoneNumber;
	}

	/**
	 * Fax has a setter only; it is still serialized along with the other fields.
	 */
	public void setFaxNumber(String argFaxNumber) {
		this.faxNumber = argFaxNumber;
	}

	/**
	 * The JSON key is the field name eMail, not the accessor name.
	 */
	public String geteMail() {
		return eMail;
	}

	public void seteMail(String argEMail) {
		this.eMail = argEMail;
	}

	/**
	 * A boolean field defaults to false, so a dealer read from JSON without this key is not the
	 * preferred one.
	 */
	public boolean isDefaultDealer() {
		return defaultDealer;
	}

	public void setDefaultDealer(boolean argDefaultDealer) {
		this.defaultDealer = argDefaultDealer;
	}

	/**
	 * Like defaultDealer, certified is false unless it is set.
	 */
	public void setCertified(boolean argCertified) {
		this.certified = argCertified;
	}

}
