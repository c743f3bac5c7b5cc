/*
 * Writes one monitor event's payload as a row of an attach-message table, storing its id, insert
 * time in epoch milliseconds, type, byte length and the message text as a CLOB. Failures surface
 * as SQLException, and both the statement and the CLOB are released in finally.
 */
package com.lorsalio.megaengine.common.driver.event;

import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.common.monitor.MonitorEventMsg;
import com.lorsalio.megaengine.util.xml.XomUtil;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ClobEventPersistant extends EventPersistant {
	/**
	 * Inserts one row per event into the given table. Any failure, including no row inserted, is
	 * logged and rethrown as SQLException.
	 */
	protected void saveAttachMsgToDB(MonitorEvent event, Connection conn, String instanceAttachMsgTableName) throws SQLException {		
		
		PreparedStatement pstmt = null;
		Clob messageClob = null;
		try {
			// The table name is spliced into the SQL text by replacing the placeholder; only the
			// five column values are bound as parameters.
			String sql = "INSERT INTO %INSTANCE_ATTACH_MSG% (ID, CREATED_DATE, TYPE, MSG_LEN,  CONTENT) VALUES (?, ? , ? , ?, ? )".replaceAll("%INSTANCE_ATTACH_MSG%", instanceAttachMsgTableName);
			MonitorEventMsg monitorEventMsg = event.getPayload();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, monitorEventMsg.getId());
			pstmt.setLong(2, System.currentTimeMillis());
			pstmt.setString(3, String.valueOf(monitorEventMsg.getType()));			

			byte[] message = monitorEventMsg.getMessage();
			
			if(message!= null) {
				// MSG_LEN holds the raw byte count, not the character count of the decoded text.
				pstmt.setLong(4, message.length);
				messageClob = conn.createClob();

				// The bytes are decoded with the platform default charset before being written at
				// CLOB position 1.
				messageClob.setString(1L, new String(monitorEventMsg.getMessage()));
				pstmt.setClob(5, messageClob);
			} else {
				// A null message is stored as length 0 with an empty string instead of a CLOB, so
				// no CLOB is created or freed.
				pstmt.setLong(4, 0);
				pstmt.setString(5, "");
			}
		
			// Timing starts after binding, so the logged time covers only executeUpdate.
			long ts = System.currentTimeMillis();

			int size = pstmt.executeUpdate();
			
			// This exception is caught by the handler below and rethrown like any other failure.
			if (0 == size) {
				throw new IllegalStateException("Not insert AttachMessage.\n" + XomUtil.toString(event));
			} else {
				logExecutedTime("Insert AttachMessage.", System.currentTimeMillis() - ts);
			}
			
		} catch(Exception ex) {
			
			getLogger().severe(ex.getMessage());
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException(ex);
		} finally {
			close(pstmt);
			if (messageClob != null) {
				try {
					messageClob.free();
				} catch (SQLException e) {
					getLogger().severe(e.getMessage());
				}
			}
		}
	}
}
