/*
 * Management view of event-save timing, success and failure counts, with a reset operation.
 */
package com.lorsalio.megaengine.common.driver.event;

public interface EventPersistantMXBean {
	
	long getAverageExecuteTime();
	
	long getMaxExecuteTime();
	
	long getMinExecuteTime();
	
	long getSuccessExecuteCount();
	
	long getFailExecuteCount();

	void reset();

}
