package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.reference.H2ServerReference;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import net.sf.ehcache.util.PropertyUtil;

import org.h2.tools.Server;

/**
 * Embeded H2 Database 초기화를 위한 DriverObject.
 */
public class DBMSDriver extends AbstractDriver{

	//DriverName
	String name;
	boolean redeploy;

	H2ServerReference serverReference;

	@Override
	public void start() throws Exception {

		//Driver명 설정.
		name = getPropertyAsString("name");
		redeploy = getPropertyAsBoolean("redeploy");

		//H2 Server 참조관리 객체 가져오기.
		serverReference = H2ServerReference.getInstance();
		// System properties are applied before any server is created, so they are already set when
		// the servers start.
		initH2SystemProperties();
		//H2Server Instance생성 및 Engine 등록처리
		startH2DBInstance();
	}

	/**
	 * H2 System Property 값 Setting 처리.
	 */
	private void initH2SystemProperties(){
		String h2SystemProperty = getPropertyAsString("h2.system.property");
		if(StringUtil.isEmpty(h2SystemProperty)){
			return;
		}

		// The value is a ";"-separated list of key=value pairs, for example "k1=v1;k2=v2".
		Properties h2SysProp = PropertyUtil.parseProperties(h2SystemProperty, ";");
		if(h2SysProp == null){
			return;
		}

		Enumeration h2Prop = h2SysProp.keys();
		String key = null;
		while(h2Prop.hasMoreElements()){
			key = (String)h2Prop.nextElement();
			// Entries with an empty key or an empty value are skipped, so an existing system
			// property is never replaced by an empty one.
			if(StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(h2SysProp.getProperty(key))){
				System.setProperty(key, h2SysProp.getProperty(key));
			}
		}
	}

	/**
	 * H2Server Instance생성 및 Engine 등록처리.
	 * H2Server Instance생성을 위한 Server Property(port, password) 초기화.
	 * @throws Exception
	 */
	void startH2DBInstance() throws Exception{
		Properties properties;
		// Each key of the properties map names one H2 server, and its value holds that server's
		// settings.
		for(String dbmsName : getPropertiesMap().keySet()){
			try{
				//이미 기동된 H2 db는 건너뛴다.
				if(serverReference.existServer(dbmsName)){
					continue;
				}

				// When redeploy is set, no server is created here, and stop leaves servers alone
				// as well.
				if(!redeploy){
					properties = (Properties)getPropertiesMap().get(dbmsName);
					String[] params = createServerParams(properties);

					Server server = null;
					synchronized (syncObject) {
						server = createServer(params);
						server.start();
					}
					serverReference.addServer(dbmsName, server);
				}
			} catch(Exception ex){
				// A failure for one server is logged and the loop moves on to the next name.
				Log.severe(getLogger(), getClass(), "Error in start db. [" + dbmsName + "]", ex);
			}
		}
	}

	/**
	 * H2Server Param정보(port, password) 설정.
	 * @param properties dbms설정정보.
	 * @return String[] h2 server param.
	 */
	String[] createServerParams(Properties properties){
		List<String> list = new ArrayList<String>();
		String key;
		String value;
		for(Object keyObj : properties.keySet()){
			key = (String)keyObj;
			value = properties.getProperty(key);

			//Property의 Value에 ${}, & programable Value가 존재할 경우, 값을 해석한다.
			String replacedValue = MegawareConstant.getValue(value);
			// A null or empty resolved value keeps the raw property value.
			if(replacedValue!=null && replacedValue.length()>0){
				value = replacedValue;
			}

			// Only port and password are passed on and other keys are dropped. For example,
			// port=9092 and password=pw give -tcpPort 9092 -tcpPassword pw -tcpDaemon
			// -tcpAllowOthers. The h2.tcpPort system property keeps the port of the last server
			// built.
			if("port".equals(key)){
				key = "tcpPort";
				System.setProperty("h2.tcpPort", value);
			} else if("password".equals(key)){
				key = "tcpPassword";
			} else{
				continue;
			}
			list.add("-" + key);
			list.add(value);
		}
		// The daemon flag keeps the server thread from holding the JVM open, and allowOthers
		// accepts connections from other hosts.
		list.add("-tcpDaemon");
		list.add("-tcpAllowOthers");

		String[] paramArray = new String[list.size()];
		return list.toArray(paramArray);
	}


	/**
	 * H2Server 생성.
	 * @param params h2 server param.
	 * @return Server h2 server instance.
	 * @throws Exception
	 */
	Server createServer(String[] params) throws Exception{
		return Server.createTcpServer(params);
	}


	@Override
	public void stop() throws Exception {
		stopH2DBInstance();
		serverReference = null;
	}

	/**
	 * H2 Databse Server Instance 종료 처리.
	 */
	void stopH2DBInstance(){
		Server server;
		if(!redeploy){
			for(String dbmsName : getPropertiesMap().keySet()) {
				synchronized (syncObject) {
					server = serverReference.getServer(dbmsName);
					// A server that failed to start was never added.
					if(server != null){
						server.stop();
						server.shutdown();
					}
					server = null;
					serverReference.removeServer(dbmsName);
				}
			}
		}

	}
}
