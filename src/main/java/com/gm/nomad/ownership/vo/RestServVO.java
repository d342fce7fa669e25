/*
 * Holds a request's locale, parameter, response, state and date, with one getter and setter per
 * field. There is no constructor, so every field stays null until its setter runs.
 */
package com.gm.nomad.ownership.vo;

import java.util.Date;

public class RestServVO
{
	private String reqLocale;
	private String reqParm;
	private String reqResp;
	private String reqState;
	private Date reqDate;
	public String getReqLocale()
	{
		return reqLocale;
	}
	public void setReqLocale(String argReqLocale)
	{
		this.reqLocale = argReqLocale;
	}
	public String getReqParm()
	{
		return reqParm;
	}
	public void setReqParm(String argReqParm)
	{
		this.reqParm = argReqParm;
	}
	public String getReqResp()
	{
		return reqResp;
	}
	public void setReqResp(String argReqResp)
	{
		this.reqResp = argReqResp;
	}
	public String getReqState()
	{
		return reqState;
	}
	public void setReqState(String reqState)
	{
		this.reqState = reqState;
	}
	public Date getReqDate()
	{
		return reqDate;
	}
	/**
	 * Stores the caller's Date reference directly, so later changes the caller makes to that Date
	 * object show up here.
	 */
	public void setReqDate(Date argReqDate)
	{
		this.reqDate = argReqDate;
	}

}
