/*
 * Keeps one process-wide map from id to ThreadPool. createThreadPool builds each pool through
 * ThreadPoolUtil.createThreadPool, stores it and registers it as a JMX MBean when "useJmx" is on.
 * The shutdown methods take a pool out of the map before stopping it. A read-write lock covers the
 * check-then-act steps. A thread holding the write lock may also take the read lock, so
 * createThreadPool and shutdownAllThreadPool can call containsThreadPool. The count and list
 * methods read the ConcurrentHashMap without the lock.
 */
package com.lorsalio.megaengine.util.executors;

import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

import javax.management.ObjectName;

public class ThreadPoolExecutorManager {
    private static final String JMX_TYPE_NAME = "ThreadPoolMBean";
    private ConcurrentHashMap<String, ThreadPool> poolMap = null;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    static final Logger logger = LoggerFactory.getLogger(ThreadPoolExecutorManager.class);
    /**
     * Static but set in the constructor from the "useJmx" constant. It decides whether
     * createThreadPool registers an MBean and whether shutdownThreadPool(id, force, timeout)
     * unregisters it.
     */
    static boolean isJmxRegist = false;

    /**
     * The holder class is initialised on the first getInstance call, and class initialisation runs
     * once, so only one manager is ever built.
     */
    private static class Singleton {
        private static final ThreadPoolExecutorManager manager = new ThreadPoolExecutorManager();
    }

    private ThreadPoolExecutorManager() {
        isJmxRegist = MegawareConstant.getBooleanValue("useJmx", false);
        poolMap = new ConcurrentHashMap<String, ThreadPool>();
    }

    public static ThreadPoolExecutorManager getInstance() {
        return Singleton.manager;
    }

    public boolean containsThreadPool(String id) {
        lock.readLock().lock();
        try {
            return poolMap.containsKey(id);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Throws instead of returning null for an unknown id; call containsThreadPool first when
     * absence is expected.
     */
    public ThreadPool getThreadPool(String id) {
        lock.readLock().lock();
        try {
            ThreadPool pool = poolMap.get(id);
            if (pool == null) throw new IllegalStateException("ThreadPool not found : '" + id + "'");
            return pool;
        } finally {
            lock.readLock().unlock();
        }
    }

    public ThreadPool createThreadPool(String id, Properties prop) {
        // The write lock spans the check, the build, the put and the MBean registration. Two
        // callers with the same id cannot both pass the check, and the second gets
        // IllegalStateException. If ThreadPoolUtil throws, for example on an unknown queueType,
        // nothing is stored.
        lock.writeLock().lock();
        try {
            if (containsThreadPool(id) == true) {
                throw new IllegalStateException("ThreadPool exists already : " + id);
            }
            ThreadPool pool = ThreadPoolUtil.createThreadPool(id, prop);
            setThreadPool(id, pool);
            registThreadPoolMBean(id, pool);
            return pool;
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void registThreadPoolMBean(String id, ThreadPool pool) {
        // A registration failure is only logged, so the pool stays in the map and works without an
        // MBean. A null ObjectName skips registration.
        if (isJmxRegist == false) return;
        ObjectName objName = null;
        try {
            objName = JmxUtility.getBaseObjectName(JMX_TYPE_NAME, id, null);
            if (objName != null)
                JmxUtility.registerMBeanQuietly(pool, objName, true, Log.get().getLogger());
        } catch (Exception e) {
            Log.severe(logger, getClass(), "ThreadPool name[" + id + "] MBean regist error : " + e.getLocalizedMessage());
        }
    }

    protected void setThreadPool(String id, ThreadPool pool) {
        lock.writeLock().lock();
        try {
            poolMap.put(id, pool);
        } finally {
            lock.writeLock().unlock();
        }
    }

    protected ThreadPool removeThreadPool(String id) {
        lock.writeLock().lock();
        try {
            return poolMap.remove(id);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public int totalThreadPools() {
        // Takes no lock; the ConcurrentHashMap answers directly.
        return poolMap.size();
    }

    public List<String> nameList() {
        // Copies the keys present at call time into a new list, so pools added or removed later do
        // not show in it.
        return Collections.list(poolMap.keys());
    }

    public List<ThreadPool> poolList() {
        return new ArrayList<ThreadPool>(poolMap.values());
    }

    public void shutdownThreadPool(String id, boolean forceShutdown, long waitTimeout) {
        // The pool is removed before it is shut down, so getThreadPool fails for this id while the
        // pool drains. A null from removeThreadPool means another caller removed the id between
        // the check and the remove, and this call then does nothing more.
        if (containsThreadPool(id) == true) {
            Log.info(logger, getClass(), " [" + id + "] ThreadPool shutdowning.... ");
            ThreadPool pool = removeThreadPool(id);
            if (pool == null) return;
            pool.shutdown(forceShutdown, waitTimeout);
            Log.info(logger, getClass(), " [" + id + "] ThreadPool shutdowned.... ");
            try {
                if (isJmxRegist == true)
                    JmxUtility.unregisterMBean(JMX_TYPE_NAME, id, null);
            } catch (Exception e) {
                Log.severe(logger, getClass(), "ThreadPool name[" + id + "] MBean unregister error : " + e.getLocalizedMessage());
            }
        }
    }

    public void shutdownThreadPool(String id) {
        // Always forces shutdown. Unlike the overload above, it neither logs nor unregisters the
        // MBean.
        if (containsThreadPool(id) == true) {
            ThreadPool pool = removeThreadPool(id);
            pool.shutdown(true);
        }
    }

    public void shutdownAllThreadPool() throws Exception {
        // The write lock is held for the whole loop, so no pool can be created or removed while it
        // runs. Each pass takes any remaining key, removes that entry and forces its pool down. An
        // exception is logged per pool, and the loop still ends because the entry is already gone.
        lock.writeLock().lock();
        try {

            while (poolMap.isEmpty() == false) {
                String useThreadPoolName = poolMap.keys().nextElement();
                try {
                    Log.info(logger, getClass(), " [" + useThreadPoolName + "] ThreadPool shutdowning.... ");

                    ThreadPool pool = poolMap.remove(useThreadPoolName);
                    pool.shutdown(true);
                    Log.info(logger, getClass(), " [" + useThreadPoolName + "] ThreadPool shutdowned.... ");
                    try {
                        JmxUtility.unregisterMBean(JMX_TYPE_NAME, useThreadPoolName, null);
                    } catch (Exception e) {
                        Log.severe(logger, getClass(), "ThreadPool name[" + useThreadPoolName + "] MBean unregister error : " + e.getLocalizedMessage());
                    }
                    // Taking the read lock while this thread holds the write lock is allowed, and
                    // after the remove this logs false.
                    Log.info(logger, getClass(), " [" + useThreadPoolName + "] ThreadPool removed Status [" + containsThreadPool(useThreadPoolName) + "]");
                } catch (Exception e) {
                    Log.severe(logger, getClass(), " [" + useThreadPoolName + "] ThreadPool shutdown.... Error ", e);
                }
            }
            poolMap.clear();
        } finally {
            lock.writeLock().unlock();

        }

    }
}
