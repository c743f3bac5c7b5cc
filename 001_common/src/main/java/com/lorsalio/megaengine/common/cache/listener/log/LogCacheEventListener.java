package com.lorsalio.megaengine.common.cache.listener.log;

import com.lorsalio.megaengine.common.cache.listener.AbstractCacheEventListener;
import com.lorsalio.megaengine.common.monitor.EventDelegate;
import com.lorsalio.megaengine.util.executors.ThreadPool;
import com.lorsalio.megaengine.util.executors.ThreadPoolExecutorManager;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.process.event.Event;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

/**
 * Cache 에 element 가 put 될 때 호출되는 LogCacheEventListener 을 구현한다.
 * 
 * ThreadPool 이 지정 되지 않으면 publish() 를 direct 하게 호출하고, ThreadPool 이 지정 되면 LogCacheEventJob 을 생성하여 ThreadPool 에서 수행 한다.
 * 처리 후 해당 element 는 cache 에서 제거 된다.
 */
public class LogCacheEventListener extends AbstractCacheEventListener {

	static final Logger logger = LoggerFactory.getLogger(LogCacheEventListener.class);

	String threadPoolName;
	ThreadPool threadPool = null;

	/**
	 * Without a threadPoolName property, events are published on the caller's thread. A pool
	 * that already exists under that name is shared.
	 */
	public LogCacheEventListener(Properties paramProperties) {

		threadPoolName = paramProperties.getProperty("threadPoolName");

		if (threadPoolName != null) {
			ThreadPoolExecutorManager manager = ThreadPoolExecutorManager.getInstance();
			threadPool = manager.containsThreadPool(threadPoolName) ? manager.getThreadPool(threadPoolName)
					: manager.createThreadPool(threadPoolName, paramProperties);
		}
	}

	@Override
	public void notifyElementPut(Ehcache ehcache, Element paramElement) throws CacheException {

		if (ehcache == null) {
			throw new CacheException("Ehcache is null.");
		}

		if (paramElement == null) {
			throw new CacheException("Element is null.");
		}

		// The element is removed before failing so a null-value entry does not stay in the cache.
		if (paramElement.getValue() == null) {
			ehcache.remove(paramElement.getObjectKey());
			throw new CacheException("Element value is null. Element removed.");
		}

		if (logger.isLoggable(Level.FINEST))
			logger.finest("[DistributionCacheListener] Add EventDelegate starting... ");

		// With a pool, publishing is asynchronous and its errors are only logged by the job. This
		// catch covers submission or direct publishing.
		try {
			if (threadPool != null) {
				threadPool.execute(new LogCacheEventJob(ehcache, paramElement));
			} else {
				publish(ehcache, paramElement);
			}
		} catch (Exception e) {
			throw new CacheException("[DistributionCacheListener]EventDelegate publish Error...", e);
		}

		// Removal follows submission at once, so a pooled job may still be publishing. The job
		// keeps its own element reference.
		ehcache.remove(paramElement.getObjectKey());
	}

	void publish(Ehcache ehcache, Element paramElement) {
		EventDelegate.getInstance().publish((Event) paramElement.getObjectValue());
	}

	/**
	 * Here it is only passed to the pool's execute as a Runnable, not started as its own thread.
	 */
	class LogCacheEventJob extends Thread {

		Logger logger = LogCacheEventListener.logger;
		Ehcache ehcache;
		Element paramElement;

		public LogCacheEventJob(Ehcache ehcache, Element paramElement) {
			this.ehcache = ehcache;
			this.paramElement = paramElement;
		}

		public void run() {

			if (logger.isLoggable(Level.FINEST))
				logger.finest("ThreadPoolExecutor Add DistributionCacheEventJob ....starting ");

			// Errors are caught so the pool thread survives; they are logged whenever SEVERE is
			// enabled.
			try {
				publish(ehcache, paramElement);
			} catch (Exception ex) {
				if (logger.isLoggable(Level.SEVERE))
					Log.severe(logger, this.getClass().getName(), "ThreadPoolExecutor Add DistributionCacheEventJob....Error. ", ex);
			}

			if (logger.isLoggable(Level.FINEST))
				logger.finest("ThreadPoolExecutor Add DistributionCacheEventJob.   End. ");
		}
	}
}
