/*
 * Keeps the TCP listeners by name in a concurrent map and starts or stops them together as one
 * life cycle. Each start attempt is recorded as a network status in TcpMonitorService.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.common.tcp.monitor.TcpMonitorService;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.core.lifecycle.AbstractLifeCycle;
import com.mobicware.framework.listener.Listener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * lsnr_mng 의 TCP 리스너(DynamicListenerBuilder 가 생성)를 이름별로 보관하고 함께 기동/중지한다.
 */
public class DynamicListenerBase extends AbstractLifeCycle {

	private final static Logger logger = LoggerFactory.getLogger(DynamicListenerBase.class);
	/**
	 * Keyed by listener name; addListener with a name already present stops the listener it
	 * replaces.
	 */
	private Map<String, Listener> listeners = new ConcurrentHashMap<String, Listener>();

	public static DynamicListenerBase getInstance() {
		return DynamicListenerHolder.instance;
	}

	/**
	 * 기동에 실패한 리스너는 로그와 "E" 상태를 남기고 나머지를 계속 기동한다.
	 */
	protected void onStart() {
		String localOrgCd = MegawareConstant.getLocalOrgCd();
		// Example: a listener with port 7000 that starts is recorded as localhost:7000 with status
		// N and "0". If its start throws, it is recorded with E and the exception, and the loop
		// goes on to the next listener.
		for (Listener listener : listeners.values()) {
			String listenerName = (String) listener.getProperty("name");
			try {
				listener.start();
				TcpMonitorService.getInstance().insertNetworkStatus(localOrgCd, listenerName, address(listener), "N", "0");
			} catch (Exception e) {
				Log.severe(logger, "TcpListener Start Error!!!", e);
				TcpMonitorService.getInstance().insertErrorNetworkStatus(localOrgCd, listenerName, address(listener), "E", e);
			}
		}
	}

	protected void onStop() {
		for (Listener listener : listeners.values()) {
			listener.stop();
		}
		// Emptied after stopping, so a later start has nothing to start until addListener is
		// called again.
		listeners.clear();
	}

	public void addListener(String listenerName, Listener listener) {
		Listener old = listeners.put(listenerName, listener);
		if (old != null) {
			old.stop();
		}
	}

	private static String address(Listener listener) {
		// port takes precedence over address; with neither property set, the recorded address is
		// null.
		return listener.getProperty("port") != null ? "localhost:" + listener.getProperty("port") : (String) listener.getProperty("address");
	}
}
