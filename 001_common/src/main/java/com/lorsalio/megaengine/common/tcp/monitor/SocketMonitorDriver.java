/*
 * Periodically probes a configured set of TCP endpoints and records each outcome through
 * TcpMonitorService. start loads this node's enabled rows from socket_mng into two maps keyed by
 * socket name, one holding the resolved address and one the org code. It then schedules a
 * single-thread task that runs doSocketkMonitor first after 30 seconds, then waits sleepTimeMilles
 * between the end of one run and the start of the next. addTcpSocketMonitor and
 * removeTcpSocketMonitor change the maps while the task runs, and stop clears them and shuts the
 * scheduler down.
 */
package com.lorsalio.megaengine.common.tcp.monitor;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.db.DBUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.net.TcpUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SocketMonitorDriver extends AbstractDriver {
	Map<String, InetSocketAddress> socketInfoMap = null;
	Map<String, String> socketOrgMap = null;

	ScheduledExecutorService selectService = null;
	boolean isStop = false;
	/**
	 * These defaults apply when the driver properties sleepTimeMilles and connectTimeOut are
	 * absent.
	 */
	long sleepTimeMilles = 5 * 60 * 1000L; // 기본 5분
	int connectTimeOut = 3000; // 기본 3초

	@Override
	public void start() throws Exception {
		Log.info(getLogger(), getClass(), "[SocketMonitorDriver] Starting ...");

		socketInfoMap = new ConcurrentHashMap<String, InetSocketAddress>();
		socketOrgMap = new ConcurrentHashMap<String, String>();

		String dsName = "MegaEngineDS"; // default
		if (getProperty("dataSource") != null) {
			dsName = getPropertyAsString("dataSource");
		}

		if (getProperty("sleepTimeMilles") != null) {
			sleepTimeMilles = getPropertyAsLong("sleepTimeMilles", 5 * 60 * 1000L);
		}

		if (getProperty("connectTimeOut") != null) {
			connectTimeOut = getPropertyAsInt("connectTimeOut", 3000);
		}

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			if (Log.isInfoEnabled(getLogger())) {
				Log.info(getLogger(), this.getClass().getName(), "-Socket Monitor init... ");
			}

			conn = DataSourceRegistry.getInstance().getDSConnection(dsName);
			// A row applies when apply_nodes is null, empty, or contains this node name anywhere
			// as a substring.
			pstmt = conn.prepareStatement("SELECT org_cd, name, addr FROM socket_mng WHERE use_yn = 'Y' "
					+ "AND (apply_nodes IS NULL OR apply_nodes ='' OR apply_nodes LIKE CONCAT(CONCAT('%',?),'%'))");
			pstmt.setString(1, MegawareConstant.getNode());
			rs = pstmt.executeQuery();

			String orgCd = null, socketName = null, addr = null;
			while (rs.next()) {
				orgCd = rs.getString("org_cd");
				socketName = rs.getString("name");
				addr = rs.getString("addr");

				InetSocketAddress inetAddr = TcpUtil.getInetAddress(addr);
				// ConcurrentHashMap rejects nulls. An addr that TcpUtil cannot resolve, or a null
				// org_cd, therefore throws here, and start fails through the catch below.
				socketInfoMap.put(socketName, inetAddr);
				socketOrgMap.put(socketName, orgCd);
			}

			// The scheduler is created only after the maps are filled, so the first run sees every
			// loaded row.
			selectService = Executors.newScheduledThreadPool(1);
			// 최초 30초 후 실행
			selectService.scheduleWithFixedDelay(new RetrySevice(), 30000, sleepTimeMilles, TimeUnit.MILLISECONDS);

		} catch (Throwable ex) {
			Log.severe(getLogger(), this.getClass().getName(), "Network Monitor Error. " + ex.getMessage());
			throw new Exception(ex);
		} finally {
			// 자원을 반환하라.
			DBUtil.close(rs);
			DBUtil.close(pstmt);
			DBUtil.close(conn);
		}
	}

	@Override
	public void stop() throws Exception {
		socketOrgMap.clear();
		socketOrgMap = null;

		socketInfoMap.clear();
		socketInfoMap = null;

		isStop = true;

		if (selectService != null && !selectService.isShutdown()) {
			selectService.shutdownNow();
		}
	}

	public void addTcpSocketMonitor(String orgCd, String socketName, String addr) {
		if (StringUtil.isEmpty(addr)) {
			throw new IllegalArgumentException("Address [" + addr + "] is empty ...");
		}

		InetSocketAddress inetAddr = TcpUtil.getInetAddress(addr);

		// Checked here so an unresolvable address is reported as an argument error instead of the
		// map's NullPointerException.
		if (inetAddr == null) {
			throw new IllegalArgumentException("Address [" + addr + "] is not valid ...");
		}

		socketInfoMap.put(socketName, inetAddr);
		socketOrgMap.put(socketName, orgCd);
	}

	public boolean removeTcpSocketMonitor(String socketName) {
		// Unknown names return false and leave both maps untouched.
		if (socketInfoMap.containsKey(socketName)) {
			socketInfoMap.remove(socketName);
			socketOrgMap.remove(socketName);
			return true;
		}

		return false;
	}

	void doSocketkMonitor() {
		try {
			if (Log.isInfoEnabled(getLogger())) {
				getLogger().info("Socket Monitor Start....");
			}

			TcpMonitorService tcpMonSvc = TcpMonitorService.getInstance();
			Set<String> socketSet = socketInfoMap.keySet();
			Iterator<String> iterator = socketSet.iterator();
			InetSocketAddress inetAddr = null;
			String socketName = null;

			while (iterator.hasNext()) {
				socketName = iterator.next();
				inetAddr = socketInfoMap.get(socketName);
				// Iterating a ConcurrentHashMap key set does not fail on concurrent changes. An
				// entry removed between next and get therefore shows up as null and is skipped.
				if (inetAddr == null) {
					continue;
				}

				try {
					// A connection made within connectTimeOut milliseconds records status N. Any
					// exception records status E with that exception, which also publishes an
					// error notification.
					TcpUtil.isConnectableWithThrow(inetAddr, connectTimeOut);
					tcpMonSvc.insertNetworkStatus(socketOrgMap.get(socketName), socketName, inetAddr.toString(), "N",
							"");

				} catch (Exception ex) {
					tcpMonSvc.insertErrorNetworkStatus(socketOrgMap.get(socketName), socketName, inetAddr.toString(),
							"E", ex);
				}
			}

			if (Log.isInfoEnabled(getLogger())) {
				getLogger().info("Socket Monitor End....");
			}
		} catch (Exception e) {
			// Exceptions are caught here because an exception escaping a scheduleWithFixedDelay
			// task suppresses all its later runs.
			Log.severe(getLogger(), this.getClass() , e.getLocalizedMessage());
		}
	}

	class RetrySevice implements Runnable {
		@Override
		public void run() {
			// isStop lets a run that fires after stop skip the probe.
			if (!isStop) {
				doSocketkMonitor();
			}
		}
	}

}
