/*
 * Base for a JMX MBean that keeps execute-time statistics for an event-propagation driver. The
 * success and fail counters are atomics. Min, max and the running average change only under the
 * write lock, and min and max are read under the read lock. registMBean publishes the object under
 * the "ExecuteInfo" type with the name "RemotePropagate2", and unRegistMBean removes it.
 */
package com.lorsalio.megaengine.common.driver.event2;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.ObjectName;

public abstract class AbstractEventPropagateMBean extends AbstractDriver implements EventPropagateDriverMBean {

	protected long averageExecuteTime = 0L;
	protected AtomicLong successExecuteCount = new AtomicLong(0L);
	protected AtomicLong failExecuteCount = new AtomicLong(0L);
	protected ObjectName objName = null;
	protected static final String JMX_TYPE_NAME = "ExecuteInfo";

	protected long maxElapsedTime = 0L;
	/**
	 * Starts at 10000 as a ceiling, so the first sample below it replaces it, while samples of
	 * 10000 or more never lower it.
	 */
	protected long minElapsedTime = 10000L;

	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private final Lock readLock = this.rwl.readLock();
	private final Lock writeLock = this.rwl.writeLock();

	public void calcAverageExecuteTime(long elapsedTime) {
		writeLock.lock();
		try {
			if (elapsedTime > this.maxElapsedTime)
				this.maxElapsedTime = elapsedTime;

			if (elapsedTime < this.minElapsedTime) {
				this.minElapsedTime = elapsedTime;
			}
			// Halves the sum of the old average and the new sample, so the newest sample always
			// weighs 1/2; from 0, samples of 100 and then 200 give 50 and then 125, with integer
			// division truncating.
			this.averageExecuteTime = ((this.averageExecuteTime + elapsedTime) / 2L);
		} finally {
			writeLock.unlock();
		}
	}

	public void addSuccessExecuteCout() {
		this.successExecuteCount.incrementAndGet();
	}

	public void addFailExecuteCout() {
		this.failExecuteCount.incrementAndGet();
	}

	public long getAverageExecuteTime() {
		return this.averageExecuteTime;
	}

	public long getSuccessExecuteCount() {
		return this.successExecuteCount.get();
	}

	public long getFailExecuteCount() {
		return this.failExecuteCount.get();
	}

	public long getMaxExecuteTime() {
		this.readLock.lock();
		try {
			return this.maxElapsedTime;
		} finally {
			this.readLock.unlock();
		}
	}

	public long getMinExecuteTime() {
		this.readLock.lock();
		try {
			return this.minElapsedTime;
		} finally {
			this.readLock.unlock();
		}
	}

	/**
	 * Restores the starting values, including the 10000 ceiling for the minimum, and zeroes both
	 * counters while holding the write lock.
	 */
	public void reset() {
		this.writeLock.lock();
		try {
			this.averageExecuteTime = 0L;
			this.minElapsedTime = 10000L;
			this.maxElapsedTime = 0L;
			this.successExecuteCount.set(0L);
			this.failExecuteCount.set(0L);
		} finally {
			this.writeLock.unlock();
		}
	}

	protected void registMBean() {
		try {
			// When no name is produced, nothing is registered and unRegistMBean later does
			// nothing.
			objName = JmxUtility.getBaseObjectName("ExecuteInfo", "RemotePropagate2", null);

			if (this.objName != null)
				JmxUtility.registerMBeanQuietly(this, objName, true, Log.get().getLogger());
		} catch (Exception e) {
			Log.get().getLogger().severe(new StringBuffer("ExecuteInfo [RemotePropagate2] MBean regist error : ").append(e.getLocalizedMessage()).toString());
		}
	}

	protected void unRegistMBean() {
		// Only a name obtained by registMBean is unregistered; failures are logged, not thrown.
		if (this.objName != null)
			try {
				JmxUtility.unregisterMBean(this.objName);
			} catch (Exception e) {
				Log.get().getLogger().severe(new StringBuffer("ExecuteInfo name[").append("RemotePropagate2").append("] MBean unregister error : ").append(e.getLocalizedMessage()).toString());
			}
	}
}
