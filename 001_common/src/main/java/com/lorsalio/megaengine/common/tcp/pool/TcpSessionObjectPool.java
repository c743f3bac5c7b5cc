/*
 * Keeps a queue of idle MINA TCP sessions to one address, which are created through
 * TcpSessionObjectFactory and lent to and taken back from callers. getTcpSession either opens a
 * fresh session or waits on the queue, closing disconnected ones it finds; returnToObjectPool puts
 * a connected session back. A single scheduled thread runs Evictor, which trims sessions above
 * maxIdle, records network status and tops the count back up to minIdle, all judged by the
 * connector's managed session count rather than the queue size. close stops that thread and closes
 * the queued sessions.
 */
package com.lorsalio.megaengine.common.tcp.pool;

import com.lorsalio.megaengine.common.tcp.monitor.TcpMonitorService;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.pool.IoSessionObjectPool;
import com.mobicware.framework.invoker.InvokerException;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class TcpSessionObjectPool implements IoSessionObjectPool {

	private static Logger logger = LoggerFactory.getLogger(TcpSessionObjectPool.class);
	/**
	 * Cleared by close so that an eviction run already under way or scheduled does nothing
	 * afterwards.
	 */
	AtomicBoolean isPoolService = new AtomicBoolean(false);
	
	LinkedBlockingQueue<IoSession> sessionQueue;
	private AbstractSessionObjectFactory sessionObjectFactory;
	private Config config;
	private NioSocketConnector connector;
	private InetSocketAddress inetSocketAddress;
	ScheduledExecutorService evictionScheduler;
	public TcpSessionObjectPool(NioSocketConnector connector,InetSocketAddress inetSocketAddress,Config config) {
		this.isPoolService.set(true);
		this.connector = connector;
		this.inetSocketAddress = inetSocketAddress;
		sessionObjectFactory = new TcpSessionObjectFactory(connector,inetSocketAddress);
		this.sessionQueue = new LinkedBlockingQueue<IoSession>();
		this.config = config;
		// The first eviction run is delayed by maxWait; a maxWait of zero or less leaves the pool
		// with no evictor at all.
		startEvictor(config.getMaxWait());	
	}
	protected synchronized void startEvictor(long delay) {
        if(null != evictionScheduler) {
            stopEvictor();
        }
        if (delay > 0) {
        	evictionScheduler = 
                    Executors.newScheduledThreadPool(1,new ScheduleThreadFactory("Evict-"+ inetSocketAddress.toString()));
            // Repeats every timeBetweenEvictionRunsMillis after the initial delay; the executor
            // rejects a period of zero or less with IllegalArgumentException.
            evictionScheduler.scheduleAtFixedRate(
            		new Evictor(), 
                    delay,
                    config.getTimeBetweenEvictionRunsMillis(),
                    TimeUnit.MILLISECONDS
            );
        }
    }
    
    protected synchronized void stopEvictor() {
        if(null != evictionScheduler) {
            evictionScheduler.shutdown();
            evictionScheduler = null;
        }
    }
	/**
	 * Creation failures are logged and swallowed here, so a failed connect just leaves the queue
	 * unchanged.
	 */
	public void addSessionObject() throws Exception {
		 if (sessionQueue != null) {
			try {
				IoSession session = sessionObjectFactory.createSession();
				addToObjectPool(session);
			} catch (Exception e) {
				Log.severe(logger, "", e.getMessage());
			}
		 }    
	}
	
	synchronized void addToObjectPool(IoSession session) {
		// Sessions that are null or no longer connected are dropped instead of queued.
		if(session != null && session.isConnected()) {
			this.sessionQueue.add(session);
		}
	}
	
	public IoSession getTcpSession() throws Exception {
		
		// Bypasses the queue when it is empty and the connector holds some sessions but fewer than
		// maxActive: with maxActive 5, 3 managed sessions and an empty queue, a new session is
		// opened and returned directly. With 0 managed sessions this branch is skipped and the
		// caller waits on the queue.
		if(sessionQueue != null && sessionQueue.isEmpty() && connector.getManagedSessionCount() > 0 && config.getMaxActive() > connector.getManagedSessionCount() ) {
			try {
				return sessionObjectFactory.createSession();
			} catch(Exception ex) {
				throw new InvokerException(ex);
			}
		}
		try {
			while(true) {
				// Each wait lasts up to maxWait milliseconds; an invalid session is closed and the
				// loop waits again, so the total time can exceed maxWait.
				IoSession _ioSession =  sessionQueue.poll(config.getMaxWait(),TimeUnit.MILLISECONDS);
				if(_ioSession == null) {
					throw new TimeoutException("Timeout waiting for idle TcpPool object!!! ["+config.getMaxWait() +"] ms");
				}
				
				if(sessionObjectFactory.validateSession(_ioSession)) {
					if(Log.isFineEnabled(logger)) {
						Log.fine(logger, this.getClass().getName() ,"[getTcpPoolSession]-> [" + _ioSession.toString()+"]");
					}
					return _ioSession;
				} else {
					if(Log.isFineEnabled(logger)) {
						Log.fine(logger, this.getClass().getName() ,"[TcpSession is not valid]-> [" + _ioSession.toString()+"]");	
					}
					sessionObjectFactory.destroySession(_ioSession);
				}
			} //while
		} catch (InterruptedException e) {
			// On interrupt, a new session is opened if the connector is still under maxActive;
			// otherwise the interrupt is reported as a timeout.
			if(config.getMaxActive() > connector.getManagedSessionCount()) {
				try {
					return sessionObjectFactory.createSession();
				} catch(Exception ex) {
					throw new InvokerException(ex);
				}
			} else {
				Log.severe(logger, "", "Timeout waiting for idle object ["+ e.getMessage() +"]"); 
				throw new TimeoutException("Timeout waiting for idle object");
			}
		}
	}
	
	public void returnToObjectPool(IoSession session) {
		addToObjectPool(session);
	}
	
	public synchronized  void removeObjectPool(IoSession session) {
		if(sessionQueue == null ) {
			return;
		}
		
		// Only a session idle in the queue is removed; one currently lent out is not in the queue
		// and is just logged.
		if(sessionQueue.contains(session)) {
			sessionQueue.remove(session);
			if(Log.isFineEnabled(logger)) {
				Log.fine(logger, this.getClass().getName() ,new StringBuffer(" TcpSessionObject is removePool  : ")
											.append("[").append("]")
											.append(session.toString()).toString()
				);	
			}
			
		} else {
			if(Log.isFineEnabled(logger)) {
				Log.fine(logger, "", "TcpSessionObjectPool is not Exist ["+ session.toString() +"]");
			}
		}
	}
	protected void evict() {
		if(!isPoolService.get()) { // IoSessonObjectPool Service Check
			return;
		}
		if(config.isNetworkHistory()) {
			addHistoryNetworkStatus(); 
		}
		// Trims by the connector's managed count, which includes lent sessions: with 5 managed and
		// maxIdle 2, up to 3 queued sessions are polled and closed, each poll waiting up to
		// maxWait if the queue runs short.
		if(connector.getManagedSessionCount() - config.getMaxIdle() <=0 ) {
			 return;
		}

		int decrementSize =  connector.getManagedSessionCount()-config.getMaxIdle();
		for(int i = 0 ; i<decrementSize ; i++) {
			try {
				IoSession _ioSession =  sessionQueue.poll(config.getMaxWait(),TimeUnit.MILLISECONDS);
				// A timed-out poll yields null, which destroySession ignores.
				sessionObjectFactory.destroySession(_ioSession);
			} catch (InterruptedException e) {
				Log.severe(logger, "","EvictTimer - evict --> Timeout waiting for idle object ["+ e.getMessage() +"]"); 
			} 
		} //for
	}

	private void addHistoryNetworkStatus() {
		// The isNetworkHistoryCheck constant, true by default, can turn off recording even when
		// the config asks for it.
		if(!MegawareConstant.getBooleanValue("isNetworkHistoryCheck", true)) {
			return;
		}
		String addr = inetSocketAddress.toString();
		// Zero managed sessions is recorded as status E with an error message; otherwise status N
		// records managed count over maxIdle, such as 3/1.
		if(connector.getManagedSessionCount() < 1) { // Connection not exists
			String errMsg = "["+ config.getOrgCd() +"] Listener Name ["+ (config.getName() == null ? addr : config.getName()) +"] Connection count is 0 !!!";
			TcpMonitorService.getInstance().insertErrorNetworkStatus(
					config.getOrgCd(), 
					(config.getName() == null ? addr : config.getName()),
					addr,"E",errMsg
			);
		}
		else {
			TcpMonitorService.getInstance().insertNetworkStatus(
				config.getOrgCd(), 
				(config.getName() == null ? addr : config.getName()),
				addr,
				"N",connector.getManagedSessionCount() +"/"+ config.getMaxIdle()
			);
		}
	}
	protected void ensureMinIdle() {
		// With minIdle 3 and 1 managed session, two connects are attempted; each failure is
		// already logged by addSessionObject.
		int incrementPoolSize = config.getMinIdle()-connector.getManagedSessionCount();
		if(incrementPoolSize <=0 ) {
			return;
		}
		if(Log.isFineEnabled(logger)) {
			Log.fine(logger, "", 
					"TcpSessionObjectPool  Target Sever ["+ inetSocketAddress.toString() +"] "+
					"Current MinIdle ["+ config.getMinIdle() +"] "+
					"SessionCount [" + connector.getManagedSessionCount() +"] add size ["+ incrementPoolSize +"]"
			);
		}
		for(int i = 0 ; i< incrementPoolSize; i++) {
			try {
				addSessionObject();
			} catch (Exception e) {
			}
		}
	}
	private class Evictor implements Runnable {
        /**
         * Both steps catch what they throw, so one failing run neither skips ensureMinIdle nor
         * cancels later scheduled runs, which an escaping exception would do.
         */
        public void run() { 
            try {
            	TcpSessionObjectPool.this.evict(); 
            } catch(Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace(System.err);
            }  
            try {
            	TcpSessionObjectPool.this.ensureMinIdle();
			} catch (Throwable e) {
			}
        }
    }
	
	public synchronized  void close() {
		this.isPoolService.set(false);
		stopEvictor();
		// Drains only the count present at entry, each poll waiting up to maxWait; clear then
		// empties whatever is left.
		int queueSize = sessionQueue.size();
		for(int i = 0; i < queueSize ; i++) {
			try {
				sessionObjectFactory.destroySession(sessionQueue.poll(config.getMaxWait(),TimeUnit.MILLISECONDS));
			} catch (InterruptedException e) {
				Log.severe(logger, "",e.getMessage());
			}
		}
		sessionQueue.clear();
	}
	static class ScheduleThreadFactory  implements ThreadFactory {
        final ThreadGroup group;
        final AtomicInteger threadNumber = new AtomicInteger(1);
        final String namePrefix;

        ScheduleThreadFactory(String prefixName) {
            group = Thread.currentThread().getThreadGroup();
            namePrefix = prefixName+ "-schedule-";
        }

        public Thread newThread(Runnable r) {
            // Threads are named prefix-schedule-1, -2 and so on in the creating thread's group; a
            // stack size of 0 leaves the size to the JVM.
            return new Thread(group, r, 
                                  namePrefix + threadNumber.getAndIncrement(),0);
        }
    }
	/**
	 * Settings the pool reads on each use; timings are in milliseconds, and the defaults allow one
	 * session, a 3 second wait and a one minute eviction period.
	 */
	public static class Config {
		String orgCd = null;
		String name = null;
		
		long maxWait = 3000;
		int initialSize = 1;
		int maxActive = 1; 
		int maxIdle = 1;
		int minIdle = 1;
		long timeBetweenEvictionRunsMillis = 1000*60; // 1 minute.
		boolean testWhileIdle = true;		
		boolean networkHistory = true;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getOrgCd() {
			return orgCd;
		}
		public void setOrgCd(String orgCd) {
			this.orgCd = orgCd;
		}
		public long getMaxWait() {
			return maxWait;
		}
		public int getInitialSize() {
			return initialSize;
		}
		public int getMaxActive() {
			return maxActive;
		}
		public int getMaxIdle() {
			return maxIdle;
		}
		public int getMinIdle() {
			return minIdle;
		}
		public long getTimeBetweenEvictionRunsMillis() {
			return timeBetweenEvictionRunsMillis;
		}
		public boolean isTestWhileIdle() {
			return testWhileIdle;
		}
		public void setMaxWait(long maxWait) {
			this.maxWait = maxWait;
		}
		public void setInitialSize(int initialSize) {
			this.initialSize = initialSize;
		}
		public void setMaxActive(int maxActive) {
			this.maxActive = maxActive;
		}
		public void setMaxIdle(int maxIdle) {
			this.maxIdle = maxIdle;
		}
		public void setMinIdle(int minIdle) {
			this.minIdle = minIdle;
		}
		public void setTimeBetweenEvictionRunsMillis(
				long timeBetweenEvictionRunsMillis) {
			this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
		}
		public void setTestWhileIdle(boolean testWhileIdle) {
			this.testWhileIdle = testWhileIdle;
		}
		public boolean isNetworkHistory() {
			return networkHistory;
		}
		public void setNetworkHistory(boolean networkHistory) {
			this.networkHistory = networkHistory;
		}
	}
}
