/*
 * Pairs a personal title's numeric id with its text; both are set once and then only read.
 */
package com.gm.nomad.ownership.vo;

/** VO which holds one personal title (Mr, Mrs...) read from the title table. */
public class TitleVO {

	/** Title id. */
	private Integer titleId;

	/** Title text. */
	private String title;

	/** constructor with arguments */
	public TitleVO(int argTitleId, String argTitle) {
		// Boxing the primitive argument means getTitleId never returns null for an object built
		// here.
		titleId = Integer.valueOf(argTitleId);
		title = argTitle;
	}

	public Integer getTitleId() {
		return titleId;
	}

	public String getTitle() {
		return title;
	}

}
