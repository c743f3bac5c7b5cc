/*
 * Records TCP monitoring results into socket_mon_hist and publishes error notifications, with
 * database writes done off the caller's thread. The public methods build a minute-resolution
 * timestamp and a bracketed org label, then hand an AddTcpMonRunnable to a cached thread pool.
 * That runnable inserts a row and falls back to updateStatus when the insert hits a duplicate-key
 * error. One shared instance is reached through getInstance. The setting isNetworkHistoryCheck,
 * true by default, turns history writes off.
 */
package com.lorsalio.megaengine.common.tcp.monitor;

import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.common.monitor.NotifyEventDelegate;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.db.DBUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.immp.event.NotifyEvent;
import com.mobicware.immp.event.NotifyEventUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.math.NumberUtils;

public class TcpMonitorService {
	private String localOrgCd;

	private final static Logger logger = LoggerFactory.getLogger(TcpMonitorService.class);
	ExecutorService executorSvc = null;

	public TcpMonitorService() {
		localOrgCd = MegawareConstant.getValue("LOCAL_ORG_CD");
		// The cached pool adds a thread whenever a write is submitted and none is idle; every
		// thread gets the same name.
		executorSvc = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				return new Thread(runnable, "Tcp-AddMonitor-Cache");
			}
		});
	}

	/**
	 * Holder class: the instance is created on the first getInstance call, and class
	 * initialization makes that happen once.
	 */
	private static class Singleton {
		private final static TcpMonitorService base = new TcpMonitorService();
	}

	public static TcpMonitorService getInstance() {
		return Singleton.base;
	}

	public void insertNetworkStatus(String orgCd, String lsnrName, String addr, String status, String active) {
		insertNetworkStatus(orgCd, lsnrName, addr, status, active, null);
	}

	public void insertNetworkStatus(String orgCd, String lsnrName, String addr, String status, String active,
			String msg) {
		if (!MegawareConstant.getBooleanValue("isNetworkHistoryCheck", true)) {
			if (logger.isLoggable(Level.INFO)) {
				logger.info("Network check history is not use for Database !!!");
			}
			return;
		}

		// The timestamp is taken at call time, not when the queued insert runs, so the row carries
		// the minute of the check.
		String yyyyMMddHHmm = DateUtil.getDateFormat("yyyyMMddHHmm");
		// A null orgCd labels with the local org code instead, e.g. orgCd "A1" and lsnrName "L"
		// give "[A1]L".
		String _lsnrName = (orgCd != null ? "[" + orgCd + "]" : "[" + localOrgCd + "]") + lsnrName;
		executorSvc.submit(new AddTcpMonRunnable(yyyyMMddHHmm, orgCd, _lsnrName, addr, active, status, msg));
	}

	private void updateStatus(Connection conn, String yyyyMMddHHmm, String orgCd, String node, String lsnrName,
			String addr, String active, String status, String msg) {
		// Receives the connection of the failed insert; without one there is nothing to update.
		if (conn == null) {
			return;
		}

		PreparedStatement uptPstmt = null;

		try {
			uptPstmt = conn.prepareStatement("UPDATE socket_mon_hist SET addr =?, active=?, status=? , msg = ? "
					+ "WHERE prcs_date= ? and node = ? and org_cd =? and namE= ?");
			uptPstmt.setString(1, addr);
			// Mirrors the defaults AddTcpMonRunnable applies, so the update writes the same values
			// the insert would have.
			uptPstmt.setString(2, StringUtil.isEmpty(active) ? "0" : active);
			uptPstmt.setString(3, status);
			uptPstmt.setString(4, msg);

			uptPstmt.setString(5, yyyyMMddHHmm);
			uptPstmt.setString(6, node);
			uptPstmt.setString(7, StringUtil.isNotEmpty(orgCd) ? orgCd : localOrgCd);
			uptPstmt.setString(8, lsnrName);
			uptPstmt.executeUpdate();
		} catch (Exception ex) {
			Log.severe(logger, "SOCKET_MON_HIST Table update occured Exception !!!", ex);
		} catch (Throwable ex) {
			Log.severe(logger, "SOCKET_MON_HIST Table insert occured Error !!!", ex);
		} finally {
			DBUtil.close(uptPstmt);
		}
	}

	public void delNetworkStatusFor10Min(String orgCd, String node, String lsnrName) {
		Connection conn = null;
		PreparedStatement uptPstmt = null;

		LocalDateTime currentDateTime = LocalDateTime.now();
		// The cutoff is ten minutes back at minute resolution: at 12:05 it ends in 1155, and every
		// row from that minute onward for this node and label is deleted.
		currentDateTime = currentDateTime.minusMinutes(10);
		String prcsDateTime = currentDateTime.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));

		try {
			conn = DataSourceRegistry.getInstance().getDSConnection("MegaEngineDS");
			uptPstmt = conn.prepareStatement(
					"DELETE socket_mon_hist " + "WHERE prcs_date >= ? and node = ? and name= ?");

			uptPstmt.setString(1, prcsDateTime);
			uptPstmt.setString(2, node);
			// The label is built as in insertNetworkStatus so it matches the stored name; orgCd is
			// used only inside the label.
			uptPstmt.setString(3, (orgCd != null ? "[" + orgCd + "]" : "[" + localOrgCd + "]") + lsnrName);
			int rows = uptPstmt.executeUpdate();

			if (logger.isLoggable(Level.INFO)) {
				logger.info("SOCKET_MON_HIST Table delete success !!! [" + prcsDateTime + "][" + node + "]["
						+ lsnrName + "] -> [" + rows + "] deleted.");
			}

		} catch (Exception ex) {
			Log.severe(logger, "SOCKET_MON_HIST Table delete occurred Exception !!! [" + prcsDateTime + "][" + node
					+ "][" + lsnrName + "]", ex);
		} catch (Throwable ex) {
			Log.severe(logger, "SOCKET_MON_HIST Table delete occurred Error !!! [" + prcsDateTime + "][" + node + "]["
					+ lsnrName + "]", ex);
		} finally {
			DBUtil.close(uptPstmt);
			DBUtil.close(conn);
		}
	}

	/**
	 * NE Error publish
	 */
	public void insertErrorNetworkStatus(String orgCd, String lsnrName, String addr, String status, Exception exp) {
		// Falls back to the stack trace text when no message is available, then prefixes listener
		// and address.
		String errMsg = StringUtil.getErrorMessage(exp);

		if (errMsg == null) {
			errMsg = StringUtil.getStringStackTraceMax4000(exp.getStackTrace());
		}
		errMsg = "[" + lsnrName + "] [" + addr + "] " + errMsg;

		insertErrorNetworkStatus(orgCd, lsnrName, addr, status, errMsg);
	}
	
	public void insertErrorNetworkStatus(String orgCd, String lsnrName, String addr, String status, String errMsg, Exception exp) {

		String expMsg = StringUtil.getErrorMessage(exp);

		if (expMsg == null) {
			expMsg = StringUtil.getStringStackTraceMax4000(exp.getStackTrace());
		}

		// With a non-empty errMsg and exception text of 3900 bytes or more, the text loses its
		// last 100 characters and is appended with no separator. For example, a 4000-character
		// ASCII trace adds its first 3900 characters. Otherwise the text is appended after one
		// space.
		if (StringUtil.isNotEmpty(errMsg) && expMsg.getBytes().length >= 3900) {
			errMsg += expMsg.substring(0, expMsg.length() - 100);
		} else {
			errMsg += " " + expMsg;
		}
		
		insertErrorNetworkStatus(orgCd, lsnrName, addr, status, errMsg);
	}


	public void insertErrorNetworkStatus(String orgCd, String lsnrName, String addr, String status, String errMsg) {
		// The notification is published before the history flag is checked, so errors are
		// announced even when database history is off.
		NotifyEvent notifyEvent = NotifyEventUtil.createNotifyEvent(MegawareConstant.getNode(), // node
				"ne",
				"E",
				errMsg);

		NotifyEventDelegate.getInstance().publishNotify(notifyEvent);

		if (!MegawareConstant.getBooleanValue("isNetworkHistoryCheck", true)) {
			if (logger.isLoggable(Level.INFO)) {
				logger.info("Network check history is not use for Database !!!");
			}
			return;
		}

		// Unlike insertNetworkStatus, a null orgCd gives no bracket prefix. active is always "0"
		// for errors.
		String _lsnrName = (orgCd != null ? "[" + orgCd + "]" : "") + lsnrName;
		String yyyyMMddHHmm = DateUtil.getDateFormat("yyyyMMddHHmm");
		executorSvc.submit(new AddTcpMonRunnable(yyyyMMddHHmm, orgCd, _lsnrName, addr, "0", status, errMsg));
	}

	class AddTcpMonRunnable implements Runnable {
		String yyyyMMddHHmm;
		String orgCd;
		String lsnrName;
		String addr;
		String active;
		String status;
		String msg;

		public AddTcpMonRunnable(String yyyyMMddHHmm, String orgCd, String lsnrName, String addr, String active,
				String status, String msg) {
			this.yyyyMMddHHmm = yyyyMMddHHmm;
			// An empty org code falls back to the local org code, an empty active to "0", and a
			// null message to an empty string.
			this.orgCd = StringUtil.isEmpty(orgCd) ? localOrgCd : orgCd;
			this.lsnrName = lsnrName;
			this.addr = addr;
			this.active = StringUtil.isEmpty(active) ? "0" : active;
			this.status = status;
			this.msg = msg == null ? "" : msg;
		}

		@Override
		public void run() {
			Connection conn = null;
			PreparedStatement pstmt = null;

			try {
				conn = DataSourceRegistry.getInstance().getDSConnection("MegaEngineDS");
				pstmt = conn.prepareStatement(
						"INSERT INTO socket_mon_hist ( prcs_date, node, org_cd, name, addr, active, status, msg) "
								+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?) ");
				// prcs_date is bound as a number parsed from the minute timestamp;
				// NumberUtils.toLong gives 0 if it does not parse.
				pstmt.setLong(1, NumberUtils.toLong(yyyyMMddHHmm));
				pstmt.setString(2, MegawareConstant.getNode());
				pstmt.setString(3, orgCd);
				pstmt.setString(4, lsnrName);
				pstmt.setString(5, addr);
				pstmt.setString(6, active);
				pstmt.setString(7, status);
				pstmt.setString(8, msg);

				// A failure is sorted in the catch below. An error code found among the values of
				// getDbPkErrorMap leads to updateStatus on this still-open connection, matching
				// prcs_date, node, org_cd and name. Any other SQL error is only logged.
				pstmt.executeUpdate();
			} catch (SQLException sqlex) {
				// 중복키 오류면 기존 행을 갱신
				if (!MegawareConstant.getDbPkErrorMap().containsValue(sqlex.getErrorCode())) {
					Log.severe(logger, "SOCKET_MON_HIST Table insert occured error !!!", sqlex);
				} else {
					updateStatus(conn, yyyyMMddHHmm, orgCd, MegawareConstant.getNode(), lsnrName, addr, active,
							status, msg);
				}
			} catch (Exception ex) {
				Log.severe(logger, "SOCKET_MON_HIST Table insert occured Exception !!!", ex);
			} catch (Throwable ex) {
				Log.severe(logger, "SOCKET_MON_HIST Table insert occured Error !!!", ex);
			} finally {
				// Closed only here, after any fallback update, because that update needs conn
				// still open.
				DBUtil.close(pstmt);
				DBUtil.close(conn);
			}
		}
	}

}
