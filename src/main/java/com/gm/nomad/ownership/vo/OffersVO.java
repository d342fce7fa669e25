/*
 * Carries the title, body and footer text of one current offer; the three fields are only set, and
 * nothing in this class reads them back.
 */
package com.gm.nomad.ownership.vo;

/** VO which holds one current offer: its title, body and footer text. */
public class OffersVO {

	/** Offer title. */
	private String title;

	/** Offer body. */
	private String body;

	/** Offer footer. */
	private String footer;

	/** constructor */
	public OffersVO() {

	}

	public void setTitle(String argTitle) {
		this.title = argTitle;
	}

	public void setBody(String argBody) {
		this.body = argBody;
	}

	public void setFooter(String argFooter) {
		this.footer = argFooter;
	}

}
