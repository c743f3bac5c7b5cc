/*
 * Keeps FTP and SFTP listeners in one shared instance and drives their life cycle. Listeners enter
 * the map through addListener, as FtpListenerBuilder does, or through addFtpListenerNStart, which
 * builds and starts one at runtime. onStart starts each registered listener, and onStop stops them
 * and clears the map. Each start, stop or failure writes a network status row to
 * TcpMonitorService, using the local org code read in onStart and an address derived from the
 * listener's class and port. Filter calls pass straight through to an internal FilterHandlerImpl.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.common.metadata.Metadata;
import com.lorsalio.megaengine.common.tcp.monitor.TcpMonitorService;
import com.lorsalio.megaengine.util.classloader.ClassloaderUtil;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.lifecycle.AbstractLifeCycle;
import com.mobicware.framework.connection.Connection;
import com.mobicware.framework.filter.FilterChain;
import com.mobicware.framework.filter.FilterHandler;
import com.mobicware.framework.filter.FilterHandlerImpl;
import com.mobicware.framework.listener.Listener;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.mina.core.session.IoSession;

public class FtpListenerBase extends AbstractLifeCycle implements FilterHandler{
	
	private final static Logger logger = LoggerFactory.getLogger(FtpListenerBase.class);
	private FilterHandler filterHandler = new FilterHandlerImpl();
	/**
	 * Listeners by name; the concurrent map lets runtime adds and removals happen while onStart or
	 * onStop iterate over it without a ConcurrentModificationException.
	 */
	private Map<String,Listener> listeners = new ConcurrentHashMap<String,Listener>();
	/**
	 * Static and null until onStart sets it, so status rows written before the first start carry a
	 * null org code.
	 */
	private static String localOrgCd = null;
	
	/**
	 * Created on first use through the holder class, which relies on JVM class initialization for
	 * thread safety.
	 */
	public static FtpListenerBase getInstance(){
		return FtpListenerHolder.instance;
	}
	
	protected void onStart() {
		// local_org_cd
		localOrgCd = MegawareConstant.getValue("LOCAL_ORG_CD", MegawareConstant.getLocalOrgCd());
		
		for (Listener listener : this.listeners.values()) {
			// A listener that fails to start does not stop the others; it is logged and recorded
			// with status E.
			try {
				listener.start();
				this.publishTcpMonStartEvent(listener);
			} catch (Exception e) {
				Log.severe(logger, "ftpListener Start Error!!!", e);
				String listenerName = (String)listener.getProperty("name");
				String protocol 	= ((String)listener.getProperty("class")).endsWith("SftpServer") ? "sftp" : "ftp";
				String address 		= listener.getProperty("port") != null ? (protocol + "://" + (String)listener.getProperty("port")) : (String)listener.getProperty("address");
				TcpMonitorService.getInstance().insertErrorNetworkStatus(localOrgCd, listenerName, address, "E", e);
			}
		}
	}
	
	public void publishTcpMonStartEvent(Listener listener){
		String listenerName = (String)listener.getProperty("name");
		String protocol 	= ((String)listener.getProperty("class")).endsWith("SftpServer") ? "sftp" : "ftp";
		String address 		= listener.getProperty("port") != null ? (protocol + "://" + (String)listener.getProperty("port")) : (String)listener.getProperty("address");
		// Status N follows a successful start, while stops record S and failures record E.
		TcpMonitorService.getInstance().insertNetworkStatus(localOrgCd, listenerName, address, "N", "0");
	}

	/**
	 * Stops every listener and records status S for each, then empties the map, so a later onStart
	 * has nothing to start until listeners are added again.
	 */
	protected void onStop() {
		for (Listener listener : listeners.values()) {
			listener.stop();
			this.publishTcpMonStopEvent(listener);
		}
		listeners.clear();
	}
	
	public void publishTcpMonStopEvent(Listener listener){
		// Monitor failures are swallowed here so that onStop carries on to the next listener.
		try{
			String listenerName = (String)listener.getProperty("name");
			String protocol 	= ((String)listener.getProperty("class")).endsWith("SftpServer") ? "sftp" : "ftp";
			String address 		= listener.getProperty("port") != null ? (protocol + "://" + (String)listener.getProperty("port")) : (String)listener.getProperty("address");
			TcpMonitorService.getInstance().insertNetworkStatus(localOrgCd, listenerName, address, "S", "0");
		}catch(Exception ignore){}
	}

	public boolean isExistListener(String listenerName) {
		return listeners.containsKey(listenerName);
	}

	public void addListener(String listenerName, Listener listener) {
		listeners.put(listenerName, listener);
	}
	
	public void setPreFilterChain(FilterChain preFilterChain) {
		this.filterHandler.setPreFilterChain(preFilterChain);
	}

	public void setPostFilterChain(FilterChain postFilterChain) {
		this.filterHandler.setPostFilterChain(postFilterChain);
	}

	public void doPreFilter(Connection connection) {
		this.filterHandler.doPreFilter(connection);
	}
	public void doPostFilter(Connection connection) {
		this.filterHandler.doPostFilter(connection);
	}

	/**
	 * Returns false when the name is not registered. Otherwise the listener is removed only after
	 * stop succeeds, so a stop failure leaves it in the map, records status E and rethrows the
	 * exception.
	 */
	public boolean remove4ListenerNStop(String name) {

		if(listeners.containsKey(name)){
			Listener listener = listeners.get(name);
			if(listener != null) {
				try {
					listener.stop();
					listeners.remove(name);
					String protocol = ((String)listener.getProperty("class")).endsWith("SftpServer") ? "sftp" : "ftp";
					String address 	= listener.getProperty("port") != null ? (protocol + "://" + (String)listener.getProperty("port")) : (String)listener.getProperty("address");
					TcpMonitorService.getInstance().insertNetworkStatus(localOrgCd, name, address, "S", "0");
					return true;
				} catch (Exception e) {
					Log.severe(logger, "TcpListener Start Error!!!", e);
					String protocol = ((String)listener.getProperty("class")).endsWith("SftpServer") ? "sftp" : "ftp";
					String address = listener.getProperty("port") != null ? (protocol + "://" + (String)listener.getProperty("port")) : (String)listener.getProperty("address");
					TcpMonitorService.getInstance().insertErrorNetworkStatus(localOrgCd, name, address, "E", e);
					throw e;
				}
			}
		}
		return false;
	}
	/**
	 * properties[0] is listener properties text, resolved through Metadata.parsValueForMeta before
	 * loading; properties[1] holds user rows separated by newlines, with columns separated by |||.
	 * A name already in the map is rejected with IllegalStateException. Also returns true when
	 * fewer than two entries are given or when no listener is created because the name, class or
	 * user list is empty.
	 */
	public boolean addFtpListenerNStart(String listenerName, String[] properties) {

		try {
			if(listeners.containsKey(listenerName)){
				throw new IllegalStateException("Already Listener name ["+listenerName+"] registered !!!..");
			}

			try{
				
				if(properties.length > 1) {
					String metadataParced = Metadata.parsValueForMeta(properties[0], 0);
					Properties prop = new Properties();
					prop.load(new StringReader(metadataParced));
					
					String[] rows = StringUtils.splitByWholeSeparator(properties[1], "\n");
					ArrayList<Properties> userInfoList = new ArrayList<Properties>();
					
					for (String row : rows) {
						String[] cols = StringUtils.splitByWholeSeparator(row, "|||");
						// Only rows with at least five columns become users. For example,
						// u1|||pw|||/home/u1|||true|||ORG1 gives userId u1, passwd pw, homePath
						// /home/u1, hasWrite true and orgCd ORG1, and a non-empty sixth column
						// adds publicKey. Shorter rows are dropped without a log entry.
						if(cols.length > 4){
							Properties userInfo = new Properties();
							userInfo.setProperty("userId"	, cols[0].trim());		// 사용자 ID
							userInfo.setProperty("passwd"	, cols[1].trim());		// 사용자 PW
							userInfo.setProperty("homePath"	, cols[2].trim());		// 사용자 Home
							userInfo.setProperty("hasWrite"	, cols[3].trim());		// 쓰기권한 (true | false) 
							userInfo.setProperty("orgCd"	, cols[4].trim());		
							if(cols.length > 5 && StringUtil.isNotEmpty(cols[5])){
								userInfo.setProperty("publicKey"	, cols[5].trim());	
							}
							userInfoList.add(userInfo);
						}
					}
					
					String clazz = prop.getProperty("class");
					if(StringUtil.isNotEmpty(listenerName) && userInfoList.size() > 0 && StringUtil.isNotEmpty(clazz)) {
						ClassLoader classLoader = ClassloaderUtil.getContextClassLoader();
						@SuppressWarnings("unchecked")
						Listener listener = (Listener) classLoader.loadClass(clazz).newInstance();
						listener.setLogger(LoggerFactory.getLogger(listenerName));
						listener.setProperty("name", listenerName);
						DynamicListenerBuilder.setProperty4TcpListener(prop, listener);
						listener.setProperty("ftpuserinfo", userInfoList);
						// The listener is started before it is put in the map, so a listener whose
						// start fails is never registered.
						listener.start();
						this.addListener(listenerName, listener);
					}
					
				}
				
				return true;
			} catch (Exception exception) {
				// The duplicate-name IllegalStateException also lands here, so it too is logged
				// and recorded as status E before being rethrown.
				logger.logp(
						Level.SEVERE,
						this.getClass().getName(),
						"[FTP]buildListener",
						new StringBuilder().append("Listener[").append(listenerName).append("] start Error").toString(),
						exception
				);
				// No port-based address is built on this path; the monitor gets a label made from
				// the listener name instead.
				String address = new StringBuilder().append("[FTP] Listener Name [").append(listenerName).append("]").toString();
				TcpMonitorService.getInstance().insertErrorNetworkStatus(localOrgCd, listenerName, address, "E", exception);
				throw exception;
			} catch (Throwable $ex) {
				logger.logp(
						Level.SEVERE,
						this.getClass().getName(),
						"[FTP]buildListener",
						new StringBuilder().append("Listener[").append(listenerName).append("] start Error").toString(),
						$ex
				);
				String address = new StringBuilder().append("[FTP] Listener Name [").append(listenerName).append("]").toString();
				TcpMonitorService.getInstance().insertErrorNetworkStatus(localOrgCd, listenerName, address, "E", StringUtil.getStringStackTraceMax4000($ex.getStackTrace()));
				throw $ex;
			}
		} catch (Throwable undeclared) {
			// Lets any Throwable, checked or not, leave this method unchanged even though the
			// method declares no exceptions.
			throw rethrow(undeclared);
		}
	}

	public IoSession getOutBoundTcpConnector(String profileName, String addr, long timeoutMillis) {
		return null;
	}
	
	public String getOutBoundTcpConnectorAddress(String profileName) {
		return new StringBuilder().append(profileName).append(":").append("[NULL]").toString();
	}

	public void sendMessage(String profileName, byte[] message, long timeoutMillis) {
		
	}

	public byte[] sendAndReceiveMessage(String profileName, byte[] message, long timeoutMillis, int waitTimeMillis, String charsetName) {
		return null;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static class FtpListenerHolder {
		private final static FtpListenerBase instance = new FtpListenerBase();
	}
}
