/*
 * Client-side JCo driver. start registers the shared data provider with the JCo environment, then
 * tries to create each destination listed in the driver's properties map. The provider has to be
 * registered first, because creating a destination pushes its properties through that provider and
 * pings the back end. A destination whose creation throws gets its own Timer running a
 * ReconnectJcoConnetTimerTask, kept in reConnectThreadMap until the task succeeds or stop cancels
 * it. stop cancels those timers, releases the destinations, clears the manager's map and
 * unregisters the provider.
 */
package com.lorsalio.megaengine.common.driver.jco;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.sap.conn.jco.ext.Environment;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;

public class JcoClientDriver extends AbstractJcoDriver {

    @Override
    public void start() throws Exception {
        // A failure here is logged and not rethrown, so start returns normally. If provider
        // registration throws, no destination is created at all.
        try {
            initJcoDestinationDataProvider();
            initJcoDestinations();
        } catch (Exception e) {
            Log.severe(getLogger(), JcoClientDriver.class, "JcoClientDriver start Error.", e);
        }
    }

    /**
     * JCo 환경에 DestinationDataProvider를 등록한다.
     */
    protected void initJcoDestinationDataProvider() {

        JcoDestinationDataProvider jcoDestinationDataProvider = JcoDestinationDataProvider.getInstance();

        try {
            // JCo accepts only one registered provider. A second registration throws
            // IllegalStateException, which is rethrown here and then logged by start.
            Environment.registerDestinationDataProvider(jcoDestinationDataProvider);
        } catch (IllegalStateException providerAlreadyRegisteredException) {
            throw providerAlreadyRegisteredException;
        }
    }

    /**
     * 프로퍼티에 정의된 Jco Destination을 생성한다. <br>
     * 생성에 실패한 Destination은 재접속 Timer를 등록한다. <br>
     */
    protected void initJcoDestinations() {

        // One Properties per destination; reconnectInitDelay and reconnectIntervalTimes are plain
        // driver properties.
        Map<String, Object> jcoDataSourceMap = getPropertiesMap();

        if (jcoDataSourceMap.isEmpty()) {
            return;
        }

        Iterator<String> iterator = jcoDataSourceMap.keySet().iterator();
        while (iterator.hasNext()) {
            String jcoDestName = iterator.next();

            Properties logonProperties = (Properties) jcoDataSourceMap.get(jcoDestName);
            try {
                this.createJcoDestination(jcoDestName, logonProperties);
            } catch (Throwable ex) {
                Log.severe(getLogger(), getClass(),
                        "Error in create JCO Destination[" + jcoDestName + "]",
                        ex);
                // Both values are read again on each failure and fall back to 60000 ms (one
                // minute) when the property is not set.
                long initDelay = NumberUtil.toLong(
                        (String) getProperty("reconnectInitDelay"),
                        60000L);
                long intervalTimes = NumberUtil.toLong(
                        (String) getProperty("reconnectIntervalTimes"),
                        60000L);

                // Each failed destination gets its own Timer and thread. For example, three
                // failures at start give three timers, and each retries first after initDelay and
                // then every intervalTimes ms.
                Timer timer = new Timer();
                timer.schedule(new ReconnectJcoConnetTimerTask(jcoDestName, logonProperties, this),
                        initDelay, intervalTimes);

                // Stored under the destination name so that the task can remove and cancel it on
                // success, and stop can cancel it.
                this.reConnectThreadMap.put(jcoDestName, timer);

            }
        }
    }


    /**
     * 등록된 Destination들을 해제합니다.
     */
    @Override
    public void stop() throws Exception {

        Map<String, Object> dataSourceMap = getPropertiesMap();
        // With no configured destinations, stop returns before touching timers or the provider.
        if (dataSourceMap.isEmpty()) {
            return;
        }

        // Reconnect timers are cancelled first, so a failed release below cannot leave them running.
        this.stopReConnectDBThread();

        Iterator<String> iterator = dataSourceMap.keySet().iterator();
        while (iterator.hasNext()) {
            String jcoDestName = iterator.next();
            try {
                this.releaseJcoDestination(jcoDestName);
            } catch (IllegalStateException ise) {
                // never registered (SAP not reached), skip it
            }
        }

        // Clears the manager's name map, including entries whose removal failed with a
        // JCoException inside removeDestination.
        JcoDestinationManager.getInstance().clearDestinationMap();

        // The provider start() registered is unregistered, so a restarted driver can register it again.
        Environment.unregisterDestinationDataProvider(JcoDestinationDataProvider.getInstance());
    }

    /**
     * Cancels every timer in the map and logs each one. An exception for one entry is logged and
     * the loop moves on to the rest.
     */
    protected void stopReConnectDBThread() {
        try {
            Iterator<String> iterator = this.reConnectThreadMap.keySet().iterator();
            while (iterator.hasNext()) {

                String dsName = iterator.next();
                try {
                    Timer reConnectTimer = this.reConnectThreadMap.get(dsName);
                    reConnectTimer.cancel();

                    reConnectTimer = null;

                    if (Log.isInfoEnabled(getLogger())) {
                        Log.info(getLogger(), getClass(), "[" + dsName
                                + "] JCO ClientPool Reconnect Thread is Stopped ...");
                    }
                } catch (Exception e) {
                    Log.severe(getLogger(), getClass(), "[" + dsName
                            + "] JCO ClientPool Reconnect Thread Shutdown Error ["
                            + e.getMessage() + "]");
                }
            }
        } finally {
            // The cancelled timers are removed, so a restarted driver starts with an empty map.
            this.reConnectThreadMap.clear();
        }
    }
}
