/*
 * Fans NotifyEvent objects out to subscribed listeners on a shared pool of worker threads.
 * notifyListener queues a task that calls each listener in turn, while publishNotify does the same
 * on the calling thread. Both update counters inherited from AbstractEventDelegateMXBean.
 * Listeners are held in a synchronized list and dispatch walks a copy, so subscribing during a
 * dispatch is allowed.
 */
package com.lorsalio.megaengine.common.monitor;

import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.executors.ThreadPool;
import com.lorsalio.megaengine.util.executors.ThreadPoolExecutorManager;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.immp.event.NotifyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class NotifyEventDelegate extends AbstractEventDelegateMXBean {
	
	public static final String LISTENER_NAME = "NotifyEventDelegate";

	final static Logger logger = LoggerFactory.getLogger(NotifyEventDelegate.class);	
	
	/**
	 * Created when the class loads. The constructor is public as well, but any further instance
	 * reuses the same named pool.
	 */
	private static NotifyEventDelegate noticeManager = new NotifyEventDelegate();
	
	List<EventListener> eventListenerList;
	
	private ThreadPool notifyThreadPool = null;
	
	String threadPoolName = "notifyEventThreadPool";

	public NotifyEventDelegate() {
		eventListenerList = Collections.synchronizedList(new ArrayList<EventListener>());
		
		isJmxRegist = MegawareConstant.getBooleanValue("useJmx", false);
		if (isJmxRegist)
			registFilterMBean(LISTENER_NAME);
		// The pool is looked up by name first so that several instances share one. Otherwise it is
		// created with 5 threads, an unbounded queue, and core threads allowed to time out when
		// idle.
		if (ThreadPoolExecutorManager.getInstance().containsThreadPool(threadPoolName)) {
			notifyThreadPool = ThreadPoolExecutorManager.getInstance().getThreadPool(threadPoolName);
		}
		else
		{
			Properties threadPoolProp = new Properties();
			threadPoolProp.setProperty("queueType", "Unbounded");
			threadPoolProp.setProperty("corePoolSize", "5");
			threadPoolProp.setProperty("maxPoolSize", "5");
			threadPoolProp.setProperty("keepAliveTime", "60");
			threadPoolProp.setProperty("allowCoreThreadTimeOut", "true");
			notifyThreadPool = ThreadPoolExecutorManager.getInstance().createThreadPool(threadPoolName, threadPoolProp);
		}
	}
	
	/**
	 * Returns null without creating anything when either the id or the properties are null.
	 */
	protected ThreadPool createThreadPoolExcutor(String threadPoolId, Properties properties) {
		ThreadPool _threadPool = null;
		if (threadPoolId != null && properties != null) {
			_threadPool = ThreadPoolExecutorManager.getInstance().createThreadPool(threadPoolId, properties);
			Log.warn(logger, getClass(), "ThreadPool create [" + threadPoolId +"] success..");
		}
		return _threadPool;
	}	


	public static NotifyEventDelegate getInstance() {
		return noticeManager;
	}
	
	/**
	 * Iterates a snapshot of the list. A listener that throws stops the loop, so later listeners
	 * miss the event and the counter is not raised for them.
	 */
	public void publishNotify(NotifyEvent event) {
		
		for (EventListener eventListener : new ArrayList<EventListener>(eventListenerList)) {
			eventListener.onEvent(event);
			executePropagateCount.incrementAndGet();
		}
		
	}
	
	public void subsribe(EventListener eventListener) {
		eventListenerList.add(eventListener);
	}
	
	/**
	 * Returns at once after queuing, and the event is dropped if no pool exists. executeCount
	 * counts tasks run, while executePropagateCount counts individual listener calls.
	 */
	public void notifyListener(final NotifyEvent alertEvent) {
		if (notifyThreadPool != null) {
			notifyThreadPool.execute(new Runnable() {
				
				@Override
				public void run() {
					executeCount.incrementAndGet();
					publishNotify(alertEvent);
				}
			});
		}
	}
	
	public int getLeftQueueSize() {
		return 0;
	}


	public int getRightQueueSize() {
		return 0;
	}

	public String[] getListenerNames() {
		return null;
	}

}
