/*
 * Manages Tmax WebT connection pool groups. start publishes the webt.properties setting as a
 * system property, initializes WebtProperties, starts the pool monitor, then builds one pool group
 * per destination in the Properties map. A destination whose group cannot be created gets its own
 * Timer that retries until it succeeds, and reConnectTmaxThreadMap holds these timers by
 * destination name under the map's own lock. stop destroys all pools and cancels any remaining
 * timers.
 */
package com.lorsalio.megaengine.common.driver.tmax;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.number.NumberUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import tmax.webt.WebtConnectionPool;
import tmax.webt.WebtIOException;
import tmax.webt.util.WebtProperties;

public class TmaxClientDriver extends AbstractTmaxDriver {
	
	
	/**
	 * Pool defaults are kept as strings so they pass through the same Integer.parseInt as
	 * configured values.
	 */
	private static String INIT = "10";
	private static String MAX = "50";
	private static String INC = "5";
	private static String IDLE = "30";

	/**
	 * Maps a destination name to the Timer retrying its group creation; every access synchronizes
	 * on the map itself.
	 */
	protected volatile HashMap<String, Timer> reConnectTmaxThreadMap = new HashMap();

    public TmaxClientDriver(){		
	}


	public void start() throws Exception {
    	
		try {
			

    		// This map comes from getPropertyMap, while destinations come from getPropertiesMap;
    		// an empty map here skips destination setup as well.
    		Map configsMap = getPropertyMap();
    		
			if(configsMap.isEmpty()){
				return;
			}
			
			Set<String> configSet = configsMap.keySet();
			
			for(String configKey : configSet){

				// Only the webt.properties key is used and the loop stops at the first match;
				// without it, destinations are still initialized.
				if(!configKey.equals("webt.properties")){
					continue;
				}

				System.setProperty(configKey, (String)configsMap.get(configKey));
				new WebtProperties();
				WebtProperties.initProperties();

				WebtConnectionPool.startMonitor(1 * 6, true, true);


				
				break;
			}

			initTmaxDestinations();


		}catch(Exception ex){			
			// Failures are logged, not rethrown, so a caller cannot tell from start whether setup
			// succeeded.
			Log.severe(getLogger(), TmaxClientDriver.class,"TmaxClientDriver start Error." , ex);
		}
		

    }

	/**
	 * TMAX Connection Pool destroy...
	 */
	public void stop() throws Exception {

		if(getPropertiesMap().isEmpty()){
			return;
		}

		WebtConnectionPool.destroy();

		synchronized (reConnectTmaxThreadMap) {
			// Cancelling each Timer ends its background thread; clearing the map afterwards means
			// a task that later succeeds finds no entry to remove.
			for (Timer reconnectTimer : reConnectTmaxThreadMap.values()) {
				reconnectTimer.cancel();
			}
			reConnectTmaxThreadMap.clear();
		}
				
    }
	

	/**
	 * TMAX ConnectionPool Instance destroy...
	 * @param tmaxDestsName
	 */
	public void destroy(String tmaxDestsName){

		WebtConnectionPool.destroyGroup(tmaxDestsName);
	}

	/**
	 * Creates a pool group for each destination name, each map value being that destination's
	 * Properties; a failing destination is logged and handed to a retry timer while the loop goes
	 * on to the rest.
	 */
	protected void initTmaxDestinations() {

		Map tmaxConfigMap = getPropertiesMap();

		if(tmaxConfigMap.isEmpty()) return;

		Set<String> tmaxDestsKeySet = tmaxConfigMap.keySet();

		Properties prop = null;
		
		for(String tmaxDestsName : tmaxDestsKeySet){

			prop = (Properties) tmaxConfigMap.get(tmaxDestsName);

			try {

				initConnectionGroup(tmaxDestsName, prop);

				
			} catch (Throwable ex) {

				Log.severe(getLogger(), this.getClass(), "Error in create TMAX ConnctionPoolGroup ["+ tmaxDestsName +"]" , ex);

				// ConnectionPoolGroup Failure Retry Options...
				long reconnectInitDelay = NumberUtil.toLong((String)getProperty("reconnectInitDelay"), 60000);
				// Retry delays are plain driver properties and default to 60000 ms.
				// Note the key name "reconnectIntervalTimes".
				long reconnectIntervalTime = NumberUtil.toLong((String)getProperty("reconnectIntervalTimes"), 60000);

				// Each failing destination gets its own Timer and thread; the first retry waits
				// reconnectInitDelay ms and later ones follow every reconnectIntervalTime ms until
				// the task succeeds or stop cancels it.
				Timer reconnectTimer = new Timer();
				reconnectTimer.schedule(new ReconnectTmaxConnetTask(tmaxDestsName,prop), reconnectInitDelay, reconnectIntervalTime);

				// Failure Thread Destinations Info into Map...
				synchronized (reConnectTmaxThreadMap) {
					reConnectTmaxThreadMap.put(tmaxDestsName, reconnectTimer);
				}

			}
		} // end for...
	}

	/**
	 * Builds the WebT group from one destination's Properties and rethrows any creation failure so
	 * the caller can schedule a retry.
	 */
	protected void initConnectionGroup(String tmaxDestsName, Properties prop) throws WebtIOException, Exception {

		Log.info(getLogger(), this.getClass(), "Create Tmax ConnectionGroup ["+ tmaxDestsName +"] Start ");

		String hostAddr = null;
		String hostPort = null;

		String backupAddr = null;
		String backupPort = null;

		String username = null;
		String useripwd = null;
		
		String domainname = null;
		String domainpwd = null;
		

		if (prop.get("hostAddr") != null && prop.get("hostPort") != null) {
			hostAddr = (String) prop.get("hostAddr");
			hostPort = (String) prop.get("hostPort");
		} else {
			// Missing host values are only logged; hostPort stays null, so Integer.parseInt below
			// throws NumberFormatException, which the catch logs and rethrows.
			Log.severe(getLogger(), this.getClass(), "Error in create TMAX ConnctionPoolGroup ["+ tmaxDestsName +"] - This does not exist in one or more of the value of the host address or host port ");
		}

		// Backup settings apply only when both keys exist: an empty address becomes null and an
		// empty port becomes "-1"; if either key is absent both stay null.
		if (prop.get("backupAddr") != null && prop.get("backupPort") != null) {
			backupAddr = (String) prop.get("backupAddr");
			if (backupAddr.isEmpty()) {
				backupAddr = null;
			}
			backupPort = (String) prop.get("backupPort");
			if (backupPort.isEmpty()) {
				backupPort = "-1";
			}
		}

		// Empty credential and domain strings become null, the same as a missing key.
		if (prop.get("username") != null) {
			username = (String) prop.get("username");
			if (username.isEmpty()) {
				username = null;
			}
		}

		if (prop.get("userpwd") != null) {
			useripwd = (String) prop.get("userpwd");
			if (useripwd.isEmpty()) {
				useripwd = null;
			}
		}

		if (prop.get("domainname") != null) {
			domainname = (String) prop.get("domainname");
			if (domainname.isEmpty()) {
				domainname = null;
			}
		}

		if (prop.get("domainpwd") != null) {
			domainpwd = (String) prop.get("domainpwd");
			if (domainpwd.isEmpty()) {
				domainpwd = null;
			}
		}
		

		// Pool sizes fall back to the class defaults when absent; a non-numeric value fails in
		// Integer.parseInt inside the try and is rethrown.
		String init = INIT;
		if (prop.get("init") != null) {
			init = (String) prop.get("init");
		}

		String max = MAX;
		if (prop.get("max") != null) {
			max = (String) prop.get("max");
		}

		String inc = INC;
		if (prop.get("inc") != null) {
			inc = (String) prop.get("inc");
		}

		String idle = IDLE;
		if (prop.get("idle") != null) {
			idle = (String) prop.get("idle");
		}

		// group Connection Create
		try{

			WebtConnectionPool.createGroup(
					tmaxDestsName, // group name
					hostAddr, // primary server host name	
					Integer.parseInt(hostPort), // primary server port number	
					backupAddr, // secondary server host name
					backupPort == null ? null :Integer.parseInt(backupPort), // secondary server port number	
					username, //username
					useripwd, //password
					domainname, //domain name	
					domainpwd, //domain password	
					Integer.parseInt(init),// pool initial size
					Integer.parseInt(max), // max pool size	
					Integer.parseInt(inc), // pool increment size	
					Integer.parseInt(idle), // idle time	
					11, // request (retry) interval time in seconds
					10, // automatic quick out time in seconds
					-1, //retrial primary host	
					-1, //retrial secondary host
					0, //ignore login fail	
					false, // fault tolerant level	
					0, // load balancing algorithm	
					null); // SQL query for checking if the connection is valid	 

		} catch (Exception ex) {

			Log.severe(getLogger(), this.getClass(), "Error in create TMAX ConnctionPoolGroup ["+ tmaxDestsName +"]" , ex);
			throw ex;
		}		
		
	}
	

	/**
	 * TMAX Connection Failure Re-try Timer Object.
	 *
	 */
	class ReconnectTmaxConnetTask extends TimerTask {
		String tmaxDestsName = null;
		Properties logonProperties = null;
		Logger logger = LoggerFactory.getLogger(ReconnectTmaxConnetTask.class);

		public ReconnectTmaxConnetTask(String tmaxDestsName, Properties logonProperties) {
			
			this.tmaxDestsName = tmaxDestsName;
			this.logonProperties = logonProperties;
		}

		@Override
		public void run() {
			

			// On success the task cancels itself and then its whole Timer via
			// removeReconnectTmaxMap; on failure it only logs, so the Timer fires again after the
			// interval.
			try {

				initConnectionGroup(tmaxDestsName, logonProperties);

				this.cancel();
				removeReconnectTmaxMap(tmaxDestsName);
				
				
			} catch (Exception e) {

				Log.severe(logger, this.getClass(), "Error in create TMAX ConnctionPoolGroup ["+ tmaxDestsName +"]" , e);

			}

		}

		/**
		 * Removes the Timer under the map lock and cancels it outside the lock; a null entry, as
		 * after stop has cleared the map, skips the cancel. Cancelling a Timer from inside its own
		 * task is allowed and lets the running task finish.
		 */
		protected void removeReconnectTmaxMap(String tmaxDestinations){
			
			Timer reconnectTimer;
			synchronized (reConnectTmaxThreadMap) {
				reconnectTimer = reConnectTmaxThreadMap.remove(tmaxDestinations);
			}
			if (reconnectTimer != null) {
				reconnectTimer.cancel();
			}
			
			if(Log.isInfoEnabled(getLogger())){
				Log.info(getLogger(), this.getClass(), "["+ tmaxDestinations + "] Thread is terminated..." );
			}			
		}

	} //END CLASS ReconnectTmaxConnetTask...

	
}
