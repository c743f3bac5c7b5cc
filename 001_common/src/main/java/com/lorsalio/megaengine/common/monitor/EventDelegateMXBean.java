/*
 * Exposes the delegate's listener class names, its two queue depths and its counters to JMX, plus
 * a reset operation.
 */
package com.lorsalio.megaengine.common.monitor;

public interface EventDelegateMXBean {

	public String[] getListenerNames();
	
	public int getLeftQueueSize();
	
	public int getRightQueueSize();
	
	public long getExecuteCount();
	
	public long getExecutePropagateCount();
	
	public void reset();

}
