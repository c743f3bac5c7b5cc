/*
 * Creates listener objects from configuration and registers them with a DynamicListenerBase.
 * buildForDB reads enabled TCP, MULTI, HTTP, HTTPS and TCP_BATCH rows for this node from the
 * lsnr_mng table, and build reads tcplistener elements from Framework.xml. Both turn each entry
 * into Properties and pass it to addListener. addListener instantiates the named class, copies the
 * properties onto it through setProperty4TcpListener and registers it, but does not start it.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.common.metadata.Metadata;
import com.lorsalio.megaengine.common.tcp.monitor.TcpMonitorService;
import com.lorsalio.megaengine.util.classloader.ClassloaderUtil;
import com.lorsalio.megaengine.util.config.DomConfig;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.db.DBUtil;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.framework.listener.Listener;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DynamicListenerBuilder {

	private static Logger logger = LoggerFactory.getLogger(DynamicListenerBuilder.class);

	private DynamicListenerBase listenerBase;
	/**
	 * Looked up in DataSourceRegistry by buildForDB; build does not use it.
	 */
	private String dataSourceName = null;

	public DynamicListenerBuilder(DynamicListenerBase listenerBase, String dataSourceName) {
		this.listenerBase = listenerBase;
		this.dataSourceName = dataSourceName;
	}

	public void buildForDB() {

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Properties properties = null;
		try {
			
			con = DataSourceRegistry.getInstance().getDSConnection(this.dataSourceName);
			// A row qualifies when apply_nodes is null or empty, or contains this node's name as a
			// substring, e.g. node N1 matches 'N1,N2'.
			pstmt = con.prepareStatement("SELECT name, properties, type FROM lsnr_mng WHERE use_yn = 'Y' AND type in( 'TCP', 'MULTI', 'HTTP', 'HTTPS', 'TCP_BATCH' ) AND (apply_nodes IS NULL OR apply_nodes = '' OR apply_nodes LIKE CONCAT(CONCAT('%', ?),'%')) ORDER BY type DESC");
			pstmt.setString(1, MegawareConstant.getNode());
			rs = pstmt.executeQuery();
			while(rs.next()) {
				String listenerName = rs.getString("NAME");
				String type = rs.getString("TYPE");

				// Reset for each row so that a row without PROPERTIES is skipped rather than
				// reusing the previous row's values.
				properties = null;
				if (rs.getString("PROPERTIES") != null) {
					properties = new Properties();
					properties.load(new StringReader(rs.getString("PROPERTIES")));
				}
				if (StringUtil.isNotEmpty(listenerName) && properties != null) {
					this.addListener(listenerName.trim(), properties, type);
				}
			}

		} catch (Exception e) {
			// A failure reading or parsing a row ends the loop for all remaining rows; failures
			// while creating a listener are contained in addListener and do not end it.
			logger.severe(StringUtil.getStringStackTrace(e.getStackTrace()));
		} finally {
			DBUtil.close(rs);
			DBUtil.close(pstmt);
			DBUtil.close(con);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	public void build() throws Exception {
		// Every element read here is registered with type TCP, whatever its own type property
		// holds; that property is only used in the log messages.
		NodeList nodes = (NodeList)DomConfig.readDomConfig("Framework.xml").getProperty("/megaengine/listeners/tcplistener", XPathConstants.NODESET);
		if(nodes != null) {
			Properties properties;
			for( int i = 0; i < nodes.getLength(); i++ ){
				// A failure on one element is swallowed and the loop moves on to the next.
				try {
					Element el = (Element)nodes.item(i);
					properties = DomConfig.getElementToProperties(el);
					// use defaults to true, so only an explicit false, in any letter case,
					// disables an element.
					String use = properties.getProperty("use", "true");
					if("false".equalsIgnoreCase(use)) {
						if(logger.isLoggable(Level.WARNING)) {
							logger.warning(new StringBuilder().append("Tcp [").append(properties.getProperty("type")).append("]").append("Build Listener is not use. [").append(use).append("]").toString());
						}
						continue;
					}
					String lnsrName	= properties.getProperty("name");
					if(StringUtil.isEmpty(lnsrName)) {
						if(logger.isLoggable(Level.WARNING)) {
							logger.warning(new StringBuilder().append("Tcp [").append(properties.getProperty("type")).append("]").append(" Listener Name is not valid [").append(lnsrName).append("]").toString());
						}
						continue;
					}
					this.addListener(lnsrName.trim(), properties, "TCP");
				} catch (Exception ignore) {}
			}
		}

	}

	/**
	 * A blank class property makes the call do nothing; otherwise the class is loaded through the
	 * context class loader and built with its no-argument constructor. name and type are written
	 * into properties before copying, so the listener receives the trimmed name and the caller's
	 * type.
	 */
	public void addListener(String listenerName, Properties properties, String type) {
		try {
			String clazz = properties.getProperty("class");
			if(StringUtil.isNotEmpty(clazz)) {
				ClassLoader classLoader = ClassloaderUtil.getContextClassLoader();
				@SuppressWarnings("unchecked")
				Listener listener = (Listener) classLoader.loadClass(clazz).newInstance();
				listener.setLogger(LoggerFactory.getLogger(listenerName));
				properties.setProperty("name", listenerName);
				properties.setProperty("type", type);
				setProperty4TcpListener(properties, listener);
				listenerBase.addListener(listenerName, listener);
			}
		}catch(Exception exception) {
			logger.logp(
					Level.SEVERE,
					this.getClass().getName(),
					"buildListener",
					new StringBuilder().append("Listener[").append(listenerName).append("] start Error").toString(),
					exception
			);
			// The monitor address is localhost plus the port when a port is set, e.g. port 9000
			// gives localhost:9000; otherwise it is the address property.
			String address 	= properties.getProperty("port") != null ? new StringBuilder("localhost:").append(properties.getProperty("port")).toString() : properties.getProperty("address");
			TcpMonitorService.getInstance().insertErrorNetworkStatus("[MEGAWARE]", listenerName, address, "E", exception);
		}catch (Throwable $ex) {
			// Errors such as a class failing to link are caught too; their stack trace goes to the
			// monitor as text via getStringStackTraceMax4000.
			logger.logp(
					Level.SEVERE,
					this.getClass().getName(),
					"buildListener",
					new StringBuilder().append("Listener[").append(listenerName).append("] start Error").toString(),
					$ex
			);
			String address 	= properties.getProperty("port") != null ? new StringBuilder("localhost:").append(properties.getProperty("port")).toString() : properties.getProperty("address");
			TcpMonitorService.getInstance().insertErrorNetworkStatus("[MEGAWARE]", listenerName, address, "E", StringUtil.getStringStackTraceMax4000($ex.getStackTrace()));
		}
	}
	
	/**
	 * Copies every non-null entry onto the listener under its lowercased key, resolving each
	 * string value through Metadata.parsValueForMeta with 0 first. A value that is itself a
	 * Properties is flattened by recursion, so its entries become top-level listener properties.
	 * The casts require String keys and String or Properties values. The FTP builders reuse this
	 * method.
	 */
	@SuppressWarnings("unchecked")
	public static void setProperty4TcpListener(Properties properties, Listener listener){
		Set set = properties.keySet();
		for (Object object : set) {
			if(properties.get(object) != null){
				if(properties.get(object) instanceof Properties){
					setProperty4TcpListener((Properties)properties.get(object), listener);
				}else{
					String strVal = (String)properties.get(object);
					String result = Metadata.parsValueForMeta(strVal, 0);
					listener.setProperty(((String)object).toLowerCase(), result);	
				}
			}
		}
	}
}
