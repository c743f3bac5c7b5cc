/*
 * Base for the JCo drivers. The constructor sets the JCO.USE constant to true and reads useJmx
 * into isJmxRegist. createJcoDestination and releaseJcoDestination pass destination registration
 * and removal to the JcoDestinationManager singleton. reConnectThreadMap holds one reconnect Timer
 * per destination name: subclasses add an entry when a destination fails, and
 * removeReconnectJCOTimer takes it out once the timer's task has created that destination.
 */
package com.lorsalio.megaengine.common.driver.jco;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.sap.conn.jco.JCoException;

import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractJcoDriver extends AbstractDriver {

  static final String JCO_DATA_SOURCE_TYPE_NAME = "JCODataSource";

  /**
   * Keyed by destination name. The map is concurrent because reconnect timer threads remove
   * entries through removeReconnectJCOTimer while the driver thread may iterate or clear it in
   * stop.
   */
  protected volatile ConcurrentHashMap<String, Timer> reConnectThreadMap = new ConcurrentHashMap<String, Timer>();

  boolean isJmxRegist = false;

  public AbstractJcoDriver(){
    MegawareConstant.setValue("JCO.USE", "true");
    this.isJmxRegist = MegawareConstant.getBooleanValue("useJmx", false);
  }

  protected void createJcoDestination(String destName, Properties logonProperties) throws JCoException{
    JcoDestinationManager.getInstance().createDestination(destName, logonProperties);
  }

  @Deprecated
  protected void releaseJCOClintPool(String jcoPoolName) throws Exception {
  }

  protected void releaseJcoDestination(String jcoDestName) {
    JcoDestinationManager.getInstance().removeDestination(jcoDestName);
  }

  /**
   * Reconnect 스레드 리스트에서 삭제한다.<br>
   * 재접속 Timer 작업이 Destination 생성에 성공했을 때 호출되는 메서드<br>
   */
  protected void removeReconnectJCOTimer(String dsName) {
    // The timer is cancelled too, so its thread ends with the task.
    Timer timer = reConnectThreadMap.remove(dsName);
    if (timer != null) {
      timer.cancel();
    }
    if (Log.isInfoEnabled(getLogger())) {
      Log.info(getLogger(), getClass(), "[" + dsName
          + "] Thread is terminated...");
    }
  }

}
