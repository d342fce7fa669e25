/*
 * Holder set once in the constructor and given no setters, so a row's id, locale and description
 * never change after it is built.
 */
package com.gm.nomad.ownership.vo;

/** VO which holds one contact method (by e-mail, by phone...) read from the cont_method table. */
public class ContMethodVO {

	/** Contact method id. */
	private Integer id;

	/** Locale of the description. */
	private String locale;

	/** Description shown to the user. */
	private String desc;

	/** constructor with arguments */
	public ContMethodVO(Integer argId, String argLocale, String argDesc) {
		id = argId;
		locale = argLocale;
		desc = argDesc;
	}

	public Integer getId() {
		return id;
	}

	public String getDesc() {
		return desc;
	}

}
