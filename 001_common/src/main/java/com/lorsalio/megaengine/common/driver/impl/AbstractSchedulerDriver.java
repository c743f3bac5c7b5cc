/*
 * Sets up a Quartz scheduler for a driver and loads its jobs. createScheduler turns the driver's
 * flat property map into Quartz properties and builds the scheduler. addScheduleJobs then
 * registers one cron job for each nested properties entry, and can add an extra one-shot run at
 * load time. The scheduler is kept in a field so that other drivers can reach it through
 * getScheduler(ref), which looks up a SchedulerDriver by name. setName must be called before
 * createScheduler, because the name becomes the Quartz instance name and thread name.
 * setJobProperties copies the configured job parameters into each JobDetail's data map.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.common.driver.Driver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.log.Log;

import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.lang3.time.DateUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

public abstract class AbstractSchedulerDriver extends AbstractDriver {

    private String name;
    private Scheduler scheduler;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public void setScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Looks up another registered driver by name and returns its scheduler, so several drivers can
     * share one Quartz instance. An unknown name, or a driver that is not a SchedulerDriver, fails
     * with IllegalStateException instead of returning null.
     */
    protected Scheduler getScheduler(String ref) throws Exception {

        Driver driver = DriverBase.getInstance().getDriver(ref);

        if (driver == null) {
            throw new IllegalStateException("Driver[" + ref + "] does not exist.");
        }

        if (!(driver instanceof SchedulerDriver)) {
                throw new IllegalStateException("Driver[" + ref + "] is not " +
                                SchedulerDriver.class.getName() + ". : " + driver.getClass().getName());
        }

        return ((SchedulerDriver)driver).getScheduler();
    }

    protected Scheduler createScheduler() throws Exception {

        // Scheduler의 Properties를 Quartz properties로 변환
        Properties properties = createEnvProperties();

        // Scheduler 생성
        SchedulerFactory schedulerFactory = new StdSchedulerFactory(properties);
        // The new scheduler is stored in the field before it is returned, so getScheduler() and
        // drivers that use getScheduler(ref) all see this same instance.
        setScheduler(schedulerFactory.getScheduler());

        return getScheduler();
    }

    /**
     * Copies every flat property into Quartz form, then sets the instance name and thread name
     * from getName(), overwriting any configured values for those two keys. The result must
     * contain org.quartz.scheduler.instanceId, which may be configured as scheduler.instanceId
     * because the prefix is added.
     */
    private Properties createEnvProperties() {

        Properties properties = new Properties();

        Iterator<String> iterator = getPropertyMap().keySet().iterator();
        while (iterator.hasNext()) {

            String key = iterator.next();
            String value = (String) getPropertyMap().get(key);

       // A value is replaced by its MegawareConstant lookup only when that lookup is non-empty;
       // otherwise the raw configured value is kept.
       String parseValue = MegawareConstant.getValue(value);

       if(parseValue != null && parseValue.length() > 0) {
           value = parseValue;
       }

            // Bare keys get the Quartz prefix, so threadPool.threadCount becomes
            // org.quartz.threadPool.threadCount, while a key already starting with org.quartz. is
            // left as it is.
            if (!key.startsWith("org.quartz.")) {
                key = "org.quartz." + key;
            }

            properties.put(key, value);
        }

        // instanceName
        properties.put("org.quartz.scheduler.instanceName", getName());

        // threadName
        properties.put("org.quartz.scheduler.threadName", getName() + "_QuartzSchedulerThread");


        if (!properties.keySet().contains("org.quartz.scheduler.instanceId")) {
            throw new IllegalStateException("Scheduler properties is bad.");
        }

        return properties;
    }

    /**
     * The key of each nested properties entry becomes both the job name and the trigger name
     * within the configured group. Entries with use=false are skipped. A failure in one entry,
     * such as an unknown class, a bad cron expression, a duplicate key or bad parameters, is
     * logged and the loop goes on to the next entry.
     */
    protected void addScheduleJobs(Scheduler scheduler) throws Exception {

        if (getPropertiesMap() != null) {

            for(String name : getPropertiesMap().keySet()) {

                try {
                    Properties properties = (Properties) getPropertiesMap().get(name);

                    String group = properties.getProperty("group");
                    String className = properties.getProperty("class");
                    String cronExpression = properties.getProperty("cronExpression");
                    boolean isFirstLoading = Boolean.parseBoolean(properties.getProperty("isFirstLoadingExecute", "false"));

          boolean use = Boolean.parseBoolean(properties.getProperty("use", "true"));

          if(use == false){
              Log.info(getLogger(), "[" + name + "] Scheduler is skipped. Because it is not use !!!");
              continue;
          }

                    // The job class is loaded through the thread's context class loader, so it can
                    // come from a loader other than the one that loaded this class.
                    ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
                    Class<? extends Job> jobClass = (Class<? extends Job>)contextClassLoader.loadClass(className);

                    JobKey jobKey  = new JobKey(name, group);
                    JobDetail job = scheduler.getJobDetail(jobKey);

                    // A job or trigger that already exists with the same name and group is treated
                    // as an error rather than being replaced.
                    if(job != null) {
                        throw new IllegalStateException("Job already exist. : " + name + "-" + group);
                    }

                    job = JobBuilder.newJob(jobClass).withIdentity(jobKey).build();

                    setJobProperties(properties, job);

                    TriggerKey triggerKey = new TriggerKey(name, group);
                    Trigger trigger = scheduler.getTrigger(triggerKey);

                    if(trigger != null) {
                        throw new IllegalStateException("Trigger already exist. : " + name + "-" + group);
                    }

                    // With do-nothing misfire handling, fire times missed while the scheduler was
                    // down or busy are skipped, and the job waits for its next cron time.
                    trigger = TriggerBuilder.newTrigger()
                        .withIdentity(triggerKey)

                        .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)
                            .withMisfireHandlingInstructionDoNothing())

                        .build();

                    scheduler.scheduleJob(job, trigger);
                    /** Scheduler 즉시 실행 정책
					   각 Job의 cron을 보면서 즉시 실행 대상이면 즉시 실행 job을 별도로 생성한다.
					   Job의 다음 시작 시간이 현재로부터 70초 이후면 즉시 Job을 별도로 생성한다.
					**/
                    if (isFirstLoading) {
                        // The extra run is made only when the next cron fire is at least 70
                        // seconds away (10 plus 60). If the next hourly fire is 30 minutes off, an
                        // Init_ job runs now; if it is 50 seconds off, the job waits for the
                        // normal fire.
                        Date preJobAfterDate = DateUtils.addSeconds(DateUtil.getCurrentDate(), 10);
                        if (trigger.getNextFireTime().getTime() >= preJobAfterDate.getTime() + 60000) {
                            // 즉시 실행 job 만들기
                            createOnlyOnceJobScheduler(scheduler, name, properties, group, jobClass);
                        }
                    }
                }
                catch(Exception ex) {
                    Log.severe(getLogger(),
                    		getClass(),
                            "Error in add. " + " Driver[" + name + "]", ex);
                }
            }
        }
    }

    /**
     * 즉시 실행 하는 Job 만들기
     * --job
     * --trigger
     *
     */
    protected void createOnlyOnceJobScheduler(Scheduler scheduler, String name, Properties properties, String group, Class<? extends Job> jobClass)
            throws SchedulerException {
        // The one-shot job and trigger keep the group and add an Init_ prefix to the name, which
        // keeps them apart from the cron job's keys. A leftover Init_ job with the same name makes
        // this throw.
        String preJobName = "Init_" + name;     // job 명
        JobKey preJobKey = new JobKey(preJobName, group);

        // job Build
        JobDetail preJob = scheduler.getJobDetail(preJobKey);
        if (preJob != null) {
            throw new IllegalStateException("Job already exist. : " + name + "-" + group);
        }

        preJob = JobBuilder.newJob(jobClass).withIdentity(preJobKey).build();
        setJobProperties(properties, preJob);

        // trigger build
        TriggerKey triggerKeyPreJob  = new TriggerKey(preJobName, group);
        Trigger triggerPreJob = scheduler.getTrigger(triggerKeyPreJob);

        if (triggerPreJob != null) {
            throw new IllegalStateException("Trigger already exist. : " + "Init_" + name + "-" + group);
        }

        TriggerBuilder<Trigger> triggerBuilder = TriggerBuilder.newTrigger().withIdentity(triggerKeyPreJob);

        // repeatSecondlyForTotalCount(1) fires once, and with no start time set the trigger starts
        // at once, so the job runs as soon as a worker thread is free.
        triggerBuilder
                .withSchedule(SimpleScheduleBuilder.repeatSecondlyForTotalCount(1));

        triggerPreJob = triggerBuilder.build();
        scheduler.scheduleJob(preJob, triggerPreJob);
    }
    /**
     * job detail bean에 job parameter set
     * @param properties
     * @param job
     */
    protected void setJobProperties(Properties properties, JobDetail job) {
        String jobParameters = properties.getProperty("jobParameters");
        if (jobParameters != null && jobParameters.length() > 0) {

            String[] parameters = jobParameters.split(";");

            if (parameters != null && parameters.length > 0) {
                for (String parameter : parameters) {
                    String[] keyValue = parameter.split("=", 2);

                    if (keyValue == null || keyValue.length != 2) {
                        throw new IllegalStateException("job parameter error. : " + parameter);
                    }

                    job.getJobDataMap().put(keyValue[0], keyValue[1]);
                }
            } else {
                throw new IllegalStateException("job parameter error. : " + jobParameters);
            }
        }
    }
}
