/*
 * Builds and runs an Apache FtpServer from the listener's property map. It sets up one listener on
 * port and an optional address, and a native file system that creates missing home folders. A user
 * manager is filled from the user info list. Each start builds a server from the current
 * properties; stop stops it and drops the reference.
 */
package com.lorsalio.megaengine.framework.listener.ftp;

import com.lorsalio.megaengine.framework.initialize.FtpListenerBuilder;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.framework.listener.Listener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * FTP listener of an lsnr_mng row (type FTP): serves the row's users (ftpuserinfo) on "port",
 * bound to "address", each in its home folder, writing only with hasWrite=true.
 */
public class FtpServer implements Listener {

	protected Logger logger = LoggerFactory.getLogger(FtpServer.class);
	/**
	 * A null value removes the key, because ConcurrentHashMap rejects null values; SftpServer
	 * reads this same map through getProperty.
	 */
	private Map<String, Object> properties = new ConcurrentHashMap<String, Object>();
	private org.apache.ftpserver.FtpServer server = null;

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}

	public synchronized void start() throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		// port is required: a missing value throws NullPointerException and a non-numeric one
		// throws NumberFormatException; surrounding spaces are trimmed.
		listenerFactory.setPort(Integer.parseInt(((String) getProperty("port")).trim()));
		String address = (String) getProperty("address");
		// With no address, the listener binds every interface, and the start log line shows the
		// address value as given.
		if (StringUtil.isNotEmpty(address)) {
			listenerFactory.setServerAddress(address.trim());
		}
		serverFactory.addListener("default", listenerFactory.createListener());

		NativeFileSystemFactory fileSystemFactory = new NativeFileSystemFactory();
		// A user's home folder is created when it does not yet exist at login.
		fileSystemFactory.setCreateHome(true);
		serverFactory.setFileSystem(fileSystemFactory);

		UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
		for (Properties userInfo : getUserInfoList()) {
			BaseUser user = new BaseUser();
			user.setName(userInfo.getProperty("userId"));
			user.setPassword(userInfo.getProperty("passwd"));
			user.setHomeDirectory(userInfo.getProperty("homePath"));
			List<Authority> authorities = new ArrayList<Authority>();
			// Zero for both limits means no cap on concurrent logins, in total or per IP.
			authorities.add(new ConcurrentLoginPermission(0, 0));
			// hasWrite must be the string true, in any letter case; any other value, or none,
			// gives a read-only user.
			if (Boolean.parseBoolean(userInfo.getProperty("hasWrite"))) {
				authorities.add(new WritePermission());
			}
			user.setAuthorities(authorities);
			userManager.save(user);
		}
		serverFactory.setUserManager(userManager);

		server = serverFactory.createServer();
		server.start();
		logger.info("FTP Listener [" + getProperty("name") + "] started on " + address + ":" + getProperty("port"));
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
			logger.info("FTP Listener [" + getProperty("name") + "] stopped");
		}
	}

	@SuppressWarnings("unchecked")
	List<Properties> getUserInfoList() {
		List<Properties> userInfoList = (List<Properties>) getProperty(FtpListenerBuilder.FTP_USER_INFO);
		// With no user info the server starts with no users instead of failing on a null list.
		return userInfoList != null ? userInfoList : new ArrayList<Properties>();
	}
}
