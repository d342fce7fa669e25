/*
 * Holds one vehicle profile as plain fields with getters and setters, so Gson can write and read a
 * list of them by field name. Renaming a field changes its JSON key and loses that value in
 * profiles already stored.
 */
package com.gm.nomad.ownership.vo;

import java.io.Serializable;

/**
 * VO which holds one vehicle profile. The list of profiles is stored as JSON (Gson) in the
 * vehicle preferences, so the field names are the JSON keys the readers use.
 */
public class VehProfileVO implements Serializable {

	/**
	 * Fixed id for Java serialization only; Gson skips static fields, so it never appears in the
	 * stored JSON.
	 */
	private static final long serialVersionUID = -2741870912345876512L;

	/** Nickname the user gave the vehicle. */
	private String nickName;

	/** Description, model and year. */
	private String desc;

	/** Make. */
	private String make;

	/** Model. */
	private String model;

	/** Model year. */
	private String year;

	/** Engine type. */
	private String engineType;

	/** VIN. */
	private String vin;

	/** Registration number. No screen sets it; it is kept as "" so the stored JSON always has the key. */
	private String registrationNum = "";

	/** Flag for the default vehicle. */
	private boolean defaultVehicle;

	/** Flag for a validated VIN. */
	private boolean vinValidated;

	/** constructor */
	public VehProfileVO() {

	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String argNickName) {
		this.nickName = argNickName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String argDesc) {
		this.desc = argDesc;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String argMake) {
		this.make = argMake;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String argModel) {
		this.model = argModel;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String argYear) {
		this.year = argYear;
	}

	public String getEngineType() {
		return engineType;
	}

	public void setEngineType(String argEngineType) {
		this.engineType = argEngineType;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String argVin) {
		this.vin = argVin;
	}

	/**
	 * A profile whose stored JSON lacks this key reads back as false, because Gson builds the
	 * object with the no-argument constructor and leaves missing fields at their initial values;
	 * the same keeps registrationNum at "".
	 */
	public boolean isDefaultVehicle() {
		return defaultVehicle;
	}

	/**
	 * The setter's name differs from the field, which does not matter to Gson because it reads and
	 * writes fields directly, not through accessors.
	 */
	public void setIsDefaultVehicle(boolean argDefaultVehicle) {
		this.defaultVehicle = argDefaultVehicle;
	}

	public boolean isVinValidated() {
		return vinValidated;
	}

	public void setVinValidated(boolean argVinValidated) {
		this.vinValidated = argVinValidated;
	}

}
