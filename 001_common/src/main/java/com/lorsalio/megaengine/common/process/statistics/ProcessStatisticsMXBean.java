/*
 * Management operations that ProcessStatistics exposes when it is registered with JMX.
 */
package com.lorsalio.megaengine.common.process.statistics;

public interface ProcessStatisticsMXBean {
	
    void clearAllProcessStatistics();
    
    long getServiceProcessStatistics();
    
    void clearAllProcessExecInfo();
}
