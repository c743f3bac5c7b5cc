/*
 * Loads interface mappings from the if_map_mng table into the InterfaceMapManager singleton when
 * the driver starts, and clears them on stop. Each row's request URL, type and referenced
 * interface id become one mapping.
 */
package com.lorsalio.megaengine.common.driver.event;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.common.servicemapping.InterfaceMapManager;
import com.lorsalio.megaengine.util.db.DBUtil;
import com.lorsalio.megaengine.util.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class InterfaceMappingDriver extends AbstractDriver {
	public void start() throws Exception {
		Log.info(getLogger(), getClass(), "[InterfaceMappingDriver] Starting ...");
		// Default data source name, replaced when a dataSource property is set.
		String dsName = "MegaEngineDS";
		if (getProperty("dataSource") != null) {
			dsName = getPropertyAsString("dataSource");
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			if (Log.isInfoEnabled(getLogger()))
				Log.info( getLogger(), this.getClass().getName(),
				            "-InterfaceMappingDriverr init... ");
			
			conn = DataSourceRegistry.getInstance().getDSConnection(dsName);
			
			pstmt = conn.prepareStatement("SELECT req_url, type, ref_ifid, description FROM if_map_mng ");

			rs = pstmt.executeQuery();
			
			InterfaceMapManager ifMgr = InterfaceMapManager.getInstance();
			String reqUrl = null;
			String type = null;
			String refIfId = null;
			while (rs.next()) {
				reqUrl = rs.getString("req_url");
				type = rs.getString("type");
				refIfId = rs.getString("ref_ifid");

				// Each row is added as it is read.
				ifMgr.addInterfaceMapForType(reqUrl, type, refIfId);
			}

		} catch (Throwable ex ) {
			// Any failure, even an Error, is logged and rethrown wrapped, so start() fails as a
			// whole. Rows already added stay in the manager.
			Log.severe(getLogger(), getClass().getName(), "Network Monitor Error. " + ex.getMessage());
			throw new Exception(ex);
		} finally {
			// Closed in reverse order of opening, and each may still be null if an earlier step
			// failed.
			DBUtil.close(rs);
			DBUtil.close(pstmt);
			DBUtil.close(conn); 
		}
	}

	public void stop() throws Exception {
	    InterfaceMapManager.getInstance().clear();
	}
}
