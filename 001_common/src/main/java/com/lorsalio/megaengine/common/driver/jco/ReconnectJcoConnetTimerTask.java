/*
 * Timer task that retries creating one failed destination on each run. On the first success it
 * cancels itself and asks the driver to remove and cancel the owning Timer. A failure is only
 * logged, so the timer runs the task again at the next interval.
 */
package com.lorsalio.megaengine.common.driver.jco;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.Properties;
import java.util.TimerTask;
import java.util.logging.Logger;

public class ReconnectJcoConnetTimerTask extends TimerTask {


    String jcoDestsName = null;
    Properties logonProperties = null;
    AbstractJcoDriver jcoDriver = null;
    Logger logger = LoggerFactory.getLogger(ReconnectJcoConnetTimerTask.class);


    public ReconnectJcoConnetTimerTask(String dsName, Properties logonProperties, AbstractJcoDriver jcoDriver) {

        this.jcoDestsName = dsName;
        this.logonProperties = logonProperties;
        this.jcoDriver = jcoDriver;

    }


    @Override
    public void run() {

        try {
            this.jcoDriver.createJcoDestination(this.jcoDestsName, this.logonProperties);
            // 성공하면 작업을 취소하고 재접속 목록에서 제거한다.
            this.cancel();
            this.jcoDriver.removeReconnectJCOTimer(jcoDestsName);
        } catch (Throwable t) {
            Log.severe(logger, getClass(), "Error in create JCO DataSource[" + this.jcoDestsName + "]", t);
        }


    }

}
