package com.lorsalio.megaengine.common.driver.impl;

/**
 * Implemented by components that are given an ORMappingDriver and return it on request.
 */
public interface ORMappingDriverHandler {

	/**
	 * OR MappingDriver를 반환한다.
	 * @return ORMappingDriver
	 */
	ORMappingDriver getORMappingDriver();
	
	/**
	 * or/mapping driver를 설정한다.
	 * @param ormappingDriver
	 */
	void setORMappingDriver(ORMappingDriver ormappingDriver);	

}
