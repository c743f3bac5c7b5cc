/*
 * Converts a status key from the inType form to the outType form.
 */
package com.lorsalio.megaengine.common.service.statuscode;

public abstract class StatusObserver{
	abstract public String getConvertedStatusCode(String statusKey, String inType, String outType) throws Exception;
}
