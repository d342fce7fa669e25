/*
 * Carries one service type as a primitive id, a locale and the description for that locale; the
 * constructor sets all three and nothing here reads them.
 */
package com.gm.nomad.ownership.vo;

/** VO which holds one service type read from the service_type table. */
public class ServiceTypeVO {

	/** Service type id. */
	private int id;

	/** Locale of the description. */
	private String locale;

	/** Description shown to the user. */
	private String desc;

	/** constructor with arguments */
	public ServiceTypeVO(int argId, String argLocale, String argDesc) {
		id = argId;
		locale = argLocale;
		desc = argDesc;
	}

}
