/*
 * Forwards activity events to the shared EventDelegate through one lazily created instance. A
 * failure while publishing is logged as a warning and swallowed, so tracing never interrupts the
 * caller.
 */
package com.lorsalio.megaengine.common.monitor.activity;

import com.lorsalio.megaengine.common.monitor.ActivityTracer;
import com.lorsalio.megaengine.common.monitor.EventDelegate;
import com.lorsalio.megaengine.util.log.Log;

public class ActivityEventDelegate implements ActivityTracer{
	static ActivityEventDelegate instance = null;
	public String cacheName;
	
	EventDelegate eventDelegate = EventDelegate.getInstance();

	private ActivityEventDelegate() {
		
	}

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ActivityEventDelegate getInstance() {
	    if (instance == null) {
	    	instance = new ActivityEventDelegate();
	    }
	    return instance;
	}
	
	@Override
	public void publish(ActivityEvent activityEvent) {
		try {
			eventDelegate.publish(activityEvent);
		} catch (Exception e) {
			Log.warn(Log.get().getLogger(), getClass().getName(), "EventDelegate publish Error ", e);
		}
	}
	
}
