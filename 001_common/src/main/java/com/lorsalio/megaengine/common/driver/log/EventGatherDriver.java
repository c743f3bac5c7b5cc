/*
 * Starts and stops an event-gathering TCP server built on MINA. start may first look up an ehcache
 * named by the "queue" property. If that cache exists, start fetches the EventPersistant driver
 * and starts a background thread that polls the cache's keys and passes each entry to that driver.
 * start then binds a socket acceptor whose chain runs an executor filter, then a codec filter,
 * then EventGatherIoHandler. stop needs a prior start. It raises the listener's stop flag, then
 * unbinds and disposes the acceptor and shuts down the executor.
 */
package com.lorsalio.megaengine.common.driver.log;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.common.driver.event.EventPersistant;
import com.lorsalio.megaengine.util.classloader.ClassUtil;
import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Status;

import org.apache.commons.lang3.StringUtils;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;
import org.apache.mina.transport.socket.SocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class EventGatherDriver extends AbstractDriver implements TcpConstant {
	
	SocketAcceptor nioSocketAcceptor = null;
	OrderedThreadPoolExecutor executor;
	Cache persistencyQueue = null;
	EventPersistant eventPersistant = null;
	/**
	 * Holds the keys currently handed to the persistence driver, so the listener never dispatches
	 * the same key twice.
	 */
	ArrayBlockingQueue<String> runningEventQueue = null;
	AtomicBoolean isStop = new AtomicBoolean(false);
	/**
	 * The listener uses this field as its cap on keys per scan.
	 */
	int maxPoolSize = 100;
	
	@Override
	public void start() throws Exception {
		Log.info(getLogger(), this.getClass(), "[EventGatherDriver] Starting ...");
		// With no queue name, or no cache of that name, no listener starts and the handler
		// receives a null cache.
		String queueName = (String)getProperty("queue");
		if(!StringUtils.isEmpty(queueName)){
			persistencyQueue = CacheManager.getInstance().getCache(queueName);
			if(persistencyQueue != null){
				eventPersistant = (EventPersistant)DriverBase.getInstance().getDriver("EventPersistantDriver");
				int maxPoolSize = NumberUtil.toInt((String) getProperty("maxPoolSize"), 100);
				// The capacity comes from the "maxPoolSize" property, 100 by default. put on a
				// full queue blocks.
				runningEventQueue = new ArrayBlockingQueue<String>(maxPoolSize);
				// A new flag per start, so a listener left from before stop still sees its own flag set.
				isStop = new AtomicBoolean(false);
				LogPersistencyQueueListener queueListener = new LogPersistencyQueueListener();
				queueListener.start();
			}
		}
		
		// The acceptor is built on first start and rebuilt after stop has disposed it.
		if (nioSocketAcceptor == null || nioSocketAcceptor.isDisposed()) initNioSocketAcceptor();

		Log.severe(getLogger(), this.getClass(), "[EventGatherDriver] Started.");
	}

	@Override
	public void stop() throws Exception {
		Log.info(getLogger(), this.getClass(), "[EventGatherDriver] Stopping ....");
		isStop.set(true);
		// These calls use the acceptor and executor that start created. The listener sees the flag
		// only at its next loop check, so it finishes its current scan first.
		nioSocketAcceptor.unbind();
		nioSocketAcceptor.dispose();
		executor.shutdown();
		Log.severe(getLogger(), this.getClass(), "[EventGatherDriver] Stopped.");
	}

	public void initNioSocketAcceptor() throws Exception {
		String host = (String) getProperty("host");
		// The port property is required. A missing or non-numeric value makes parseInt throw, and
		// start fails.
		int listenPort = Integer.parseInt((String) getProperty("port"));
		int corePoolSize = NumberUtil.toInt((String) getProperty("corePoolSize"), 30);
		// The default pool maximum here is 50, apart from the 100 that start uses for the
		// running-key queue.
		int maxPoolSize = NumberUtil.toInt((String) getProperty("maxPoolSize"), 50);
		long keepAliveTimeSeconds = NumberUtil.toLong((String) getProperty("keepAliveTimeSeconds"), 300L);
		int maxIdleTime = NumberUtil.toInt((String) getProperty("maxIdleTime"), 600);
		int readBufferSize = NumberUtil.toInt((String) getProperty("readBufferSize"), 2048);
		String codecFactoryClassName = (getProperty("codecfactoryclassname") == null)  ? "com.lorsalio.megaengine.common.tcp.codec.TcpProtocolCodecFactory" : (String) getProperty("codecfactoryclassname");
		String codecName = (getProperty("codecclassname") == null) ? "com.lorsalio.megaengine.common.driver.log.codec.RemotePropagateTcpDecoder" : (String) getProperty("codecclassname");
		// The chosen decoder class name is stored back as a property before the factory is built
		// from the property map.
		setProperty("codecclassname", codecName);
		
		// MINA's ordered executor handles the events of one session in order while different
		// sessions run in parallel.
		executor = new OrderedThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTimeSeconds, TimeUnit.SECONDS);
		nioSocketAcceptor = new NioSocketAcceptor(Runtime.getRuntime().availableProcessors() + 1);
		nioSocketAcceptor.getSessionConfig().setBothIdleTime(maxIdleTime);
		nioSocketAcceptor.getSessionConfig().setReadBufferSize(readBufferSize);
		nioSocketAcceptor.getSessionConfig().setTcpNoDelay(true);
		nioSocketAcceptor.setReuseAddress(true);
		// threadPool is added before codec, so decoding runs on executor threads rather than I/O
		// threads.
		nioSocketAcceptor.getFilterChain().addLast("threadPool", new ExecutorFilter(executor));
		// The factory class needs a public constructor taking (Map, Logger).
		ProtocolCodecFactory protocolCodecFactory = (ProtocolCodecFactory) ClassUtil.newInstance(codecFactoryClassName, 
				new Class[] { Map.class, Logger.class }, 
				new Object[] { getPropertyMap(), getLogger() });
		nioSocketAcceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(protocolCodecFactory));
		// This relies on start having set persistencyQueue before calling this method.
		nioSocketAcceptor.setHandler(new EventGatherIoHandler(getPropertyMap(), getLogger(), persistencyQueue));
		
		InetSocketAddress inetSocket = null;
		// An empty host binds the port on all local interfaces.
		if (StringUtil.isNotEmpty(host)) {
			inetSocket = new InetSocketAddress(host, listenPort);
		} else {
			inetSocket = new InetSocketAddress(listenPort);
		}
		nioSocketAcceptor.bind(inetSocket);
		if (Log.isInfoEnabled(getLogger())) {
			Log.info(getLogger(), this.getClass(), "[EventGatherDriver] Tcp Listen port [" + listenPort + "]");
		}
	}
	
	class LogPersistencyQueueListener extends Thread {
		private Logger _logger = LoggerFactory.getLogger(LogPersistencyQueueListener.class);
		/**
		 * Keeps the flag object current when the thread was built. stop sets this same object,
		 * even after a later start replaces the field.
		 */
		private final AtomicBoolean stopFlag = isStop;
		@Override
		public void run() {
			// The thread ends when stop is requested, the cache is missing, or the cache is no
			// longer alive.
			while ( !stopFlag.get() && persistencyQueue != null && persistencyQueue.getStatus() == Status.STATUS_ALIVE ) {
				List<String> list = persistencyQueue.getKeys();

				if(list != null) {
					int loggingTheradCnt = 1;
					for (String key : list) {
						if (loggingTheradCnt > maxPoolSize) {
							if (Log.isFineEnabled(_logger)) {
								Log.fine(_logger, getClass(), "***********");
								Log.fine(_logger, getClass(), "*** maxPoolSize [" + maxPoolSize + "] < loggingTheradCnt [" + loggingTheradCnt + "] looping...");
								Log.fine(_logger, getClass(), "***********");
							}
							break;
						}
						// The key is skipped while it is still in the running queue. The running
						// queue and the cache are passed to onQueueEvent, so removing a key once
						// it is done is left to the EventPersistant.
						if(runningEventQueue.contains(key)) {
							if (Log.isFineEnabled(_logger)) {
								Log.fine(_logger, getClass(), "***********");
								Log.fine(_logger, getClass(), "*** LogPersitency UUID [" + key + "] is running...");
								Log.fine(_logger, getClass(), "***********");
							}
							continue;
						}
						try {
							runningEventQueue.put(key);
							if (Log.isFineEnabled(_logger)) {
								Log.fine(_logger, getClass(), "-=========================================.");
								Log.fine(_logger, getClass(), "LogPersitency UUID [" + key + "] ThreadPool Queue add Success");
							}
							// get may return null if the entry was removed after getKeys took its
							// snapshot.
							eventPersistant.onQueueEvent(persistencyQueue.get(key),runningEventQueue,persistencyQueue);
							if (Log.isFineEnabled(_logger)) {
								Log.fine(_logger, getClass(), "LogPersitency UUID [" + key + "] DB Logging Ended..");
								Log.fine(_logger, getClass(), "-=========================================.");
							}

						} catch (Exception e) {
							Log.severe(_logger, getClass(), e.getMessage());
						}
					}
				}

				try {
					// Polls every second when fewer than 10 entries are waiting, and every 50 ms
					// when there is a backlog.
					if(persistencyQueue.getSize() < 10) {
						Thread.sleep(1000);
					} else {
						Thread.sleep(50);
					}
				} catch (InterruptedException e) {
					Log.severe(_logger, getClass(), e.getMessage());
				}
			}
		}
	}

}
