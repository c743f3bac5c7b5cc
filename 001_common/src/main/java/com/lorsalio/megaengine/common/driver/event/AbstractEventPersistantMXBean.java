/*
 * Keeps execution statistics for event persistence and publishes them as an MXBean. Success and
 * failure counts use atomics, while minimum, maximum and a running average of elapsed time sit
 * under a read/write lock. Callers report each run through calcAverageExecuteTime and the add
 * methods, reset clears everything, and registEventPersistantMBean exposes the instance through
 * JMX.
 */
package com.lorsalio.megaengine.common.driver.event;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.ObjectName;

public abstract class AbstractEventPersistantMXBean extends AbstractDriver implements EventPersistantMXBean {
  protected long averageExecuteTime = 0;
  protected AtomicLong successExecuteCount = new AtomicLong(0L);
  protected AtomicLong failExecuteCount = new AtomicLong(0L);
  protected ObjectName objName = null;
  protected static final String JMX_TYPE_NAME = "ExecuteInfo";
  
  
  protected long    maxElapsedTime = 0;
  /**
   * Starts at 10000, so only a run shorter than 10 seconds lowers it; reset restores this value.
   */
  protected long    minElapsedTime = 10000;
  private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
  private final Lock  readLock = rwl.readLock();
  private final Lock  writeLock = rwl.writeLock();
  
  
  /**
   * The write lock updates max, min and average together, safe against concurrent runs and reset.
   */
  public void calcAverageExecuteTime(long elapsedTime) {
    
    writeLock.lock();
    try {    
      if (elapsedTime > maxElapsedTime) maxElapsedTime = elapsedTime;
      if (elapsedTime < minElapsedTime) minElapsedTime = elapsedTime;
      // Each new time counts for half, so older ones fade: average 100 and then a 300 ms run gives
      // 200, and a following 100 ms run gives 150.
      averageExecuteTime = (averageExecuteTime + elapsedTime)/2; 
    } finally {
      writeLock.unlock();
    }
  }

  public void addSuccessExecuteCout() {
    successExecuteCount.incrementAndGet();
  }
  
  public void addFailExecuteCout() {
    failExecuteCount.incrementAndGet();
  }
  
  public long getAverageExecuteTime() {
    return averageExecuteTime;
  }

  public long getSuccessExecuteCount() {
    return successExecuteCount.get();
  }

  public long getFailExecuteCount() {
    return failExecuteCount.get();
  }

  /**
   * The read lock lets several readers in at once but waits while an update or reset holds the
   * write lock.
   */
  public long getMaxExecuteTime() {
    readLock.lock();
    try {
      return maxElapsedTime;
    } finally {
      readLock.unlock();
    }  
  }

  public long getMinExecuteTime() {
    readLock.lock();
    try {
      return minElapsedTime;
    } finally {
      readLock.unlock();
    }
  }

  public void reset() {
    writeLock.lock();
    try {
      averageExecuteTime = 0;
      minElapsedTime = 10000;
      maxElapsedTime = 0;
      successExecuteCount.set(0L);
      failExecuteCount.set(0L);
    } finally {
      writeLock.unlock();
    }
  }
  

  /**
   * Registration is skipped when no ObjectName is built, and errors are logged, not thrown.
   */
  protected void registEventPersistantMBean(String mbeanName) {
    try {
      objName = JmxUtility.getBaseObjectName(JMX_TYPE_NAME, mbeanName, null);
      if (objName != null) JmxUtility.registerMBeanQuietly(this, objName, true, Log.get().getLogger());
    } catch (Exception e) {
      Log.get().getLogger().severe(JMX_TYPE_NAME + " name[EventPersistant] MBean regist error : "+e.getLocalizedMessage());
    }
  }  
  
}
