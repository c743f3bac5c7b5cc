/*
 * Loads enabled FTP and SFTP listener rows for this node from the lsnr_mng table and registers one
 * unstarted listener per valid row with an FtpListenerBase, whose onStart starts the registered
 * listeners. Each row's PROPERTIES text holds two sections, listener properties and user rows, and
 * both are resolved through StringPatternPaser before parsing. addListener creates the listener
 * from its class property and attaches the user list under FTP_USER_INFO.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.common.tcp.monitor.TcpMonitorService;
import com.lorsalio.megaengine.common.util.string.StringPatternPaser;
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
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class FtpListenerBuilder {

	/**
	 * Listener property key for the list of user Properties; FtpListenerBase.addFtpListenerNStart
	 * sets the same key as a literal.
	 */
	public static final String FTP_USER_INFO = "ftpuserinfo";
	private static Logger logger = LoggerFactory.getLogger(FtpListenerBuilder.class);
	private FtpListenerBase ftpListenerBase;
	/**
	 * Looked up in DataSourceRegistry by buildForDB.
	 */
	private String dataSourceName = null;
	
	public FtpListenerBuilder(FtpListenerBase listenerBase, String dataSourceName) {
		this.ftpListenerBase = listenerBase;
		this.dataSourceName = dataSourceName;
	}
	
	public void buildForDB() {

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringPatternPaser stringParser = new StringPatternPaser();
		try {
			
			con = DataSourceRegistry.getInstance().getDSConnection(this.dataSourceName);
			// Same node filter as the TCP listener query: a null or empty apply_nodes applies to
			// every node; otherwise the node name must appear in it as a substring.
			pstmt = con.prepareStatement("SELECT name, properties, type FROM lsnr_mng WHERE use_yn = 'Y' AND type IN('FTP', 'SFTP') AND (apply_nodes IS NULL OR apply_nodes = '' OR apply_nodes LIKE CONCAT(CONCAT('%', ?),'%')) ORDER BY type DESC");
			pstmt.setString(1, MegawareConstant.getNode());
			rs = pstmt.executeQuery();
			while(rs.next()) {
				String listenerName 	= rs.getString("NAME");
				String type 			= rs.getString("TYPE");
				if (rs.getString("PROPERTIES") != null) {
					String properties = rs.getString("PROPERTIES");
					// The sections are separated by the literal |$|$|$|. Text without that
					// separator yields a single section, and the row is then ignored without a log
					// entry.
					String[] rows = StringUtils.splitByWholeSeparator(properties, "|$|$|$|");
					// Parsing errors are caught for each row, so one malformed row is logged and
					// the remaining rows still load.
					try {
					if(rows.length > 1){
						Properties prop = new Properties();
						String metadataParced = stringParser.parse(rows[0]);
						prop.load(new StringReader(metadataParced));
						
						metadataParced = stringParser.parse(rows[1]);
						String[] rowList = StringUtils.splitByWholeSeparator(metadataParced, "\n");
						
						ArrayList<Properties> userInfoList = new ArrayList<Properties>();
						for (String row : rowList) {
							String[] cols = StringUtils.splitByWholeSeparator(row, "|||");
							// Unlike addFtpListenerNStart, a user row also needs a non-empty fifth
							// column (orgCd). Rows with fewer than five columns or an empty orgCd,
							// blank lines included, are logged and skipped.
							if(cols.length > 4 && StringUtil.isNotEmpty(cols[4])){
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
							}else{
								logger.severe(new StringBuilder( ).append( "[" ).append( type ).append( "] " )
				                .append( " Listener Name [" ).append( listenerName )
				                .append( "] Skipped ..... because Properties is invalid ..." ).toString( ) );
							}
						}
						// A listener is created only when at least one user row was valid.
						if (StringUtil.isNotEmpty(listenerName) && userInfoList.size() > 0) {
							this.addListener(listenerName.trim(), type, prop, userInfoList);
						}
					}
					} catch (Exception rowException) {
						logger.log(Level.SEVERE, new StringBuilder( ).append( "[" ).append( type ).append( "] " )
				                .append( " Listener Name [" ).append( listenerName )
				                .append( "] Skipped ..... because Properties is invalid ..." ).toString( ), rowException);
					}
				}
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.toString(), e);
		} finally {
			DBUtil.close(rs);
			DBUtil.close(pstmt);
			DBUtil.close(con);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void build() { }
	
	/**
	 * Instantiates the class named by the class property with its no-argument constructor and
	 * registers it unstarted. name is set first, so a name key among the properties copied next by
	 * setProperty4TcpListener replaces it. A blank class makes the call do nothing. Failures are
	 * logged and recorded as status E with org [MEGAWARE] and an address such as [SFTP] Listener
	 * Name [x].
	 */
	public void addListener(String listenerName, String type, Properties properties, ArrayList<Properties> userInfoList) {

		try {
			String clazz = properties.getProperty("class");
			if(StringUtil.isNotEmpty(clazz)) {
				ClassLoader classLoader = ClassloaderUtil.getContextClassLoader();
				@SuppressWarnings("unchecked")
				Listener listener = (Listener) classLoader.loadClass(clazz).newInstance();
				listener.setLogger(LoggerFactory.getLogger(listenerName));
				listener.setProperty("name", listenerName);
				DynamicListenerBuilder.setProperty4TcpListener(properties, listener);
				listener.setProperty(FTP_USER_INFO, userInfoList); // 사용자 ID별, Home 및 PW
				ftpListenerBase.addListener(listenerName, listener);
			}
		}catch(Exception exception) {
			logger.logp(
					Level.SEVERE,
					this.getClass().getName(),
					new StringBuilder().append( "[" ).append( type ).append( "] " ).append( "buildListener" ).toString( ),
					new StringBuilder().append("Listener[").append(listenerName).append("] start Error").toString(),
					exception
			);
			String address = new StringBuilder().append( "[" ).append( type ).append( "] " )
			        .append( "Listener Name [" ).append( listenerName ).append( "]" ).toString( );
			TcpMonitorService.getInstance().insertErrorNetworkStatus("[MEGAWARE]", listenerName, address, "E", exception);
		}catch (Throwable $ex) {
			// Errors such as a class failing to link are caught as well; their stack trace goes to
			// the monitor as text via getStringStackTraceMax4000.
			logger.logp(
					Level.SEVERE,
					this.getClass().getName(),
					new StringBuilder().append( "[" ).append( type ).append( "] " ).append( "buildListener" ).toString( ),
					new StringBuilder().append("Listener[").append(listenerName).append("] start Error").toString(),
					$ex
			);
			String address = new StringBuilder().append( "[" ).append( type ).append( "] " )
			        .append( "Listener Name [" ).append( listenerName ).append( "]" ).toString( );
			TcpMonitorService.getInstance().insertErrorNetworkStatus("[MEGAWARE]", listenerName, address, "E", StringUtil.getStringStackTraceMax4000($ex.getStackTrace()));
		}
	}

}
