/*
 * Base for Tmax drivers: the constructor sets the global TMAX.USE value to true and reads useJmx,
 * default false, into isJmxRegist.
 */
package com.lorsalio.megaengine.common.driver.tmax;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.util.constant.MegawareConstant;

public abstract class AbstractTmaxDriver extends AbstractDriver {
	
	boolean isJmxRegist = false;
	
	public AbstractTmaxDriver() {
		MegawareConstant.setValue("TMAX.USE", "true");		
		isJmxRegist = MegawareConstant.getBooleanValue("useJmx",false);
	}
	

}
