/*
 * Quartz driver that either attaches jobs to an existing scheduler named by the "ref" property or
 * creates its own scheduler, and on stop undoes only what it set up.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.util.log.Log;

import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.TriggerKey;

public class SchedulerDriver extends AbstractSchedulerDriver {
	
	public static final String COMMON = "CommonScheduler";
	public static final String ROUTE = "RouteScheduler";
	public static final String MEDIATE = "MediateScheduler";
	public static final String ORCHESTRATE = "OrchestrateScheduler";
	public static final String MONITOR = "MonitorScheduler";
	public static final String CONFIG = "ConfigScheduler";
	
	@Override
	public void start() throws Exception {
		this.setName(getPropertyAsString("name"));
		Scheduler scheduler = null;
		// With "ref" set the scheduler is shared, so start only adds jobs to it.
		String ref = getPropertyAsString("ref");
		if(ref != null){
			scheduler = getScheduler(ref);
		}else{
			scheduler = createScheduler();
		}
		addScheduleJobs(scheduler);		
	}

	@Override
	public void stop() throws Exception {
		Scheduler scheduler = null;
		String ref = getPropertyAsString("ref");
		if(ref != null){
			scheduler = getScheduler(ref);
			// Each properties entry key is used as the trigger name, with its "group" property,
			// and each trigger is removed one by one; a failure is logged and the loop moves on to
			// the next trigger.
			if(getPropertiesMap() != null){
				for(String name : getPropertiesMap().keySet()){
					try {
						Properties properties = (Properties) getPropertiesMap().get(name);
						String group = properties.getProperty("group");
						TriggerKey triggerKey = new TriggerKey(name, group);
						if (!scheduler.unscheduleJob(triggerKey)) {
				    		throw new IllegalStateException("Can not unschedule job. : " + name);
				        }
					} catch (Exception ex){
						Log.severe(getLogger(), getClass(), "Error in stop.", ex);
					}
				}
			}
		}else{
			// An owned scheduler is cleared of all jobs, then shut down waiting for running jobs
			// to finish, and then dropped.
			synchronized(syncObject) {
				
				getScheduler().clear();
                getScheduler().shutdown(true);
			}
			this.setScheduler(null);
		}		
	}

}
