/*
 * Reads this node's ACTIVE_STANDBY listener groups from lsnr_mng and hands each group to
 * ActiveStandbyListenerBase as an ordered map from listener name to listener. buildForDB is the
 * entry point: it selects the matching rows and passes each row's split properties to
 * addMultiListener. For each piece, addMultiListener loads it as Properties text, instantiates the
 * named class through the context class loader and configures it. A failure in one group is logged
 * and reported to TcpMonitorService, so later rows still load, while a database error ends the
 * whole scan.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.common.tcp.monitor.TcpMonitorService;
import com.lorsalio.megaengine.util.classloader.ClassloaderUtil;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.db.DBUtil;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.framework.listener.Listener;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * lsnr_mng 의 ACTIVE_STANDBY 행으로 리스너 그룹을 만들어 기동하지 않은 채 ActiveStandbyListenerBase 에 등록한다.
 * properties 는 그룹의 리스너마다 properties 텍스트(name, class, type ...)를 "|$|$|$|" 로 구분해 담는다.
 */
public class ActiveStandbyListenerBuilder {

	private ActiveStandbyListenerBase listenerBase;
	private String dataSourceName = null;
	private Logger logger;

	public ActiveStandbyListenerBuilder(ActiveStandbyListenerBase listenerBase, String dataSourceName, Logger logger) {
		this.listenerBase = listenerBase;
		this.dataSourceName = dataSourceName;
		this.logger = logger;
	}

	public void buildForDB() {

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {

			con = DataSourceRegistry.getInstance().getDSConnection(this.dataSourceName);
			// A row applies to every node when apply_nodes is null or empty. Otherwise it applies
			// only when apply_nodes contains the value of MegawareConstant.getNode() as a
			// substring. Ordering by name fixes the order in which groups are registered.
			pstmt = con.prepareStatement("SELECT name, properties, type FROM lsnr_mng WHERE use_yn = 'Y' AND type = 'ACTIVE_STANDBY' AND (apply_nodes IS NULL OR apply_nodes = '' OR apply_nodes LIKE CONCAT(CONCAT('%', ?),'%')) ORDER BY name");
			pstmt.setString(1, MegawareConstant.getNode());
			rs = pstmt.executeQuery();
			while(rs.next()) {
				String multiListenerName = rs.getString("NAME");
				String properties = rs.getString("PROPERTIES");
				// Rows with an empty name or null properties are skipped without a log entry, and
				// the name is trimmed before use.
				if (StringUtil.isNotEmpty(multiListenerName) && properties != null) {
					this.addMultiListener(multiListenerName.trim(), StringUtils.splitByWholeSeparator(properties, "|$|$|$|"));
				}
			}

		} catch (Exception e) {
			// The log entry holds only the stack frames returned by getStringStackTrace.
			logger.severe(StringUtil.getStringStackTrace(e.getStackTrace()));
		} finally {
			// Closes the resources in the reverse order of opening.
			DBUtil.close(rs);
			DBUtil.close(pstmt);
			DBUtil.close(con);
		}
	}

	/**
	 * 그룹의 리스너를 모두 만든 뒤에 등록하므로, 하나라도 실패하면 그룹은 등록되지 않는다.
	 */
	public void addMultiListener(String multiListenerName, String[] listenerProperties) {
		try {
			// The LinkedHashMap keeps the order of the pieces. A later piece with the same trimmed
			// name replaces the earlier listener but keeps its position.
			LinkedHashMap<String, Listener> listeners = new LinkedHashMap<String, Listener>();
			String outListenerName = null;
			for (String text : listenerProperties) {
				Properties properties = new Properties();
				properties.load(new StringReader(text));
				String listenerName = properties.getProperty("name");
				String clazz = properties.getProperty("class");
				// A piece lacking name or class is skipped without error, so the group is still
				// registered without it.
				if (StringUtil.isNotEmpty(listenerName) && StringUtil.isNotEmpty(clazz)) {
					// Class.newInstance needs an accessible no-argument constructor. Any exception
					// from loading, creating or configuring a listener aborts the whole group.
					Listener listener = (Listener) ClassloaderUtil.getContextClassLoader().loadClass(clazz.trim()).newInstance();
					listener.setLogger(LoggerFactory.getLogger(listenerName.trim()));
					setProperty4Listener(properties, listener);
					listeners.put(listenerName.trim(), listener);
					// If several pieces have type tcp, the last one becomes the group's out
					// listener.
					if ("tcp".equalsIgnoreCase(properties.getProperty("type"))) {
						outListenerName = listenerName.trim();
					}
				}
			}
			listenerBase.addMultiListener(multiListenerName, listeners);
			// The out listener name is recorded only when some piece in the group had type tcp.
			if (outListenerName != null) {
				listenerBase.addOutListenerName(multiListenerName, outListenerName);
			}
		} catch (Exception exception) {
			logger.logp(Level.SEVERE, this.getClass().getName(), "buildListener",
					new StringBuilder().append("Active StanBy Listener[").append(multiListenerName).append("] start Error").toString(), exception);
			TcpMonitorService.getInstance().insertErrorNetworkStatus("[MEGAWARE]", multiListenerName, "MultiListenConnector", "E", exception);
		}
	}

	/**
	 * DynamicListenerBuilder 와 같이 키는 소문자로, 값은 메타데이터를 풀어서 설정한다.
	 */
	public static void setProperty4Listener(Properties properties, Listener listener) {
		DynamicListenerBuilder.setProperty4TcpListener(properties, listener);
	}
}
