/*
 * Fans monitoring events out from the Immp event bus to registered listeners through one
 * process-wide instance. onEvent and publish only enqueue into whichever of two queues is current.
 * A background Publisher thread swaps the current queue every 100 ms, drains the other one and
 * calls _publish for each event. _publish gives each listener its own clone of the event and runs
 * it on the thread pool, or inline on the publisher thread when no pool is set. dispose detaches
 * from Immp, stops the publisher loop and unregisters the JMX bean.
 */
package com.lorsalio.megaengine.common.monitor;

import com.lorsalio.megaengine.common.endpointRecognize.Recognizer;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.xml.XomUtil;
import com.mobicware.core.Mobicware;
import com.mobicware.core.util.array.ArrayUtil;
import com.mobicware.core.xom.builder.XOMBuilder;
import com.mobicware.immp.EventHandler;
import com.mobicware.immp.Immp;
import com.mobicware.process.event.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

/** 
 * <strong>EventDelegate</strong> disepatches received message events which received from Message Flow to registered listeners.
 * 
 * 
 */
public class EventDelegate extends AbstractEventDelegateMXBean implements EventHandler {
    
    public static final String LISTENER_NAME = "EventDelegate";
    
    private Logger logger = LoggerFactory.getLogger(EventDelegate.class);
    
    static { // XOM 빌더에 모니터 이벤트 클래스를 등록한다.
        QName qName = new QName(Mobicware.getNamespaceURI(), "monitorEvent");
        XOMBuilder.addClassInfo(qName, MonitorEvent.class.getName());
        
        qName = new QName(Mobicware.getNamespaceURI(), "monitorEventMsg");
        XOMBuilder.addClassInfo(qName, MonitorEventMsg.class.getName());
    }

    // singleton pattern.
    static EventDelegate instance;

    /**
     * Synchronized, because the constructor starts a thread and registers with Immp; concurrent
     * first calls must not each do that.
     */
    public static synchronized EventDelegate getInstance() {
        if (instance == null)
            instance = new EventDelegate();
        return instance;
    }

    /**
     * Replaced as a whole under the instance lock and never changed in place, so _publish can
     * iterate a copy of the reference it read without locking.
     */
    EventListener[] eventListeners;
    
    BlockingQueue<Event> events;

    BlockingQueue<Event> left = new LinkedBlockingQueue<Event>();
    BlockingQueue<Event> right = new LinkedBlockingQueue<Event>();

    Publisher publisher;
   
    ThreadPoolExecutor threadPoolExecutor;
    
    /**
     * Package-private; callers use getInstance. The publisher thread starts at once, so events
     * that arrive before any subscribe are drained and reach no listener.
     */
    EventDelegate() {
    	events = left;
        eventListeners = new EventListener[0];

        publisher = new Publisher();
        new Thread(publisher, Publisher.class.getName()).start();
        
        Immp.getInstance().addEventListener(this);
        
        isJmxRegist = MegawareConstant.getBooleanValue("useJmx", false);
        
        if(isJmxRegist){
        	registFilterMBean(LISTENER_NAME);
        }
    }
    
    public void setThreadPoolExecutor(ThreadPoolExecutor threadPoolExecutor) {
		this.threadPoolExecutor = threadPoolExecutor;
	}

    /**
     * register a listener for actual handling in the MessageFlowList.
     * 
     * @param eventListener
     */
    public void subscribe(EventListener eventListener) {
        synchronized (this) {
            // Assigns the new array under the lock, so concurrent subscribe and unsubscribe calls
            // do not lose each other's changes.
            eventListeners = (EventListener[]) ArrayUtil.increase(eventListeners, eventListener, EventListener.class);
        }
    }
    
    /**
     * remove one registered listener.
     */
    public void unsubscribe(EventListener eventListener) {
        synchronized (this) {
            // Copies into a list because the array has a fixed size. List.remove drops only the
            // first equal entry, so a listener subscribed twice stays once.
            List<EventListener> listeners = new ArrayList<EventListener>(Arrays.asList(eventListeners));
            listeners.remove(eventListener);
            eventListeners = listeners.toArray(new EventListener[0]);
        }
    }

    /**
     * remove all registered listeners.
     */
    public void removeAllSubscribe() {
        synchronized (this) {
        	eventListeners = null;
        	eventListeners = new EventListener[0];
        }
    }
    
    @Override
    public void onEvent(Event event) {
        // Offers to the queue that is current at this moment. The queues are created without a
        // capacity, so offer only fails at Integer.MAX_VALUE elements, and the count rises for
        // each call.
        events.offer(event);
        executeCount.incrementAndGet();
    }
    
    /* (non-Javadoc)
     * @see com.mobicware.immp.EventHandler#getListenerName()
     */
    public String getListenerName() {
        return "EventDelegate";
    }

    public void publish(Event event) {
        events.offer(event);
        executeCount.incrementAndGet();
    }
    
    /**
     * Immp no longer delivers to this instance. The publisher stops at its next loop check, after
     * finishing the current cycle. The singleton is cleared only when listeners were still set.
     */
    public void dispose(){
    	if(eventListeners != null){
    		eventListeners = null;
    		instance = null;
    	}
    	// The flag stops the loop only after the current cycle, which may still call _publish.
    	// With the listeners already set to null, that call delivers nothing.
    	Immp.getInstance().removeEventListener(this);
    	publisher.isStart = false;
    	publisher = null;
    	threadPoolExecutor = null;
    	reset();
    	
        if (objName != null) {
            try {
                JmxUtility.unregisterMBean(objName);
            } catch (Exception e) {
                Log.get().getLogger().severe("ExecuteInfo name[" + objName.getCanonicalName() + "] MBean unregister error : " + e.getLocalizedMessage());
            }
        }
    }
    
    /**
     * Reads both fields once into locals, so a concurrent subscribe, unsubscribe or dispose
     * changes the target set only for the next event. With three listeners, indexes 0 and 1 get
     * clones and index 2 gets the original, so no two listeners share one event object.
     */
    void _publish(Event event) {
        EventListener[] eventListeners = this.eventListeners;
        ThreadPoolExecutor threadPoolExecutor = this.threadPoolExecutor;
        if (eventListeners != null) {
        	
            for (int i = 0; i < eventListeners.length; i++) {
            	Event cloned = null;
            	if(i != eventListeners.length-1){
            		try {
            			cloned = event.cloneEvent();
                    } catch (Exception e) {
                        logger.logp(Level.FINEST, getClass().getName(), "_publish", "Event clone error!", e);
                    }
            	}else{
            		cloned = event;
            	}
            	
                EventListener listener = eventListeners[i];

                // With a pool, each listener runs as its own Worker task. Without one, listeners
                // run in order on the publisher thread, and each exception is logged so the rest
                // still get the event.
                if(threadPoolExecutor != null){
                	Worker worker = new Worker(listener, cloned);
                	threadPoolExecutor.execute(worker);
                } else {
                	try {
                		listener.onEvent(cloned);
                	} catch (Exception e) {
                		logger.logp(Level.SEVERE, getClass().getName(), "_publish", "Event listener error!", e);
                	}
                }
            }

        } 
    }

    class Publisher implements Runnable {
        
        volatile boolean isStart = true;

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // Each cycle sleeps, points producers at right, drains left fully, sleeps again,
            // points them back at left and drains right. An event offered to a queue around a swap
            // is picked up at the latest when that queue is next drained.
            while (isStart) { // 두 개의 큐를 번갈아 사용하며 처리한다.
                try {
                    Thread.sleep(100);
                    events = right; // Message를 추가하는 스레드는 right를 사용
                    Event event = left.poll();
                    while (event != null) {

                        _publish(event);
                        event = left.poll(); // 하나씩 빼서 보낸다.
                    }
                    Thread.sleep(100);
                    events = left;
                    event = right.poll();
                    while (event != null) {

                        _publish(event);
                        event = right.poll(); // 하나씩 빼서 보낸다.
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }

        }
    }
    
    class Worker implements Runnable {
    	EventListener listener;
    	Event event;
    	
    	Worker(EventListener listener, Event event) {
    		this.listener = listener;
    		this.event = event;
		}

		@Override
		public void run() {
			// Times the optional trace plus the listener call and reports slow runs through
			// logExecutedTime. The finally block drops both references, so a Worker object that is
			// kept around does not hold the event.
			try {
				long curMillis = System.currentTimeMillis();
				
				if (Log.isFinestEnabled(logger))
					Log.finest(logger, getClass(), "Delegated event.\n" + XomUtil.toString(event, true));
				
				listener.onEvent(event);
				
				logExecutedTime("Run EventDelegate.", System.currentTimeMillis() - curMillis);
			} finally {
				listener = null;
				event = null;
			}
		}
    }
    
    /**
     * MonitorEvent 의 Endpoint 를 인식한다.
     */
    Event endpointRecognizer(Event event) {
    	// Non-monitor events pass through unchanged. For type 's', recognition runs when the
    	// incoming message id equals the payload id; otherwise it runs only when the remote's
    	// protocol is "timer" and the status is 'e' or 'f'. For type 'i', it runs on status 'e' or
    	// 'f'. A failed recognition is logged and the input event is returned. Example: type 's',
    	// in-message "m1", payload id "m2", timer remote, status 's' returns the input.
    	if (!(event instanceof MonitorEvent))
    		return event;
    	
    	MonitorEvent monitorEvent = (MonitorEvent) event;
    	char t = monitorEvent.getType();
    	char status = monitorEvent.getStatus();

    	if (t == 's') {
    		String msgId = null;
    		String loggedId = null;
    		msgId = monitorEvent.getInMessage();
    		MonitorEventMsg msg = monitorEvent.getPayload();
    		if (msg != null) {
    			loggedId = msg.getId();
    		}
    		if (msgId != null && loggedId != null && msgId.equals(loggedId)) {
    			try {
    				event = Recognizer.getInstance().recognize((MonitorEvent) event, null);
    			} catch (Exception e) {
    				logger.logp(Level.SEVERE, getClass().getName(), "recognize", "Recognize error!", e);
    			}
    		} else {
    			String remote = monitorEvent.getRemote();
    			String protocol = MonitorEventUtil.getURIProtocol(remote);
    			if (protocol != null && protocol.trim().length() > 0) {
    				if ("timer".equals(protocol)) {
    					if (status == 'e' || status == 'f') {
	    					try {
	    						event = Recognizer.getInstance().recognize((MonitorEvent) event, null);
	    					} catch (Exception e) {
	    						logger.logp(Level.SEVERE, getClass().getName(), "recognize", "Recognize error!", e);
	    					}
	    					
    					}
    				}
    			}
    		}
    	
    	} else if (t == 'i') {
    		if (status == 'e' || status == 'f') {
				try {
					event = Recognizer.getInstance().recognize((MonitorEvent) event, null);
				} catch (Exception e) {
					logger.logp(Level.SEVERE, getClass().getName(), "recognize", "Recognize error!", e);
				}
			}
    	}
    	
    	return event;
    }

    /**
     * Logs severe above 5000 ms, warns above 1000 ms, and does nothing otherwise; 3200 ms gives a
     * warning.
     */
    private void logExecutedTime(String title, long elapsedTime) {
		if (elapsedTime > 5000) {
			Log.severe(logger, getClass(), title + " ExecutedTime=" + elapsedTime);
		} else if (elapsedTime > 1000) {
			Log.warn(logger, getClass(), title + " ExecutedTime=" + elapsedTime);
		}
	}
    
	@Override
    public String[] getListenerNames(){
    	String[] listenerNames = new String[eventListeners.length];
    	for (int i = 0; i < eventListeners.length; i++) {
    		listenerNames[i] = eventListeners[i].getClass().getName();
    	}
    	return listenerNames;
    }

	@Override
	public int getLeftQueueSize() {
		return left.size();
	}

	@Override
	public int getRightQueueSize() {
		return right.size();
	}

}
