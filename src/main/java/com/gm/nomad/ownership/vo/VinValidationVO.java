/*
 * Carries one row that pairs a model with its brand and model year; the validation flag is stored
 * by the constructor, but only year, brand and model can be read back.
 */
package com.gm.nomad.ownership.vo;

/** VO which holds one row of the vValidate table: a model of a brand in a model year. */
public class VinValidationVO {

	/** Validation flag of the row. */
	private int validateF;

	/** Model year. */
	private String year;

	/** Brand. */
	private String brand;

	/** Model. */
	private String model;

	/** constructor with arguments */
	public VinValidationVO(int argValidateF, String argYear, String argBrand, String argModel) {
		validateF = argValidateF;
		year = argYear;
		brand = argBrand;
		model = argModel;
	}

	public String getYear() {
		return year;
	}

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

}
