package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.common.servicemapping.ServiceMapper;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.executors.ThreadPoolExecutorManager;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.log.MegawareLogManager;

import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 컨텍스트가 로드되고 undeploy 될경우 이벤트를 받는 ServletContextListner 구현클래스이다.
 * 
 */

public class MegaEngineContextListener extends FrameworkContextListener {

	private Thread traceLogShutdownThread;

	private String loaderThreadPoolName = "LoaderThreadPool";

	static {
		// Called for its side effect at class load; the returned logger is discarded.
		LoggerFactory.getLogger(MegaEngineContextListener.class);
	}

	/**
	 * this method will be invoked when deploy web application.
	 * contextInitialized 시 먼저 loggerConfig를 이용하여 logger를 초기화하고, frameworkConfig를
	 * 이용해 driver를 초기화한다.
	 * 초기화 중 오류가 발생하면 프로세스를 종료한다.
	 * 
	 * @param event
	 */
	public void contextInitialized(ServletContextEvent event) {
		// Any Throwable from a startup step is logged and ends the JVM with status 1 after a
		// one-second pause. Steps that catch their own errors, such as the loader pool and the
		// event handler, let startup go on instead.
		try {
			long startTime = System.currentTimeMillis();
			initConstants(event);

			// Framework 설정 loading
			loadFrameworkConfig();

			// MegawareLogManager 초기화 및 Framework LogLoader등록
			MegawareLogManager.getLogManager().addLogger(loggerConfig().getTargetNode());


			// MegaEngine Framework 초기화 시 필요한 ThreadPool 초기화
			initLoaderThreadPool();

			// Initialize XML Message Definition Registry
			initXmlRegistry();

			// Initialize drivers
			initDriver();




			// startTraceLogging throws when the MegaEngineDS datasource is not registered, and
			// that aborts startup through the catch below.
			MegawareShutdownHook.startTraceLogging();


			// Initialize container
			initContainer();

			// Listener 초기화
			initListener(event);

			// Initialize TCP listener
			initTcpListener();

			// Initialize Active-Standby listener
			initActiveStandbyListener(event);

			// Initialize ftp listener
			initFtpListener();

			// Initialize encodings
			initEncodings();

			// Initialize functions
			initFunctions();
			
			// JMX HttpServer start
			initJmxHttpServer();


			startSchedulers();


			initImmManager();
			
			initEventHandler();

			// 초기화에 사용된 스레드 풀 shutdown
			ThreadPoolExecutorManager.getInstance().shutdownThreadPool(loaderThreadPoolName);

			// MegaEngine Loading Completed 배너 출력
			logStartupBanner(event);

			// Record End Time
			long loadingTime = (System.currentTimeMillis() - startTime);

			// The elapsed milliseconds are split into minutes, seconds and milliseconds, so 75250 ms
			// is logged as 1 minute, 15 seconds, 250 milliseconds. Hours are counted in the minutes.

			// Report loading time
			logger().severe(
					"Megaware Loading completed." + "Loading Time : " + (loadingTime / 60000) + " minutes, " + (loadingTime / 1000 % 60) + " seconds, " + (loadingTime % 1000) + " milliseconds");

			// shutdownHook 등록
			traceLogShutdownThread = new TraceLogShutdownThread(this);
			Runtime.getRuntime().addShutdownHook(traceLogShutdownThread);
		} catch(Throwable e) {
			Log.severe(logger(), e.getMessage());
			try {
				Thread.sleep(1000);
			} catch(InterruptedException e1) {
			}
			System.exit(1);
		}
	}

	private void initEventHandler(){
		try { 
			// Created for their side effect (registering with Immp) and not kept. A failure is only
			// logged, so startup continues.
			new FrameworkEventHandler(this);
			new FrameworkServiceListener(container());
		} catch(Throwable e) {
			Log.severe(logger(),"","Error in Initialize EventHandler.",e);
		}

	}

	/**
	 * this method will be invoked when undeploy web application.
	 */
	public void contextDestroyed(ServletContextEvent event) {
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("##################################################\n");
		sb.append("Destroying Megaware Smart Integration ...] \n");
		sb.append("##################################################\n");
		sb.append(" - PATH : " + event.getServletContext().getRealPath("/") + "\n");
		sb.append("##################################################" + "\n");

		Log.info(logger(),"",sb.toString());

		if(traceLogShutdownThread != null) {
			try {
				Runtime.getRuntime().removeShutdownHook(traceLogShutdownThread);
			} catch(IllegalStateException e) {
				// JVM is already shutting down; the hook runs anyway.
			}
			traceLogShutdownThread = null;
		}

		// This runs outside any try, so an exception here ends contextDestroyed before any
		// component is stopped.
		MegawareShutdownHook.stopTraceLogging();

		// Each component is stopped in its own try, so one failure does not keep later ones from
		// stopping.
		if(immManager() != null ) {
			try {
				Log.info(logger(), "", "Destory. immManager");
				immManager().stop();
				Log.info(logger(), "", "Destoryed. immManager");
			} catch(Exception e) {
				Log.severe(logger(), "", "Error in destory immManager.", e);
			}
			setImmManager(null);
		}

		if(tcpListener() != null ) {
			try {
				Log.info(logger(), "Destory listener.");
				tcpListener().stop();
				Log.info(logger(), "Destoryed listener.");
			} catch(Exception e) {
				Log.severe(logger(), "", "Error in destory listener.", e);
			}
		}
		stopListenerBases();

		if(container() != null ) {
			try {
				Log.info(logger(), "Destory container.");
				container().stop();
				ServiceMapper.getInstance().destory();
				Log.info(logger(), "Destoryed  container.");
			} catch(Exception e) {
				Log.severe(logger(), "", "Error in destory container.", e);
			}
		}

		if(driver() != null ) {
			try {
				Log.info(logger(), "Destory driver.");
				if(driver() != null ) {
					driver().removeDrivers(driverList());
					setDriver(null);
				}
				if(driverList() != null ) {
					driverList().clear();
					setDriverList(null);
				}
				Log.info(logger(), "Destoryed  driver.");
			} catch(Exception e) {
				Log.severe(logger(), "", "Error in stop driver.", e);
			}
		}
		
		try{
			if(jmxHtmlServer() != null && jmxHtmlServer().isActive() ){
				jmxHtmlServer().stop();
				Log.info(logger(), "JMXHtmlServer Stopped..");
			}
			
			if(jmxHtmlServerMBean() != null ){
				JmxUtility.unregisterMBean(jmxHtmlServerMBean());
				Log.info(logger(), "JMXHtmlServerMBean unregister success..");
			}
			
		} catch(Throwable e) {
			Log.severe(logger(), "", "JMXHtmlServer or JMXHtmlServerMBean UnRegister Failed :", e);
		}

		// Constants are cleared only after every component above has been stopped.
		MegawareConstant.removeAllConstants();

		StringBuilder sbDestroied = new StringBuilder();
		sbDestroied.append("\n");
		sbDestroied.append("##################################################\n");
		sbDestroied.append("Megaware Smart Integration destroyed.] \n");
		sbDestroied.append("##################################################\n");
		sbDestroied.append(" - PATH : " + event.getServletContext().getRealPath("/") + "\n");
		sbDestroied.append("##################################################" + "\n");

		Log.severe(logger(),"",sbDestroied.toString());


		try {
			Thread.sleep(1000);
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * WAS종료시 종료에 필요한 작업.
	 */
	@Override
	public void doStop() {
		// noop
	}

	/**
	 * Loader에서 초기화에 사용되는 쓰레드풀을 생성하기 위한 메소드<br/>
	 * 설정에 속성항목이 정의 되어 있는 경우는 해당 정보를 이용해서 쓰레드풀을 초기화 하며<br/>
	 * 정의 되어 있지 않은 경우는 초기값을 이용해서 1개의 쓰레드로 구성된 쓰레드풀을 생성한다.<br/>
	 * 
	 */
	private void initLoaderThreadPool() {
		try {
			Properties prop = new Properties();
			// local-name() matching finds the element whatever namespace prefix the configuration
			// uses.
			Element node = (Element) config().getProperty("/*[local-name()='megaengine']/*[local-name()='loader']/*[local-name()='threadPool']",
					XPathConstants.NODE);
			String name = "LoaderThreadPool";
			// Without a threadPool element, a one-thread pool with an unbounded queue named
			// LoaderThreadPool is created. Otherwise the name comes from the element, and each
			// child element's name/value pair becomes a property.
			if(node == null) {
				prop.setProperty("queueType", "Unbounded");
				prop.setProperty("corePoolSize", "1");
				prop.setProperty("maxPoolSize", "1");
				prop.setProperty("keepAliveTime", "60");
				prop.setProperty("allowCoreThreadTimeOut", "true");
			} else {
				name = node.getAttribute("name");
				for(Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
					if(n.getNodeType() == Node.ELEMENT_NODE) {
						Element elem = (Element) n;
						prop.setProperty(elem.getAttribute("name"), elem.getAttribute("value"));
					}
				}
			}
			Log.info(logger(), "Initialize Loader.");
			ThreadPoolExecutorManager.getInstance().createThreadPool(name, prop);
			loaderThreadPoolName = name;
			Log.info(logger(), "Initialized Loader.");
		} catch(Throwable e) {
			// A failure is only logged, and startup continues without the loader pool.
			Log.severe(logger(), "Error in Initialize Loader.",e);
		}
	}

}
