/*
 * Declares one places lookup that takes criteria and option bundles and returns localizable value
 * objects.
 */
package com.gm.nomad.ownership.util;

import android.os.Bundle;

import com.gm.nomad.ownership.exception.RestfulServiceException;
import com.gm.nomad.ownership.vo.ILocalizableVO;

import java.util.ArrayList;

public interface IPlacesProviderService {
	public ArrayList<? extends ILocalizableVO> callService(Bundle bCriteria, Bundle bOptions)
			throws RestfulServiceException;
}
