/*
 * Holds the shared JMX state for an event delegate: two atomic counters that subclasses increase
 * and the bean getters read, and the object name the instance is registered under. Subclasses
 * supply the listener names and call registFilterMBean when JMX is on.
 */
package com.lorsalio.megaengine.common.monitor;

import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;

import java.util.concurrent.atomic.AtomicLong;

import javax.management.ObjectName;

public abstract class AbstractEventDelegateMXBean implements EventDelegateMXBean {
	
	protected ObjectName objName = null;
    protected final static String JMX_TYPE_NAME = "ExecuteInfo";
    
    protected AtomicLong executeCount = new AtomicLong(0);
    protected AtomicLong executePropagateCount = new AtomicLong(0);
    
    protected boolean isJmxRegist = false;
    
    /**
     * Builds the object name from the fixed type and the given bean name. Any failure is logged as
     * severe and not thrown, so building the subclass carries on without JMX.
     */
    protected void registFilterMBean(String mbeanName){
        try {
        	objName = JmxUtility.getBaseObjectName(JMX_TYPE_NAME, mbeanName, null);
            if (objName != null)
                JmxUtility.registerMBeanQuietly(this, objName, true, Log.get().getLogger());
        } catch (Exception e) {
            Log.get().getLogger().severe(JMX_TYPE_NAME + " name[" + "EventDelegate" + "] MBean regist error : " + e.getLocalizedMessage());
        }
    }
    
	@Override
	public abstract String[] getListenerNames();
	
	
	@Override
	public long getExecuteCount() {
		return executeCount.get();
	}


	@Override
	public long getExecutePropagateCount() {
		return executePropagateCount.get();
	}


	@Override
	public void reset() {
		executeCount.set(0);
	}

}
