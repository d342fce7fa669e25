/*
 * Pairs an Integer radius id with a radius value. Both are filled by the constructor and each can
 * be replaced through its setter.
 */
package com.gm.nomad.ownership.vo;

public class DealerRadiusVO {

	
	private Integer radiusId;
	
	/**
	 * Held as a String, and nothing here checks that it parses as a number.
	 */
	private String radiusInKms;

	public DealerRadiusVO(Integer argRadiusId, String argRadius)
	{
		radiusId = argRadiusId;
		radiusInKms = argRadius;
	}

	public Integer getRadiusId() {
		return radiusId;
	}

	public void setRadiusId(Integer argRadiusId) {
		this.radiusId = argRadiusId;
	}

	public String getRadiusInKms() {
		return radiusInKms;
	}

	public void setRadiusInKms(String argRadiusInKms) {
		this.radiusInKms = argRadiusInKms;
	}
	
}
