/*
 * A management interface that exposes execute-time statistics and the success and fail counts to
 * JMX clients, plus reset to clear them.
 */
package com.lorsalio.megaengine.common.driver.event2;

public abstract interface EventPropagateDriverMBean {
	public abstract long getAverageExecuteTime();

	public abstract long getMaxExecuteTime();

	public abstract long getMinExecuteTime();

	public abstract long getSuccessExecuteCount();

	public abstract long getFailExecuteCount();

	public abstract void reset();
}
