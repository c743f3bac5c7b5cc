/*
 * Persists monitor events in the background. Subclasses implement jdbcSaveMonitorEvent, and each
 * inner Runnable wraps one event so a thread pool can run the save, feeding success, failure and
 * timing figures into the inherited MXBean statistics. The SQL templates carry %NAME% tokens for
 * the table and for the message and endpoint columns, which must be replaced before a statement is
 * prepared. endpointRecognizer decides which events go through the Recognizer singleton, and
 * threadPool stays null until createThreadPoolExcutor builds it.
 */
package com.lorsalio.megaengine.common.driver.event;

import com.lorsalio.megaengine.common.endpointRecognize.Recognizer;
import com.lorsalio.megaengine.common.monitor.EventListener;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.common.monitor.MonitorEventMsg;
import com.lorsalio.megaengine.common.monitor.MonitorEventUtil;
import com.lorsalio.megaengine.util.executors.ThreadPool;
import com.lorsalio.megaengine.util.executors.ThreadPoolExecutorManager;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;

import javax.sql.DataSource;

import net.sf.ehcache.Cache;

public abstract class AbstractEventPersistant extends AbstractEventPersistantMXBean implements EventListener {
  
  /**
   * Default name; createThreadPoolExcutor overwrites it with the id it is given, even a null id.
   */
  protected String      threadPoolName = "EventPersistantThreadPool";
  /**
   * Null until createThreadPoolExcutor is given both an id and properties.
   */
  protected ThreadPool  threadPool;
  protected boolean     isRegistEventDelegate = true;
  /**
   * Null unless set elsewhere; EventPersistantListener hands it out through getFailLoggingPath.
   */
  protected File failLoggingPath   = null;
  
  /**
   * Nine leading markers bind ID through RELATED, and the last three bind START_DATE, END_DATE and
   * GID. The indexes of those last three move by however many markers the %IN_MSG_PARAM%,
   * %OUT_MSG_PARAM% and %ENDPOINT_PARAM% replacements add.
   */
  protected static final String instanceInsertSql = "INSERT INTO  %INSTANCE_EVENT% (ID, NODE, SERVICEGROUP, TYPE, SUBTYPE, STATUS, REMOTE, SERVICE, RELATED,  %IN_MSG%, %OUT_MSG%, %ENDPOINT%, START_DATE, END_DATE, GID) "+
                                                    " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, %IN_MSG_PARAM%, %OUT_MSG_PARAM%, %ENDPOINT_PARAM%, ?, ?, ? ) ";
  /**
   * %IN_MSG%, %OUT_MSG% and %ENDPOINT% stand for whole "COLUMN = value" assignments, so the
   * END_DATE and key marker positions depend on what they expand to; rows match on ID, NODE and
   * TYPE together.
   */
  protected static final String instanceUpdateSql = "UPDATE  %INSTANCE_EVENT% SET GID = ?, STATUS = ?, REMOTE = ?, SERVICE = ?, RELATED =?,  %IN_MSG%, %OUT_MSG%, %ENDPOINT%, END_DATE = ?  WHERE ID = ? AND NODE=? AND TYPE=? ";
  protected static final String instanceStartUpdateSql = "UPDATE  %INSTANCE_EVENT% SET START_DATE = ?  WHERE ID = ? AND NODE=? AND TYPE=? ";
  
  protected static final String instanceStartEndpointPathUpdateSql = "UPDATE  %INSTANCE_EVENT% SET ENDPOINT = ?  WHERE ID = ? AND NODE=? AND TYPE=? ";

  /**
   * This pair updates the endpoint and the start date as two separate statements, both keyed on
   * ID, NODE and TYPE.
   */
  protected static final String instanceStartEndpointPathUpdateSql_1 = "UPDATE  %INSTANCE_EVENT% SET ENDPOINT = ?  WHERE ID = ? AND NODE=? AND TYPE=? ";
  protected static final String instanceStartEndpointPathUpdateSql_2 = "UPDATE  %INSTANCE_EVENT% SET START_DATE = ?  WHERE ID = ? AND NODE=? AND TYPE=? ";
  
  /**
   * Attachment rows are keyed by ID alone; the update rewrites every other column for that ID.
   */
  protected static final String attach_sql = "INSERT INTO %INSTANCE_ATTACH_MSG% (ID, CREATED_DATE, TYPE, MSG_LEN,  CONTENT) VALUES (?, ? , ? , ?, ? )";
  protected static final String attachUpdateSql = "UPDATE %INSTANCE_ATTACH_MSG%  SET CREATED_DATE  =? , TYPE = ? , MSG_LEN= ? ,  CONTENT = ?  WHERE ID= ?";

  protected DataSource ds;

  public class EventPersistantListener implements Runnable {
    
    MonitorEvent _event;
    
    public EventPersistantListener(MonitorEvent event) {
      _event = event;  
    }
    
    public MonitorEvent getEvent() {
      return _event;
    }
    
    public File getFailLoggingPath() {
      return AbstractEventPersistant.this.failLoggingPath;
    }
    
    /**
     * Times one save; exceptions are counted and logged but not rethrown, so a failing event does
     * not end the pool thread.
     */
    public void run() {
      if (getLogger().isLoggable(Level.FINE)) Log.fine(getLogger(), getClass(), "ThreadName :"+Thread.currentThread().getName());
      
      long startTime = System.currentTimeMillis();
      try {
        try {
          AbstractEventPersistant.this.jdbcSaveMonitorEvent(_event);
          addSuccessExecuteCout();
        } catch (Exception ex) {
          addFailExecuteCout();
          Log.severe(getLogger(), getClass(), "EventPersistantListener executor Error :"+_event.toString(), ex);
        }

      } finally {
        // Runs after success and failure alike, so failed saves also count toward the timing
        // figures; for example 7000 ms logs a warning and 12000 ms a severe entry.
        long elapsedTime = System.currentTimeMillis()-startTime;
        calcAverageExecuteTime(elapsedTime);

        if ( elapsedTime > 10000 ) {
            Log.severe(getLogger(), this.getClass(), "onEvent. ElapsedTime="+elapsedTime);
        } else if ( elapsedTime >  5000 ) {
            Log.warn(getLogger(), this.getClass(), "onEvent. ElapsedTime="+elapsedTime);              
        }          
      }
    }
    
  }
  
  
  /**
   * Works like EventPersistantListener, but also clears the event's key from the cache and the
   * bounded queue it was given.
   */
  protected class EventPersistantListener2 implements Runnable {
    
    MonitorEvent _event;
    Cache persistencyQueue;
    ArrayBlockingQueue<String> runningEventQueue;
    Object objectKey;
    
    EventPersistantListener2(MonitorEvent event, ArrayBlockingQueue<String> runningEventQueue, Cache persistencyQueue, Object objectKey ) {
      _event = event;
      this.runningEventQueue      = runningEventQueue;
      this.persistencyQueue       = persistencyQueue;
      this.objectKey           = objectKey;
    }
    
    public void run() {
      long startTime = System.currentTimeMillis();
      
      try {
        try {
          AbstractEventPersistant.this.jdbcSaveMonitorEvent(_event);
          addSuccessExecuteCout();
        } catch (Exception ex) {
          addFailExecuteCout();
          Log.severe(getLogger(), getClass(), "EventPersistantListener executor Error :"+_event.toString(), ex);
        }
      } finally {
        // Removing the key in finally releases the queue slot and the cache entry even when the
        // save threw, so a failed event is dropped, not kept for another try.
        persistencyQueue.remove(objectKey);
        runningEventQueue.remove(objectKey);
        
        long elapsedTime = System.currentTimeMillis()-startTime;
        calcAverageExecuteTime(elapsedTime);

        if ( elapsedTime > 10000 ) {
            Log.severe(getLogger(), this.getClass(), "onEvent. ElapsedTime="+elapsedTime);
        } else if ( elapsedTime >  5000 ) {
            Log.warn(getLogger(), this.getClass(), "onEvent. ElapsedTime="+elapsedTime);              
        }
      }

    }
    
  }
  
  
  /**
   * Performs the actual write; the listeners catch anything thrown here and count it as a failure.
   */
  abstract protected void jdbcSaveMonitorEvent(MonitorEvent event) throws Exception;
  
  
  /**
   * Returns the Recognizer's result in three cases: type 's' with an attachment update; type 's'
   * whose getURIProtocol result is "timer" with status 'e' or 'f'; and type 'i' with status 'e' or
   * 'f'. Any other event comes back unchanged, and null returns null. For example, a 's' timer
   * event with status 'e' is recognized, but the same event with status 's' is returned as is.
   */
  protected MonitorEvent endpointRecognizer(MonitorEvent monitorEvent) {
    if (monitorEvent == null) return monitorEvent;

    char t      = monitorEvent.getType();
    char status     = monitorEvent.getStatus();

    if (t == 's') {
      String inMessage  = null;
      String payloadMsgId = null;
      inMessage     = monitorEvent.getInMessage();
      MonitorEventMsg payloadMsg = monitorEvent.getPayload();
      if (payloadMsg != null) payloadMsgId = payloadMsg.getId();
      
      
      //Agent로부터 Attach 정보가 넘어왔을 경우 Attach 처리하고 Instance 처리는 하지 않음.. 
      if (monitorEvent.isAttachementUpdate()) {
        return Recognizer.getInstance().recognize(monitorEvent, null);
      }
      
      String remote      = monitorEvent.getRemote();
      String protocol      = MonitorEventUtil.getURIProtocol(remote);
      // A null or blank protocol skips the timer check and leaves the event unchanged.
      if ((protocol != null) && (protocol.trim().length()>0)) {
        
        //timer protocol 이면 recognize 실행
        if ("timer".equals(protocol) && (status == 'e' || status == 'f') ) return Recognizer.getInstance().recognize(monitorEvent, null);
        
        
      }
    } else if (t == 'i') {
      if ((status == 'e' || status == 'f') ) return Recognizer.getInstance().recognize(monitorEvent, null);
    }
    return monitorEvent;
    
  }

  /**
   * Stays null until a MaskingPattern entry exists; each element is a trimmed {key, value} pair.
   */
  ArrayList<String[]> maskingList = null;
  /**
   * Pairs with an empty key or value are skipped. The order follows the Properties enumeration,
   * not the order of the source, and the list is replaced only when the entry is present.
   */
  protected void initMaskingPattern() {
    Properties maskPattenProp = (Properties)getPropertiesMap().get("MaskingPattern");
    if (maskPattenProp != null) {
      Enumeration<Object> maskKeys = maskPattenProp.keys();
      String maskKey = null;
      String maskValue = null;
      maskingList = new ArrayList<String[]>(2);

      while (maskKeys.hasMoreElements() ) {
        maskKey = (String)maskKeys.nextElement();
        maskValue = maskPattenProp.getProperty(maskKey);
        if (StringUtil.isNotEmpty(maskKey) && StringUtil.isNotEmpty(maskValue)) {
          maskingList.add(new String[] {maskKey.trim(), maskValue.trim()} );
        } 
      }
    }    
  }

  /**
   * Unless both an id and properties are given, any earlier pool reference is replaced with null,
   * while the name still takes the given id.
   */
  protected void createThreadPoolExcutor(String threadPoolId, Properties properties) {
    ThreadPool threadPool = null;
    
    if ((threadPoolId != null) && (properties != null)) {
      threadPool = ThreadPoolExecutorManager.getInstance().createThreadPool(threadPoolId, properties);
    }
    
    this.threadPoolName = threadPoolId;
    this.threadPool = threadPool;    
  }
  
  /**
   * These limits are lower than the listeners': 1500 ms logs a warning, 6000 ms a severe entry,
   * and 1000 ms or less nothing.
   */
  protected void logExecutedTime(String title, long elapsedTime) {
    if ( elapsedTime > 5000 ) {
        Log.severe(getLogger(), this.getClass(), title + " ExecutedTime="+elapsedTime);
    } else if ( elapsedTime >  1000 ) {
        Log.warn(getLogger(), this.getClass(), title + " ExecutedTime="+elapsedTime);              
    }     
  }
  
  /**
   * Close errors are swallowed so that cleanup cannot replace an earlier exception; a null
   * statement is ignored.
   */
  protected void close(PreparedStatement statement) {
    try {
      if (statement != null) statement.close();
    } catch (Exception e) {
      
    }
  }
  
  /**
   * Same quiet, null-tolerant close for connections.
   */
  protected void close(Connection connection) {
    try {
      if (connection != null) connection.close();
    } catch (Exception e) {
    
    }
  }
  
}
