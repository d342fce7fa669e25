/*
 * Holds the identification of one owner's guide with its subsections; every value is fixed by the
 * constructor and then only read, since there are no setters.
 */
package com.gm.nomad.ownership.vo;

import java.io.Serializable;
import java.util.List;

/** Vehicle owners guide: model year, make, model, versions and its subsection list. */
public class OwnerManualVO implements Serializable {

	/**
	 * A fixed serialization id lets an instance serialized earlier still be read after the class
	 * is recompiled, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 3164938817620461927L;

	/** Model year. */
	private String modelYear;

	/** Make. */
	private String make;

	/** Model. */
	private String model;

	/** Publication version. */
	private String pubVersion;

	/** Application version. */
	private String appVersion;

	/** Subsections of the guide. */
	private List<SubsectionVO> subsectionList;

	/** constructor with arguments */
	public OwnerManualVO(String argModelYear, String argMake, String argModel,
			String argPubVersion, String argAppVersion, List<SubsectionVO> argSubsectionList) {
		this.modelYear = argModelYear;
		this.make = argMake;
		this.model = argModel;
		this.pubVersion = argPubVersion;
		this.appVersion = argAppVersion;
		this.subsectionList = argSubsectionList;
	}

	public String getModelyear() {
		return modelYear;
	}

	public String getMake() {
		return make;
	}

	public String getModel() {
		return model;
	}

	public String getPubVersion() {
		return pubVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	/** gets the subsection list, the live list */
	public List<SubsectionVO> getsubsectionList() {
		// The list given to the constructor is returned as it is, so a change made through it is
		// seen by every holder of this object.
		return subsectionList;
	}

}
