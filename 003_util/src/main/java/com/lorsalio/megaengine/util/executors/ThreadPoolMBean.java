/*
 * Read-only JMX view of a ThreadPool: ThreadPoolExecutor counters plus the queue class, type, size
 * and limit that ThreadPool adds.
 */
package com.lorsalio.megaengine.util.executors;

public interface ThreadPoolMBean {
    int getCorePoolSize();

    String getQueueType();

    String getQueueClass();

    int getMaximumPoolSize();

    int getMaxQueueSize();

    long getKeepAliveTime();

    int getActiveCount();

    int getQueueSize();

    int getPoolSize();

    int getLargestPoolSize();

    long getCompletedTaskCount();

    long getTaskCount();
}
