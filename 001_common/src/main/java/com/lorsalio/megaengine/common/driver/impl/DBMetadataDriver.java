/*
 * Loads name/value rows from the metadata table of a registered data source into the shared
 * metadata map, then runs the parent MetadataDriver start on that map. The data source name comes
 * from the "dataSource" property and falls back to "MegaEngineDS". A missing data source stops
 * start, but runtime failures while loading or in the parent start are only logged as warnings.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.util.db.DBUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Database로 부터 metadata정보를 로드하여 저장하는 MetadataDriver.
 */
public class DBMetadataDriver extends MetadataDriver {

	String dsName = null;

	@Override
	public void start() throws Exception {
		// Makes a concurrent map only when none has been set, so entries already in the map are
		// kept.
		if(metadataMap==null)
			setMetadataMap(new ConcurrentHashMap<>());

		dsName = getPropertyAsString("dataSource");

		if(StringUtil.isEmpty(dsName))
			dsName = "MegaEngineDS";


		// The lookup uses the trimmed name, and the check runs before any query.
		if(!DataSourceRegistry.getInstance().isExist(dsName.trim())){
			throw new Exception("Database Metadriver is Error. because Datasource["+dsName+"] not found!!!");
		}


		// Only RuntimeExceptions are caught here. Checked ones such as SQLException leave start
		// before super.start runs.
		try{
			//1.Database연결.
			loadMetaData();
		}catch(RuntimeException re){
			logger.warning(re.getMessage());
		}

		try{
			//2. DB로드정보를 DB, properties 정보 등으로 MetaDriver초기화를 진행한다.
			super.start();
		}catch(RuntimeException re){
			logger.warning(re.getMessage());
		}

	}

	/**
	 * metadata 테이블의 name, value 정보를 로드한다.
	 * @throws Exception Exception by config
	 */
	private void loadMetaData() throws Exception{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			conn = DataSourceRegistry.getInstance().getDSConnection(dsName.trim());
			pstmt = conn.prepareStatement("SELECT name, value FROM metadata");
			rs = pstmt.executeQuery();

			String metaKey = null;
			String metaValue = null;
			StringBuilder sbLog = new StringBuilder();
			while(rs.next()){
				metaKey = rs.getString(1);
				metaValue = rs.getString(2);

				// Rows with an empty key or value are skipped, and both parts are trimmed before
				// they are stored.
				if(StringUtil.isNotEmpty(metaKey) && StringUtil.isNotEmpty(metaValue)){
					if(getLogger().isLoggable(Level.FINE)){
						sbLog.append(metaKey).append("=").append(metaValue).append(", ");
					}

					putMetadataMap(metaKey.trim(), metaValue.trim());
				}
			}
			if(getLogger().isLoggable(Level.FINE)){
				getLogger().fine("\nMetaData Table Data load :" + sbLog.toString());
			}

		}finally{
			// Closes the result set, then the statement, then the connection, even when the query
			// fails.
			DBUtil.close(rs);
			DBUtil.close(pstmt);
			DBUtil.close(conn);
		}

	}

}
