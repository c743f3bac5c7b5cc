/*
 * Throttles requests bound for named endpoints through one shared instance. Callers pass a
 * ControlInfo and a settings array to control. It keeps one EndpointControlInfo per endpoint name
 * and applies the pause flag, the queue-size limit and the thread-count limit. When a request
 * can't proceed, it waits or throws ServiceTerminateException. A true result means a slot was
 * taken and a queue item added, so release for the same endpoint name must follow, for example
 * through EndpointControlReleaseHandler; release frees the slot and signals the oldest queued
 * item.
 */
package com.lorsalio.megaengine.common.eventHandler;

import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * endpoint로 전송되는 요청의 전송량을 제어한다.
 * 제어는 EndpointControl.ControlInfo 객체로 부터 받은 inf에 의해 결정된다.
 */
public class EndpointControl {
	static final Logger logger = LoggerFactory.getLogger(EndpointControl.class);
	/**
	 * EndpointControl 의 singleton instance
	 */
	static EndpointControl instance;
	
	/**
	 * control inf의 instance를 endpoint의 이름을 key로 저장한다.
	 */
	Map<String, EndpointControlInfo> controlMap = new ConcurrentHashMap<String, EndpointControlInfo>();
	
	public static final String ENDPOINTCONTROLRELEASEHANDLER_NAME= "EndpointControlReleaseHandler";
	/**
	 * Lazily creates the single instance; synchronized so that concurrent first calls can't build
	 * two.
	 */
	public static synchronized EndpointControl getInstance() {
		if(instance==null)
			instance = new EndpointControl();
		return instance;
	}
	
	private EndpointControl() {
		
	}

	/**
	 * request를 제어한다.
	 * @param controlInfo 제어 정보 객체
	 * @param endpointInfo endpoint 설정 정보 (일시정지 여부, queue 크기 제한, thread 수 제한)
	 * @return true이면 release를 호출해야 한다.
	 */
	public boolean control(ControlInfo controlInfo, String[] endpointInfo) {
		EndpointControlInfo info  = null;
		// Lookup-or-create and the settings update run under this lock, so two requests for a new
		// endpoint share one info object. The settings are written into that shared object, so the
		// latest caller's values apply to every later request for the endpoint; a null array
		// leaves earlier values in place.
		synchronized(this) {
		    info  = controlMap.get(controlInfo.getEndpointName());
			if(info==null) {
				info = createEndpointControlInfo(controlInfo.getEndpointName());
				controlMap.put(controlInfo.getEndpointName(), info);
			}
			
			
			if(endpointInfo!=null) {
				// Only "yes" or "true", in any case, pauses the endpoint; any other value clears
				// the pause.
				if("yes".equalsIgnoreCase(endpointInfo[0]) || "true".equalsIgnoreCase(endpointInfo[0])) 
					info.setIsPause(true);
				else
					info.setIsPause(false);
				
				// Limits are parsed as ints, so a non-numeric value throws NumberFormatException
				// out of this method.
				if(StringUtil.isNotEmpty(endpointInfo[1]) && !"unlimited".endsWith(endpointInfo[1])) 
					info.setQueueSizeLimit(Integer.parseInt(endpointInfo[1]));
				
				if(StringUtil.isNotEmpty(endpointInfo[2]) && !"unlimited".endsWith(endpointInfo[2])) 
					info.setThreadCount(Integer.parseInt(endpointInfo[2]));
			} 
			
		}
		
		
		
		
		// A paused endpoint rejects every request before expiry or limits are checked.
		if(info.isPause) {
			logger.fine("This is endpoint was Blocking!");
		    throw new ServiceTerminateException("This is endpoint was Blocking!");
		}
		
		
		logger.fine("This endpoint controlled!");
		
		//유효 시간 체크
		long ttl=0l;
		// Expiry text is read as yyyy-MM-dd HH:mm:ss in the default time zone. When it is absent,
		// ttl stays 0, which means no expiry.
		if(StringUtil.isNotEmpty(controlInfo.getExpiredTimeValue())) {
			try {
				ttl = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(controlInfo.getExpiredTimeValue()).getTime();	
				if(System.currentTimeMillis() > ttl) {
					logger.fine("This is message has expired.");
					throw new ServiceTerminateException("This is message has expired.");
				}
			} catch (Exception e) {
				throw new ServiceTerminateException("This is message has expired.");
			}
		}
		
		
		
		//제한이 설정 되지 않아 무제한
		if(info.queueSizeLimit==0 && info.threadSizeLimit==0)
			return false;
		
		
		// Reached only when at least one limit is set; the slot and queue item taken here are what
		// release gives back later.
		boolean controlld = info.control(ttl);
		if(!controlld) {
			throw new ServiceTerminateException();
		}
		
		return controlld;
		
	}
	
	
	/**
	 * control을 해제 한다.
	 * @param endpointName endpoint의 이름
	 */
	public void release(String endpointName) {
		EndpointControlInfo info  = controlMap.get(endpointName);
		if(info==null) {
			// A name that never went through control has no entry, so releasing it fails.
			throw new IllegalArgumentException("EndpointControlInfo is null!");
		}
		info.release();
	}
	
	/*
	 *create EndpointControlInfo 
	 */
	EndpointControlInfo createEndpointControlInfo(String endpointName) {
		return new EndpointControlInfo();
	}
	
	
	/**
	 * Holds one endpoint's state: the limits from the latest settings, a count of requests holding
	 * a slot, and a queue with one item per admitted request that hasn't been released.
	 */
	public final static  class EndpointControlInfo{
		/**
		 * endpoint의 이름
		 */
		String endpointName;
		
		boolean isPause;
		int queueSizeLimit;
		int threadSizeLimit;
		long timeLimit;
		
		
		AtomicInteger activeThreadCount;
		ConcurrentLinkedQueue<ControlItem> queue = new ConcurrentLinkedQueue<ControlItem>();
		
		EndpointControlInfo() {
			activeThreadCount = new AtomicInteger(0);
		}
		
		
		void setIsPause(boolean isPause) {
			this.isPause = isPause;
		}
		
		void setQueueSizeLimit(int queueSizeLimit) {
			this.queueSizeLimit = queueSizeLimit;
		}
		
		void setThreadCount(int threadCount) {
			this.threadSizeLimit = threadCount;
		}
		
		boolean control(long expiredTime) {
			logger.fine("queueSizeLimit:" + queue.size());
			// The queue size counts requests that were admitted but not yet released. For example,
			// with a limit of 3 and 3 outstanding, a fourth request is rejected at once instead of
			// waiting.
			if(queueSizeLimit>0 && queueSizeLimit<=queue.size()) {
				logger.fine("***This endpoint queue size limited!");
				throw new ServiceTerminateException("This endpoint queue size limited!");
			}
		
			
			
			ControlItem controlItem=null;
			boolean acquired = false;
			
			// With a thread limit, the request tries for a slot and, if none is free, polls once a
			// second until one frees or expiredTime passes; an expiredTime of 0 polls without end.
			// For example, with a limit of 2 and 2 active, a third caller sleeps until a release
			// drops the count to 1.
			if(threadSizeLimit>0 && !(acquired = tryAcquire())) 
			{
				while((expiredTime<=0 || System.currentTimeMillis()<=expiredTime) && !(acquired = tryAcquire())) {
				try {
					Thread.sleep(1000l);
				}catch (InterruptedException e) {
					// Restores the interrupt flag before turning the interruption into a
					// rejection.
					Thread.currentThread().interrupt();
					throw new ServiceTerminateException("This thread was interrupted!");
				}
			}
				controlItem = new ControlItem();
				controlItem.setExpiredTime(expiredTime);
				if(!acquired) {
					logger.fine("This is message has expired!");
					throw new ServiceTerminateException("This is message has expired!");
				}
			} else {
				// expiredTime 0은 유효 시간이 지정되지 않은 경우
				if(expiredTime>0 && System.currentTimeMillis()>expiredTime) {
					// Gives back a slot taken by the first tryAcquire, so an expired request
					// doesn't keep holding it.
					if(acquired)
						activeThreadCount.decrementAndGet();
					logger.fine("This is message has expired.");
					throw new ServiceTerminateException("This is message has expired.");
				}
			}
			
			
			controlItem = new ControlItem();
			queue.offer(controlItem);
			controlItem.setExpiredTime(expiredTime);
			// tryAcquire has already counted acquired requests. Without a thread limit the count
			// is raised here instead, so release's decrement stays balanced.
			if(!acquired)
				activeThreadCount.incrementAndGet();
			
			return true;
		}
		
		/**
		 * A compare-and-set loop: it reads the count, refuses at the limit, and retries when
		 * another thread changed the count between the read and the set, so the count can't pass
		 * the limit through this path.
		 */
		private boolean tryAcquire() {
			while(true) {
				int current = activeThreadCount.get();
				if(threadSizeLimit>0 && current>=threadSizeLimit)
					return false;
				if(activeThreadCount.compareAndSet(current, current+1))
					return true;
			}
		}
		
		/**
		 * Frees one slot and takes the oldest queue item, signalling it, so the queue size drops
		 * by one.
		 */
		void release() {
			activeThreadCount.decrementAndGet();
			
			ControlItem controlItem = queue.poll();
			if(controlItem!=null)
				controlItem.get();
		}
	} //end-class EndpointControlInfo
	
	
	/**
	 * Marks one admitted request and records the creating thread, whose object serves as the
	 * monitor for waiting and waking.
	 */
	public final static class ControlItem {
		Thread thread;
		
		long started;
		long expiredTime;
		boolean isGet;
		boolean isClosed;
		boolean isExpired;
		
		
		
		ControlItem() {
		    thread = Thread.currentThread();
			started = System.currentTimeMillis();
		}
		
		public void setExpiredTime(long expiredTime) {
			this.expiredTime = expiredTime;
		}
		
		/**
		 * Waits in rounds of 5 seconds on the recorded thread's monitor until the item is closed,
		 * expiredTime has passed, or get has signalled it; interruptions are only logged. With an
		 * expiredTime of 0, the first wakeup marks the item expired.
		 */
		public void control() {
			while(true) {
		        synchronized (thread) {
		
		         try {
					thread.wait(5000l);
				} catch (InterruptedException e) {
					logger.logp(Level.FINE, getClass().getName(), "doWait","", e);
				}
		         
		         if(isClosed)
		        	 break;
		         
		         if(System.currentTimeMillis()>expiredTime) {
		        	 isExpired = true;
		        	 break;
		         } else if(isGet)
		            break;
		         
		    	} 
		        
	    	}
		}
		
		/**
		 * 대기 중인 thread를 깨운다.
		 */
		void wakeup() {
			synchronized (thread) {
				thread.notifyAll();
			}
		}
		
		/**
		 * Sets the flag under the same monitor that control waits on, so a woken waiter sees it.
		 */
		void get() {
			synchronized (thread) {
				isGet = true;
				wakeup();
			}
		}
	} //end-class ControlItem
	
	/**
	 * Per-request input to control: the endpoint key and optional expiry text.
	 */
	public final static class ControlInfo {
		/**
		 * endpoint의 이름
		 */
		String endpointName;
		String expiredTimeValue;
		
		
		public String getEndpointName() {
			return endpointName;
		}
		public void setEndpointName(String endpointName) {
			this.endpointName = endpointName;
		}
		public String getExpiredTimeValue() {
			return expiredTimeValue;
		}
		public void setExpiredTimeValue(String expiredTimeValue) {
			this.expiredTimeValue = expiredTimeValue;
		}
	} //end-class ControlInfo
	
	/**
	 * Kept in the session so the endpoint's slot can be returned after processing; relase should
	 * run once for each true result from control.
	 */
	public final static class EndpointControlReleaseHandler {
		
		String endpointName;
		
		EndpointControlReleaseHandler(String endpointName) {
			this.endpointName = endpointName;
		}
		
		public void relase() {
			EndpointControl.getInstance().release(endpointName);
		}
	}
}
