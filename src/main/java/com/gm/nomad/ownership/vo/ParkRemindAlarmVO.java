/*
 * Carries one parking reminder alarm choice as an id, the locale of its text and that text, all
 * set once by the constructor and not exposed.
 */
package com.gm.nomad.ownership.vo;

/** VO which holds one parking reminder alarm choice read from the park_remind_alarm table. */
public class ParkRemindAlarmVO {

	/** Alarm id. */
	private Integer id;

	/** Locale of the description. */
	private String locale;

	/** Description shown to the user. */
	private String desc;

	/** constructor with arguments */
	public ParkRemindAlarmVO(Integer argId, String argLocale, String argDesc) {
		id = argId;
		locale = argLocale;
		desc = argDesc;
	}

}
