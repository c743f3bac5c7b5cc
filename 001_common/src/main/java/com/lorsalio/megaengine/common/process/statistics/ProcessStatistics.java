/*
 * Tracks running service instances for monitoring. A start records the instance id with its start
 * time and increments a running counter. An end removes the id, decrements that counter and counts
 * one completion. makeEvent builds a ProcessStatisticsEvent holding the number of tracked
 * instances and how long they have been running. getThroughput drains the completion count into a
 * rate that getLastTps reports for a limited time. When "useJmx" is enabled, the instance also
 * registers itself as a JMX MBean at construction.
 */
package com.lorsalio.megaengine.common.process.statistics;

import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.core.xom.extensible.ElementExtension;
import com.mobicware.process.event.Event;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;

public class ProcessStatistics implements ProcessStatisticsMXBean{

	protected static final String JMX_TYPE_NAME = "ExecuteInfo";
	
	private static Logger logger = LoggerFactory.getLogger(ProcessStatistics.class);
	
	/**
	 * Net count of starts minus ends; it is kept apart from the map, so the two can differ.
	 */
	AtomicLong	serviceStatistics		= new AtomicLong();

	/**
	 * Completions since the last getThroughput call, which resets it to zero.
	 */
	AtomicInteger  endServiceCount = new AtomicInteger();
	
	/**
	 * Index 0 is when the last throughput was computed (epoch ms), and index 1 is that throughput.
	 */
	long[] lastTimeAndTps = {0, 0};
	
	private ConcurrentHashMap<String, Long> processExecInfo = null;

	private static class Singleton {
		private final static ProcessStatistics instance = new ProcessStatistics();
	}
	
	private ProcessStatistics() {
		processExecInfo = new ConcurrentHashMap<String, Long>(0);
		registMBean();
	}
	
	protected void registMBean() {
		// Registration happens only when the "useJmx" setting is true; the default is false.
		boolean isJmxRegist = MegawareConstant.getBooleanValue("useJmx", false);
		if(isJmxRegist){
			ObjectName objectName = null;
			try {
				objectName = JmxUtility.getBaseObjectName(JMX_TYPE_NAME, "ProcessStatistics", null);
				if (objectName != null) {
					JmxUtility.registerMBeanQuietly(this, objectName, true, Log.get().getLogger());
				}
			} catch (Exception e) {
				Log.get().getLogger().severe("[ProcessStatistics] MBean Regist error : " + e.getLocalizedMessage());
			}
		}
	}
	
	public static ProcessStatistics getInstance() {
		return Singleton.instance;
	}
	
	/**
	 * Resets only the running counter; the map of start times is kept.
	 */
	@Override
	public void clearAllProcessExecInfo() {
		serviceStatistics.set(0);
	}

	/**
	 * Clears the start times and the running counter; the completion count is left as is.
	 */
	@Override
	public void clearAllProcessStatistics() {
		processExecInfo.clear();
		serviceStatistics.set(0);
	}
	
	@Override
	public long getServiceProcessStatistics() {
		return serviceStatistics.get();
	}

	public void incrementServiceSubType(MonitorEvent monitorEvent) {
		try {
			// Recording an id that is already present overwrites its start time but still
			// increments the counter.
			processExecInfo.put(monitorEvent.getId(), monitorEvent.getStartedDate());
			serviceStatistics.incrementAndGet();
		} catch (Throwable t) {
			Log.warn(logger, t.getMessage());
		}
	}
	
	public void incrementServiceSubType(String siid) {
		try {
			// The start time is taken now, not from an event.
			processExecInfo.put(siid, Long.valueOf(System.currentTimeMillis()));
			serviceStatistics.incrementAndGet();
		} catch (Throwable t) {
			Log.warn(logger, t.getMessage());
		}
	}
	
	public void decrementServiceSubType(MonitorEvent monitorEvent) {
		try {
			// The counters are updated even when the id was never recorded.
			if (processExecInfo.containsKey(monitorEvent.getId())) {
				processExecInfo.remove(monitorEvent.getId());
			}
			serviceStatistics.decrementAndGet();
			endServiceCount.incrementAndGet();
		} catch (Throwable t) {
			Log.warn(logger, t.getMessage());
		}
	}
	
	public void decrementServiceSubType(String siid) {
		try {
			processExecInfo.remove(siid);
			serviceStatistics.decrementAndGet();
			endServiceCount.incrementAndGet();
		} catch (Throwable t) {
			Log.warn(logger, t.getMessage());
		}
	}
	
	public Event makeEvent() {
		ProcessStatisticsEvent event = new ProcessStatisticsEvent();
		calcElaspsingTimeMilles("service", event, processExecInfo);
		
		return event;
	}
	
	/**
	 * Appends a child named subType whose text is the number of tracked entries, then sorts each
	 * entry by age against one snapshot of the clock. Ages under 3000 ms count as "three", under
	 * 5000 ms as "five", under 10000 ms as "ten", and the rest as "more". An instance started 4200
	 * ms ago therefore counts under "five".
	 */
	protected void calcElaspsingTimeMilles(String subType, ElementExtension typeElement, ConcurrentHashMap<String, Long> processStatistics) {
		ElementExtension subTypeElement = new ElementExtension();
		subTypeElement.setLocalName(subType);
		subTypeElement.setText(String.valueOf(processStatistics.size()));
		typeElement.addChildElementExtensible(subTypeElement);
		
		Iterator<Long> startedTimeMilles = processStatistics.values().iterator();
		int[] elapsingTimesArray = {0, 0, 0, 0, 0};
		long gap = 0;
		final long currentTimes = System.currentTimeMillis();

		while (startedTimeMilles.hasNext()) {
			gap = currentTimes - startedTimeMilles.next();
			if (gap < 3000) {
				elapsingTimesArray[0]++;
			} else if (gap < 5000) {
				elapsingTimesArray[1]++;
			} else if (gap < 10000) {
				elapsingTimesArray[2]++;
			} else {
				elapsingTimesArray[3]++;
			}
		}
		
		subTypeElement.setAttribute("three", String.valueOf(elapsingTimesArray[0]));
		subTypeElement.setAttribute("five", String.valueOf(elapsingTimesArray[1]));
		subTypeElement.setAttribute("ten", String.valueOf(elapsingTimesArray[2]));
		subTypeElement.setAttribute("more", String.valueOf(elapsingTimesArray[3]));
	}
	
	public String getThroughput(int heartBeatInterval)
	{
		// getAndSet(0) lets each completion count in only one reading. Integer division truncates,
		// so 47 completions with an interval of 10 give 4; an interval of 0 throws
		// ArithmeticException.
		int lastTps = endServiceCount.getAndSet(0) / heartBeatInterval;
		
		lastTimeAndTps[0] = System.currentTimeMillis();
		lastTimeAndTps[1] = lastTps;
		
		if(logger.isLoggable(Level.FINER)){
        	logger.finer("Current Tps ["+lastTps+"]");
        }
		
		return String.valueOf(lastTps);
	}
	
	public int getLastTps() {
		// The cached value is reported only if it was computed within the last 300000 ms; before
		// the first computation, or after that window, the result is 0.
		if( lastTimeAndTps[0] > 0 && System.currentTimeMillis() - lastTimeAndTps[0] < 300000 ) {
			if(logger.isLoggable(Level.FINE)){
	        	logger.fine("Resource Statistics Tps ["+lastTimeAndTps[1]+"]");
	        }
			return (int)lastTimeAndTps[1];
		}
		else {
			return 0;
		}
	}
}
