/*
 * Extends ThreadPoolExecutor with the figures ThreadPoolMBean exposes and a shutdown that either
 * forces or waits. The constructor names worker threads after the id through ThreadPoolUtil's
 * thread factory. ThreadPoolUtil sets queueType and maxQueueSize after construction. The manager
 * calls shutdown(boolean, long) when it drops a pool.
 */
package com.lorsalio.megaengine.util.executors;

import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class ThreadPool extends ThreadPoolExecutor implements ThreadPoolMBean {
    private String queueType;
    /**
     * Stays -1 until setMaxQueueSize is called; ThreadPoolUtil leaves it at -1 for Direct pools,
     * so JMX readers see -1 there.
     */
    private int maxQueueSize = -1;
    private static final Logger logger = LoggerFactory.getLogger(ThreadPool.class);

    protected ThreadPool(String id, int corePoolSize,
                         int maximumPoolSize,
                         long keepAliveTime,
                         TimeUnit unit,
                         BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new ThreadPoolUtil.ThreadPoolThreadFactory(id));
    }

    public String getQueueClass() {
        return getQueue().getClass().getName();
    }

    public int getQueueSize() {
        return getQueue().size();
    }

    public String getQueueType() {
        return queueType;
    }

    public void setQueueType(String queueType) {
        this.queueType = queueType;
    }

    public int getMaxQueueSize() {
        return maxQueueSize;
    }

    public void setMaxQueueSize(int maxQueueSize) {
        this.maxQueueSize = maxQueueSize;
    }

    public long getKeepAliveTime() {
        // Reported in milliseconds, so a pool built with 60 seconds reports 60000.
        return getKeepAliveTime(TimeUnit.MILLISECONDS);
    }

    public void shutdown(boolean forceShutdown) {
        // Long.MAX_VALUE milliseconds means a graceful shutdown in practice waits until every task
        // has finished.
        shutdown(forceShutdown, Long.MAX_VALUE);
    }

    public void shutdown(boolean forceShutdown, long waitTimeout) {
        // The check and the shutdown call share this pool's monitor, so when two callers race only
        // one starts the shutdown and the other returns at isShutdown without waiting.
        synchronized (this) {
            if (isShutdown()) {
                return;
            }
            if (forceShutdown) {
                shutdownNow();
            } else {
                shutdown();
            }
        }

        // Only graceful mode waits, outside the monitor so other callers are not held up;
        // shutdownNow has already interrupted workers and dropped queued tasks. An interrupt ends
        // the wait early and re-sets the thread's flag.
        if (forceShutdown == false) {
            try {
                awaitTermination(waitTimeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }
    }

}
