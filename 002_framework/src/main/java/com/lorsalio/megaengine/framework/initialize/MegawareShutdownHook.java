/*
 * Records startup and shutdown of this node in two places with the same message, which carries the
 * node name from MegawareConstant. One is an alert row in the system_alert table of the
 * MegaEngineDS datasource, the other a NotifyEvent published through Immp. The two methods differ
 * in order and tolerance: startTraceLogging writes the row first and requires the datasource,
 * while stopTraceLogging publishes first and writes only while the datasource is still registered.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.db.DBUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.mobicware.immp.Immp;
import com.mobicware.immp.event.NotifyEvent;
import com.mobicware.immp.event.NotifyEventUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import javax.sql.DataSource;

public class MegawareShutdownHook {

	public static void startTraceLogging() {
		String msg = "Megaware "+"["+MegawareConstant.getNode()+"]"+" is now started !!!.";
		// insertAlert throws when MegaEngineDS is not registered, so then no event is published
		// and the exception reaches the caller.
		insertAlert(msg, "W");
		NotifyEvent evt = NotifyEventUtil.createNotifyEvent(
				MegawareConstant.getNode(), 
				"MW", 
				"E", 
				msg);
		Immp.getInstance().publish(evt);
	}

	public static void stopTraceLogging() {
		String msg = "Megaware "+"["+MegawareConstant.getNode()+"]"+" is now stopped.";
		NotifyEvent evt = NotifyEventUtil.createNotifyEvent(
				MegawareConstant.getNode(), 
				"MW", 
				"E", 
				msg);
		Immp.getInstance().publish(evt);
		// After shutdown() removed the drivers there is no datasource left to write the alert to.
		if (DataSourceRegistry.getInstance().isExist("MegaEngineDS")) {
			insertAlert(msg, "W");
		}
	}

	private static void insertAlert(String msg, String alertLevel) {
		DataSource ds = DataSourceRegistry.getInstance().lookup("MegaEngineDS");
		if( ds == null ) {
			throw new RuntimeException("Megaware Datasource not found Error !!!!");
		}

		Connection con = null;
		PreparedStatement pst = null;

		try {
			con = ds.getConnection();
			// Errors from getConnection or the insert are only logged, not thrown; the 3-second
			// query timeout bounds the insert, and the statement is closed before its connection.
			pst = con.prepareStatement("INSERT INTO system_alert(created_date, node, type, alert_level, alert_msg) VALUES( ?, ?, ?, ?, ?) ");
			pst.setQueryTimeout( 3 );
			pst.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			pst.setString(2, MegawareConstant.getNode());
			pst.setString(3, "MW");
			pst.setString(4, alertLevel);
			pst.setString(5, msg);
			pst.executeUpdate();
		}catch(Exception e) {
			Log.severe(e.getMessage());
		}finally {
			DBUtil.close(pst);
			DBUtil.close(con);
		}

	}

}
