/*
 * JCo calls getDestinationProperties to fetch a destination's logon properties. The manager calls
 * changeProperties when it creates a destination, which stores the properties and notifies the
 * listener set through setDestinationDataEventListener. The store is a HashMap guarded by
 * synchronizing on the map itself. The driver registers the instance from getInstance, and the
 * manager writes to that same instance. A missing entry means the destination is unknown, and an
 * empty entry is reported as misconfigured.
 */
package com.lorsalio.megaengine.common.driver.jco;

import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.sap.conn.jco.ext.DataProviderException;
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * <p> Description: Supplies JCo with the connection parameters of each
 * destination from an in-memory store keyed by destination name.
 *
 */
public class JcoDestinationDataProvider implements DestinationDataProvider {

  private static Logger logger = LoggerFactory.getLogger(JcoDestinationDataProvider.class);

  private static JcoDestinationDataProvider jcoDestinationDataProvider = null;

  /**
   * Set through setDestinationDataEventListener. fireDestinationDeletedEvent skips the call while
   * it is null.
   */
  private DestinationDataEventListener eventListener;

  /**
   * return Singleton JcoDestinationDataProvider Object.
   */
  public static JcoDestinationDataProvider getInstance() {
    if (JcoDestinationDataProvider.jcoDestinationDataProvider == null) {
      JcoDestinationDataProvider.jcoDestinationDataProvider =
              new JcoDestinationDataProvider();
    }
    return JcoDestinationDataProvider.jcoDestinationDataProvider;
  }

  /**
   * Destination Name을 Key로 한 프로퍼티의 저장소.
   */
  private HashMap<String, Properties> destinationStorage =
          new HashMap<String, Properties>();

  public Properties getDestinationProperties(String destinationName) {
    /*
     * Read destinations properties.
     * Empty properties are reported as an invalid configuration.
     */
    try {
      Properties p;
      // Only the lookup holds the lock. The stored Properties object itself is returned, not a
      // copy.
      synchronized (this.destinationStorage) {
        p = this.destinationStorage.get(destinationName);
      }
      if (p == null) {
        // Null tells JCo that this provider has no destination of that name.
        return null;
      }
      else if (p.isEmpty()) {
        throw new DataProviderException(
                DataProviderException.Reason.INVALID_CONFIGURATION,
                "destination configuration is incorrect", null);
      }
      else {
        return p;
      }
    }
    catch (RuntimeException re) {
      // Unexpected runtime errors reach JCo as a DataProviderException with reason INTERNAL_ERROR.
      throw new DataProviderException(
              DataProviderException.Reason.INTERNAL_ERROR, re);
    }
  }

  /*==========================================================================*/
  /*               Supports DestinationDataEventListener                      */
  /*==========================================================================*/

  public boolean supportsEvents() {
    // Returning true makes JCo hand over its listener, which changeProperties and
    // fireDestinationDeletedEvent then notify.
    return true;
  }

  public void setDestinationDataEventListener(
          DestinationDataEventListener eventListener) {
    this.eventListener = eventListener;
  }

  public void fireDestinationDeletedEvent(String destinationName) {
    if (this.eventListener != null) {
      this.eventListener.deleted(destinationName);
    }
  }

  /**
   * eventListener에 properties 변경 이벤트 발행.
   */
  void changeProperties(String destinationName, Properties properties) {
    // Storing and notifying happen under the map's lock, so lookups from other threads wait until
    // the listener has been told.
    synchronized (this.destinationStorage) {
      // A null argument deletes the entry. The listener hears of it only if an entry was actually
      // removed, so deleting an unknown name does nothing.
      if (properties == null) {
        if (this.destinationStorage.remove(destinationName) != null) {
          this.eventListener.deleted(destinationName);
        }
      }
      else {
        this.destinationStorage.put(destinationName, properties);
        this.eventListener.updated(destinationName); // create or updated state.
        if (logger.isLoggable(Level.INFO)) {
          // The password is dropped from a clone before logging, so the stored properties keep it.
          Properties logged = (Properties) properties.clone();
          logged.remove("jco.client.passwd");
          logger.info("DestinationDataEventListener Updated!, "
                  + "Destination Name=[" + destinationName + "], "
                  + "Properties=" + logged.toString());
        }
      }
    }
  }
}
