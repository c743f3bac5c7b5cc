/*
 * Wraps each Quartz execution of a job in a common frame. The frame skips the run if it is still
 * busy, loads the job data map, builds a log description from it, and reads an optional
 * elapsed-time threshold. It then calls the subclass's doExecute and logs the duration at a level
 * picked from how long it took. The busy flag itself is stored by the subclass through isBusy and
 * setBusy. Exceptions are logged and not passed back to Quartz.
 */
package com.lorsalio.megaengine.common.schedulejob;

import com.lorsalio.megaengine.common.logger.LoggerHandler;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.Map;
import java.util.logging.Logger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public abstract class AbstractScheduleJob implements ScheduleJob, LoggerHandler {

    private static final String keyElapsedThresholdTime = "elapsedThresholdTime";

    private long elapsedThresholdTime = 600000l;

    protected Logger logger;

    protected String jobDescription;

    protected Map<String, Object> jobDataMap;

    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

        // The clock starts before the busy check, so the error path also reports time spent in
        // setup.
        long startTimeMillis = System.currentTimeMillis();

        try {

            // This stops a run that overlaps one still in progress; a skipped run logs nothing
            // further.
            if (isBusy()) {
                Log.severe(getLogger(), this.getClass(), "Job is busy.");
                return;
            }

            try {
                setBusy(true);

                setJobDataMap(jobExecutionContext);

                setJobDescription(jobExecutionContext);

                setJobParameters();

                Log.fine(getLogger(), this.getClass(), "Start. " + getJobDescription());

                doExecute();
            } finally {
                // Cleared in finally, so a failing doExecute still leaves the job free for the
                // next run.
                setBusy(false);
            }

            // Reached only when doExecute returns normally; a failure jumps to the catch, which
            // logs its own elapsed time.
            long elapseTime = System.currentTimeMillis() - startTimeMillis;

            StringBuilder log = new StringBuilder();

            log.append("Finished. ElapsedTime=").append(elapseTime).append(getJobDescription());

            // The configured threshold is checked first. With the default of 600000 ms, a 90000 ms
            // run logs at info. If the job data sets "60000", the same run exceeds the threshold
            // and logs as severe.
            if (elapseTime > getElapsedThresholdTime()) {
                Log.severe(getLogger(), this.getClass(), log.toString());
            } else if (elapseTime > 10 * 60000l) {
                Log.severe(getLogger(), this.getClass(), log.toString());
            } else if (elapseTime > 5 * 60000l) {
                Log.warn(getLogger(), this.getClass(), log.toString());
            } else if (elapseTime > 60000l) {
                Log.info(getLogger(), this.getClass(), log.toString());
            } else if (elapseTime > 1000) {
                Log.fine(getLogger(), this.getClass(), log.toString());
            }

        } catch (Exception ex) {
            Log.severe(getLogger(), this.getClass(),
                    "Error in execute. ElapsedTime : " + (System.currentTimeMillis() - startTimeMillis)
                            + getJobDescription(),
                    ex);
        }

    }

    public Logger getLogger() {
        // Created lazily, so by default each concrete job class logs under its own logger.
        if (logger == null) {
            logger = LoggerFactory.getLogger(this.getClass());
        }
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * 로그용 JobDetail 메시지를 만든다.
     */
    private void setJobDescription(JobExecutionContext context) {

        // Without a job detail the previous description stays in place, which may be null.
        if (context == null || context.getJobDetail() == null) {
            return;
        }

        StringBuilder jobDetailLog = new StringBuilder();

        jobDetailLog.append(" [");

        jobDetailLog.append("JobDataMap=").append(getJobDataMapToString());

        jobDetailLog.append("]");

        this.jobDescription = jobDetailLog.toString();
    }

    /**
     * 잡설명을 돌려준다.
     *
     * @return 잡 설명
     */
    protected String getJobDescription() {
        return jobDescription;
    }

    /**
     * Job Data Map을 Context에서 구한다.
     */
    private void setJobDataMap(JobExecutionContext jobExecutionContext) {

        if (jobExecutionContext == null) {
            return;
        }

        jobDataMap = jobExecutionContext.getJobDetail().getJobDataMap();
    }

    /**
     * Job Data Map을 돌려준다.
     * 
     * @return Job Data Map
     */
    protected Map<String, Object> getJobDataMap() {
        return jobDataMap;
    }

    /**
     * JobDataMap 정보를 문자열화.
     * 
     * @return String
     */
    protected String getJobDataMapToString() {

        StringBuilder sb = new StringBuilder();

        sb.append("{");

        if (getJobDataMap() != null) {

            int size = getJobDataMap().keySet().size();
            int idx = 0;

            for (String key : getJobDataMap().keySet()) {

                sb.append(key).append("=").append(getJobDataMap().get(key));

                // The counter adds a comma only between entries, so a map holding a=1 and b=2
                // prints as {a=1,b=2}, and a null map prints as {}.
                if (++idx != size) {
                    sb.append(",");
                }
            }
        }

        sb.append("}");

        return sb.toString();

    }

    protected void setJobParameters() {
        try {

            // A missing key, a non-String value or a null map throws here; the exception is
            // ignored, and the current threshold is kept.
            String elapsedThresholdTimeStr = (String) getJobDataMap().get(keyElapsedThresholdTime);

            elapsedThresholdTime = Long.parseLong(elapsedThresholdTimeStr);

        } catch (Exception e) {

            // ignore

        }
    }

    public long getElapsedThresholdTime() {
        return elapsedThresholdTime;
    }

}
