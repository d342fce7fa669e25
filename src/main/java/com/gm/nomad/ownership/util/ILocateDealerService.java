/*
 * Declares four dealer searches, by location, zip, name and city, that take no arguments, so the
 * criteria come from the implementing object's own state.
 */
package com.gm.nomad.ownership.util;

import com.gm.nomad.ownership.exception.RestfulServiceException;
import com.gm.nomad.ownership.vo.DealerVO;

import java.util.ArrayList;

public interface ILocateDealerService {
	
	public ArrayList<DealerVO> locDlrByLocation() 
			throws RestfulServiceException;
	
	public ArrayList<DealerVO> locDlrByZip() 
			throws RestfulServiceException;
	
	public ArrayList<DealerVO> locDlrByName() 
			throws RestfulServiceException;
	
	public ArrayList<DealerVO> locDlrByCity() 
			throws RestfulServiceException;
}
