/*
 * Builds a ThreadPool from Properties. createThreadPool picks the queue type, with Direct as the
 * default, and matches it case-insensitively. createThreadPoolExecutor then reads the sizes, swaps
 * negative values for defaults, checks them and picks the queue. It also sets core-thread timeout
 * and the rejection handler, and records the queue type and limit on the pool. The nested thread
 * factory names each pool's threads by id and a global pool number.
 */
package com.lorsalio.megaengine.util.executors;

import com.lorsalio.megaengine.util.classloader.ClassUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.number.NumberUtil;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class ThreadPoolUtil {
    private static final Logger logger = LoggerFactory.getLogger(ThreadPoolUtil.class);

    /**
     * Keep-alive values here and in the properties are seconds. The three names are matched
     * case-insensitively by createThreadPool.
     */
    public interface QueueType {
        String DIRECT = "Direct";
        String BOUNDED = "Bounded";
        String UNBOUNDED = "Unbounded";
        int DEFAULT_CORE_POOL_SIZE = 3;
        long DEFAULT_KEEP_ALIVE_TIME = 60;
        int DEFAULT_MAX_QUEUE_SIZE = Integer.MAX_VALUE;
        int DEFAULT_MAX_POOL_SIZE = 10;
    }

    public static ThreadPool createThreadPool(String id, Properties config) {
        // A missing or blank value gives Direct. The trim applies only to the blank test, so "
        // Bounded " with spaces matches no type and throws.
        String queueType = config.getProperty("queueType", QueueType.DIRECT);
        if (queueType.trim().length() == 0) {
            queueType = QueueType.DIRECT;
        }

        // Passing the constant rather than the input gives later equals tests an exact spelling,
        // so "unbounded" becomes "Unbounded".
        if (queueType.equalsIgnoreCase(QueueType.DIRECT)) {
            return createThreadPoolExecutor(id, config, QueueType.DIRECT);
        } else if (queueType.equalsIgnoreCase(QueueType.UNBOUNDED)) {
            return createThreadPoolExecutor(id, config, QueueType.UNBOUNDED);
        } else if (queueType.equalsIgnoreCase(QueueType.BOUNDED)) {
            return createThreadPoolExecutor(id, config, QueueType.BOUNDED);
        }
        throw new IllegalStateException("Queue Type is invlid : " + queueType);
    }

    /**
     * Compares queueType with equals, so direct callers must pass one of the exact constants. Any
     * other string leaves the queue null, which the ThreadPoolExecutor constructor rejects with
     * NullPointerException.
     */
    public static ThreadPool createThreadPoolExecutor(String id, Properties config, String queueType) {
        int corePoolSize = QueueType.DEFAULT_CORE_POOL_SIZE;
        int maxPoolSize = QueueType.DEFAULT_MAX_POOL_SIZE;
        int maxQueueSize = QueueType.DEFAULT_MAX_QUEUE_SIZE;
        long keepAliveTime = QueueType.DEFAULT_KEEP_ALIVE_TIME;

        corePoolSize = NumberUtil.toInt(config.getProperty("corePoolSize"), QueueType.DEFAULT_CORE_POOL_SIZE);
        maxPoolSize = NumberUtil.toInt(config.getProperty("maxPoolSize"), QueueType.DEFAULT_MAX_POOL_SIZE);
        maxQueueSize = NumberUtil.toInt(config.getProperty("maxQueueSize"), QueueType.DEFAULT_MAX_QUEUE_SIZE);
        keepAliveTime = NumberUtil.toLong(config.getProperty("keepAliveTime"), QueueType.DEFAULT_KEEP_ALIVE_TIME);
        // Defaults to true. Any value other than "true" (in any case) gives false. When true and
        // keepAliveTime is above 0, idle core threads also exit after keepAliveTime.
        boolean allowCoreThreadTimeOut = Boolean.parseBoolean(config.getProperty("allowCoreThreadTimeOut", "true"));

        // Negative values fall back to the defaults, so corePoolSize=-2 gives 3. Zero is kept:
        // core 0 passes the check, and max 0 fails it.
        if (corePoolSize < 0) corePoolSize = QueueType.DEFAULT_CORE_POOL_SIZE;
        if (maxPoolSize < 0) maxPoolSize = QueueType.DEFAULT_MAX_POOL_SIZE;
        if (maxQueueSize < 0) maxQueueSize = QueueType.DEFAULT_MAX_QUEUE_SIZE;
        if (keepAliveTime < 0) keepAliveTime = QueueType.DEFAULT_KEEP_ALIVE_TIME;
        ThreadPoolUtil.checkArgumentValid(corePoolSize, maxPoolSize, maxQueueSize, keepAliveTime);

        BlockingQueue<Runnable> queue = null;
        // Direct uses a SynchronousQueue that holds no tasks, so each submission needs a free or
        // new thread up to maxPoolSize and is rejected after that. Unbounded never fills, so only
        // corePoolSize threads are created: core 3 with max 10 runs at most 3 threads.
        if (queueType.equals(QueueType.DIRECT)) {
            queue = new SynchronousQueue<>();
        } else if (queueType.equals(QueueType.UNBOUNDED)) {
            queue = new LinkedBlockingQueue<>();
        } else if (queueType.equals(QueueType.BOUNDED)) {
            // maxQueueSize is the capacity, not allocated up front; LinkedBlockingQueue throws
            // IllegalArgumentException if it is below 1.
            queue = new LinkedBlockingQueue<>(maxQueueSize);
        }

        ThreadPool pool = new ThreadPool(id, corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
        // allowCoreThreadTimeOut(true) throws IllegalArgumentException when keepAliveTime is 0, so
        // the flag is also gated on a positive keepAliveTime.
        pool.allowCoreThreadTimeOut(allowCoreThreadTimeOut && keepAliveTime > 0);
        // The handler class is instantiated by name. If that or the cast fails, the error is
        // logged and the pool keeps ThreadPoolExecutor's default AbortPolicy.
        if (StringUtils.isEmpty(config.getProperty("rejectedExecutionHandlerClass")) == false) {
            String rejectedExecutionHandlerClassName = config.getProperty("rejectedExecutionHandlerClass");
            if (logger.isLoggable(Level.FINE))
                logger.fine("rejectedExecutionHandlerClassName : " + rejectedExecutionHandlerClassName);
            try {
                RejectedExecutionHandler rejectedExecutionHandler =
                        (RejectedExecutionHandler) ClassUtil.newInstance(rejectedExecutionHandlerClassName);
                pool.setRejectedExecutionHandler(rejectedExecutionHandler);
            } catch (Exception e) {
                Log.severe(logger, "RejectedExecutionHandlerClassName : " + rejectedExecutionHandlerClassName
                        + " Load Error ", e.getMessage());
            }
        } else {
            // With no handler class configured, a rejected task is logged as a warning and
            // dropped, and the submitter gets no exception. For example, the eleventh task sent to
            // a Direct pool whose 10 threads are busy is lost.
            pool.setRejectedExecutionHandler(new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable paramRunnable, ThreadPoolExecutor paramThreadPoolExecutor) {
                    if (logger.isLoggable(Level.WARNING))
                        logger.warning(paramThreadPoolExecutor.toString()
                                + "[ThreadPoolRejectedExecutionHandle]Runnable Class : " + paramRunnable.getClass().getName());
                }
            });
        }
        // Records the queue limit for JMX: Unbounded reports Integer.MAX_VALUE, Bounded its
        // capacity, and Direct keeps -1.
        if (queueType.equals(QueueType.UNBOUNDED)) {
            pool.setMaxQueueSize(Integer.MAX_VALUE);
        } else if (queueType.equals(QueueType.BOUNDED)) {
            pool.setMaxQueueSize(maxQueueSize);
        }

        pool.setQueueType(queueType);
        return pool;
    }

    /**
     * createThreadPoolExecutor replaces negatives by defaults before it calls this, so core 5 with
     * max -1 checks max 10 and passes. Core 5, max 2 throws.
     */
    protected static void checkArgumentValid(int corePoolSize, int maxPoolSize, int maxQueueSize,
                                             long keepAliveTime) {
        if (corePoolSize < 0) {
            throw new IllegalArgumentException("Core pool size must be more than 0 or equals 0");
        }
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("Max pool size must be more than 0");
        }
        if (maxPoolSize < corePoolSize) {
            throw new IllegalArgumentException("Max pool size must be more than Core pool size");
        }
        if (keepAliveTime < 0) {
            throw new IllegalArgumentException("Keep alive time must be more than 0 or equals 0");
        }
    }

    /**
     * poolNumber is static and shared by every factory, so each pool gets a distinct number. The
     * first pool with id "io" names threads "io-1-thread-1", "io-1-thread-2", and a later one gets
     * "io-2-thread-1". Threads join the group of the thread that built the pool.
     */
    static class ThreadPoolThreadFactory implements ThreadFactory {
        static final AtomicInteger poolNumber = new AtomicInteger(1);
        final ThreadGroup group;
        final AtomicInteger threadNumber = new AtomicInteger(1);
        final String namePrefix;

        ThreadPoolThreadFactory(String prefixName) {
            group = Thread.currentThread().getThreadGroup();
            namePrefix = prefixName + "-" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable paramRunnable) {
            // A stack size of 0 means the platform default.
            Thread localThread = new Thread(group, paramRunnable, namePrefix + threadNumber.getAndIncrement(), 0);
            // Workers are made non-daemon at normal priority whatever the group's settings, so a
            // live pool keeps the JVM running until it is shut down.
            if (localThread.isDaemon())
                localThread.setDaemon(false);
            if (localThread.getPriority() != Thread.NORM_PRIORITY)
                localThread.setPriority(Thread.NORM_PRIORITY);
            return localThread;
        }
    }

}
