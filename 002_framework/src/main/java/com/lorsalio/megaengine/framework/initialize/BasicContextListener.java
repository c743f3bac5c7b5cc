/*
 * Keeps every component that a servlet context listener subclass starts at boot, and stops them in
 * a fixed order on shutdown. Subclasses fill the fields through setters. Several setters are
 * aliases that write the same field: setDriverBase and setDriver, setDrivers and setDriverList,
 * setImmp and setImmManager. The values are read back through either the getX or the short-named
 * accessor. Configuration comes from DomConfig files, and logging.xml is read only when first
 * asked for. shutdown stops the Immp instance, the listeners, the container, the drivers and the
 * JMX HTML adaptor, logging any failure and going on, and ends with the subclass hook doStop.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.common.driver.Driver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.util.config.DomConfig;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.framework.container.ContainerBase;
import com.mobicware.framework.listener.ListenerBase;
import com.mobicware.immp.Immp;
import com.sun.jdmk.comm.HtmlAdaptorServer;

import java.util.List;
import java.util.logging.Logger;

import javax.management.ObjectName;
import javax.servlet.ServletContextListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 컨텍스트 리스너가 기동 시 만들고 종료 시 중지하는 구성요소를 보관한다.
 * 각 구성요소는 필드 하나에 보관되며 getX/setX 이름과 짧은 이름이 같은 필드를 읽는다.
 */
public abstract class BasicContextListener implements ServletContextListener {

	/**
	 * Named after the runtime subclass through getClass(), so each concrete listener logs under
	 * its own class name.
	 */
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Set by the subclass; config() and getFrameworkConfig() both return this same field.
	 */
	private DomConfig frameworkConfig;
	private DomConfig commonConfig;
	/**
	 * Null until loggerConfig() first reads logging.xml successfully.
	 */
	private DomConfig loggerConfig;

	private DriverBase driverBase;
	/**
	 * The drivers this listener registered; shutdown passes exactly this list to removeDrivers and
	 * then empties it.
	 */
	private List<Driver> drivers;

	private ContainerBase containerBase;
	private ListenerBase listenerBase;
	private DynamicListenerBase dynamicListenerBase;
	private ActiveStandbyListenerBase activeStandbyListenerBase;
	private FtpListenerBase ftpListenerBase;
	private Immp immp;

	/**
	 * shutdown stops the adaptor only while isActive() is true, and unregisters jmxObjectName only
	 * if it was set.
	 */
	private HtmlAdaptorServer jmxHttpAdaptor;
	private ObjectName jmxObjectName;

	/**
	 * WAS 종료시 종료에 필요한 작업.
	 */
	public abstract void doStop();

	/**
	 * webapp 설정 폴더(WEB-INF/config)의 설정 파일을 읽는다.
	 */
	protected DomConfig loadConfig(String name) throws Exception {
		return DomConfig.readDomConfig(name);
	}

	/**
	 * node 의 하위 property[@name] 값.
	 */
	protected String getPropertyValue(Node node, String name) {
		// The cast means node must be an Element; any other Node type throws ClassCastException.
		return DomConfig.getProperty((Element) node, name);
	}

	/**
	 * Framework.xml
	 */
	protected DomConfig config() {
		return frameworkConfig;
	}

	/**
	 * logging.xml, 처음 읽을 때 설정 폴더에서 로딩한다.
	 */
	protected DomConfig loggerConfig() throws Exception {
		// Only the first successful call reads the file; a failed read throws and leaves the field
		// null, so the next call tries again.
		if (loggerConfig == null) {
			loggerConfig = loadConfig("logging.xml");
		}
		return loggerConfig;
	}

	/**
	 * 기동된 구성요소를 모두 중지한다.
	 */
	public void shutdown() {
		try {
			// Trace logging stops first; a failure here is logged and the remaining components are
			// still stopped.
			MegawareShutdownHook.stopTraceLogging();
		} catch (Exception e) {
			Log.severe(logger, "", "Error in stop trace logging.", e);
		}
		if (immp != null) {
			try {
				immp.stop();
			} catch (Exception e) {
				Log.severe(logger, "", "Error in destory immManager.", e);
			}
			// Cleared even when stop() threw, so a second shutdown does not call stop() on it
			// again.
			immp = null;
		}
		// Listeners stop after the Immp instance and before the container and the drivers.
		stopListenerBases();
		if (containerBase != null) {
			try {
				containerBase.stop();
			} catch (Exception e) {
				Log.severe(logger, "", "Error in destory container.", e);
			}
		}
		if (driverBase != null) {
			try {
				// A null list means nothing was registered through setDrivers; driverBase is still
				// released below.
				if (drivers != null) {
					driverBase.removeDrivers(drivers);
					// Clearing empties the list object itself, so a caller that kept the reference
					// from getDrivers sees it empty as well.
					drivers.clear();
				}
				drivers = null;
				driverBase = null;
			} catch (Exception e) {
				Log.severe(logger, "", "Error in stop driver.", e);
			}
		}
		try {
			if (jmxHttpAdaptor != null && jmxHttpAdaptor.isActive()) {
				jmxHttpAdaptor.stop();
			}
			if (jmxObjectName != null) {
				JmxUtility.unregisterMBean(jmxObjectName);
			}
		} catch (Throwable e) {
			Log.severe(logger, "", "JMXHtmlServer or JMXHtmlServerMBean UnRegister Failed :", e);
		}
		// The subclass hook runs last, after each component above has either stopped or logged its
		// failure.
		doStop();
	}

	/**
	 * Dynamic, Active/Standby, FTP, Framework.xml 리스너를 중지한다.
	 */
	protected void stopListenerBases() {
		try {
			// All four stops share one try; an exception from one of them skips the stops after it
			// and is logged once.
			if (dynamicListenerBase != null) {
				dynamicListenerBase.stop();
			}
			if (activeStandbyListenerBase != null) {
				activeStandbyListenerBase.stop();
			}
			if (ftpListenerBase != null) {
				ftpListenerBase.stop();
			}
			if (listenerBase != null) {
				listenerBase.stop();
			}
		} catch (Exception e) {
			Log.severe(logger, "", "Error in destory listener.", e);
		}
	}

	protected Logger getLogger() {
		return logger;
	}

	protected Logger logger() {
		return logger;
	}

	protected DomConfig getFrameworkConfig() {
		return frameworkConfig;
	}

	protected void setFrameworkConfig(DomConfig frameworkConfig) {
		this.frameworkConfig = frameworkConfig;
	}

	protected DomConfig getCommonConfig() {
		return commonConfig;
	}

	protected void setCommonConfig(DomConfig commonConfig) {
		this.commonConfig = commonConfig;
	}

	protected DriverBase getDriverBase() {
		return driverBase;
	}

	protected void setDriverBase(DriverBase driverBase) {
		this.driverBase = driverBase;
	}

	protected DriverBase driver() {
		return driverBase;
	}

	protected void setDriver(DriverBase driverBase) {
		this.driverBase = driverBase;
	}

	protected List<Driver> getDrivers() {
		return drivers;
	}

	protected void setDrivers(List<Driver> drivers) {
		this.drivers = drivers;
	}

	protected List<Driver> driverList() {
		return drivers;
	}

	protected void setDriverList(List<Driver> drivers) {
		this.drivers = drivers;
	}

	protected ContainerBase getContainerBase() {
		return containerBase;
	}

	protected void setContainerBase(ContainerBase containerBase) {
		this.containerBase = containerBase;
	}

	protected ContainerBase container() {
		return containerBase;
	}

	protected ListenerBase getListenerBase() {
		return listenerBase;
	}

	protected void setListenerBase(ListenerBase listenerBase) {
		this.listenerBase = listenerBase;
	}

	protected DynamicListenerBase getDynamicListenerBase() {
		return dynamicListenerBase;
	}

	protected void setDynamicListenerBase(DynamicListenerBase dynamicListenerBase) {
		this.dynamicListenerBase = dynamicListenerBase;
	}

	/**
	 * lsnr_mng 의 TCP 리스너
	 */
	protected DynamicListenerBase tcpListener() {
		return dynamicListenerBase;
	}

	protected ActiveStandbyListenerBase getActiveStandbyListenerBase() {
		return activeStandbyListenerBase;
	}

	protected void setActiveStandbyListenerBase(ActiveStandbyListenerBase activeStandbyListenerBase) {
		this.activeStandbyListenerBase = activeStandbyListenerBase;
	}

	protected FtpListenerBase getFtpListenerBase() {
		return ftpListenerBase;
	}

	protected void setFtpListenerBase(FtpListenerBase ftpListenerBase) {
		this.ftpListenerBase = ftpListenerBase;
	}

	protected void setImmp(Immp immp) {
		this.immp = immp;
	}

	protected Immp immManager() {
		return immp;
	}

	protected void setImmManager(Immp immp) {
		this.immp = immp;
	}

	protected HtmlAdaptorServer getJmxHttpAdaptor() {
		return jmxHttpAdaptor;
	}

	protected void setJmxHttpAdaptor(HtmlAdaptorServer jmxHttpAdaptor) {
		this.jmxHttpAdaptor = jmxHttpAdaptor;
	}

	protected HtmlAdaptorServer jmxHtmlServer() {
		return jmxHttpAdaptor;
	}

	protected ObjectName getJmxObjectName() {
		return jmxObjectName;
	}

	protected void setJmxObjectName(ObjectName jmxObjectName) {
		this.jmxObjectName = jmxObjectName;
	}

	protected ObjectName jmxHtmlServerMBean() {
		return jmxObjectName;
	}
}
