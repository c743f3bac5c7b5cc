/*
 * Runs the startup stages of a servlet context listener, one protected method per stage. Context
 * init parameters, Framework.xml and Common.xml are read into MegawareConstant, and the parsed
 * configs are kept through the inherited setters. Later stages then build drivers, the container,
 * listeners, the Immp manager, encodings, functions, schedulers and a JMX HTTP adaptor from that
 * shared state. Order matters. loadFrameworkConfig must run before any stage that reads
 * getCommonConfig or getFrameworkConfig, and initConstants must run before initContainer, which
 * reads the webapp path. Most stages catch Throwable and only log it, so a failed stage does not
 * stop later ones; initXmlRegistry and logStartupBanner have no such catch.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.common.driver.Driver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.common.driver.DriverBuilder;
import com.lorsalio.megaengine.common.driver.impl.SchedulerDriver;
import com.lorsalio.megaengine.common.model.integration.NodeType;
import com.lorsalio.megaengine.common.process.statistics.ProcessStatistics;
import com.lorsalio.megaengine.common.schedule.ClusterScheduleManager;
import com.lorsalio.megaengine.framework.invoker.AbstractInvokerFrameworkFactory;
import com.lorsalio.megaengine.framework.invoker.CustomInvokerFactory;
import com.lorsalio.megaengine.util.config.DomConfig;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.util.encoder.EncoderException;
import com.mobicware.core.util.encoder.EncoderManagement;
import com.mobicware.core.util.function.FunctionManagement;
import com.mobicware.core.xml.util.XmlTool;
import com.mobicware.framework.container.ContainerBase;
import com.mobicware.framework.container.ContainerBuilder;
import com.mobicware.framework.listener.ListenerBase;
import com.mobicware.framework.listener.ListenerBuilder;
import com.mobicware.immp.Immp;
import com.mobicware.ws.WSXomRegister;
import com.mobicware.xml.XmlXomRegister;
import com.sun.jdmk.comm.HtmlAdaptorServer;

import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Java Web Application Server Servlet Context Listener
 */
abstract class FrameworkContextListener extends BasicContextListener {
    /**
     * Initialize Constants.
     */
    protected final void initConstants(final ServletContextEvent servletContextEvent) {
        // Failures are logged, not rethrown, so startup continues with whatever constants were
        // already stored.
        try {
            //----------------------------------------------------------------------
            // 전체 속성을 MegawareConstant에 저장
            //----------------------------------------------------------------------
            final ServletContext servletContext = servletContextEvent.getServletContext();
            String parameterName;
            // With a null context, no init parameters are copied.
            if (servletContext != null) {
                final Enumeration servletContextNames = servletContext.getInitParameterNames();

                while (servletContextNames.hasMoreElements()) {
                    parameterName = (String) servletContextNames.nextElement();

                    // Parameter 값이 String 타입인 경우에만
                    if (servletContext.getInitParameter(parameterName) != null
                            && servletContext.getInitParameter(parameterName) instanceof String) {
                        MegawareConstant.setValue(parameterName,
                                servletContext.getInitParameter(parameterName));
                    }
                }
            }

            // Webapp 경로 설정
            String webAppPath = servletContextEvent.getServletContext().getRealPath("/");
            // Per the servlet API, getRealPath returns null when the container cannot map "/" to a
            // directory, and that null is what gets stored; initContainer reads this value later.
            MegawareConstant.setWebapp(webAppPath);

        } catch (final Throwable e) {
            Log.severe(getLogger(), "Error in Initialize Constants.", e);
        }
    }

    /**
     * 프레임워크 설정 수행
     * Initialize Configuration
     */
    protected final void loadFrameworkConfig() {
        // Steps run in a fixed order. Both XML files are loaded and stored first. The Common.xml
        // constants are then added, so the LOCAL_ORG_CD and LOCAL_SG_CD checks at the end can see
        // them. Any exception jumps to the final catch, which skips every remaining step,
        // including those checks.
        try {
            //----------------------------------------------------------------------
            // Framework Config 초기화
            //----------------------------------------------------------------------
            setFrameworkConfig(loadConfig("Framework.xml"));

            //----------------------------------------------------------------------
            // Common XML 초기화
            //----------------------------------------------------------------------
            setCommonConfig(loadConfig("Common.xml"));
            // The Common.xml constants are merged here; getLocalOrgCd and getLocalServiceGroupId
            // below read values that can only come from this step or from context parameters.
            MegawareConstant.addConstants(getCommonConfig());

            //----------------------------------------------------------------------
            // DB PK 중복 오류 Code 설정
            //----------------------------------------------------------------------
            MegawareConstant.setDbPkErrorCode(getCommonConfig());

            //----------------------------------------------------------------------
            // Base 정보 세팅
            //----------------------------------------------------------------------
            // Framework.xml 의 정보를 이용해 Property 정보를 상수에 적용함
            final DomConfig desc = getFrameworkConfig();
            // local-name() matches the framework element whatever its namespace prefix.
            final Node frameworkNode = (Node) desc.getProperty("//*[local-name()='framework']", XPathConstants.NODE);
            if (frameworkNode == null) {
                // This exception is caught by this method's own catch, so only a log entry remains
                // and the rest of the configuration is skipped.
                throw new RuntimeException("Element not found. [Framework.xml] /megaengine/framework");
            }

            // Instance Node Name
            String value = getPropertyValue(frameworkNode, "name");
            // The node name is required; null and empty both abort the rest of this method.
            if (value == null || value.length() == 0) {
                throw new RuntimeException("Property value not found. [Framework.xml] /megaengine/framework/property[@name='name']");
            }
            MegawareConstant.setValue("megaware.node", value);

            // nodeGroup
            value = getPropertyValue(frameworkNode, "nodeGroup");
            // nodeGroup is optional and is the only property here that is trimmed before storing.
            if (StringUtil.isNotEmpty(value)) {
                MegawareConstant.setValue("megaware.nodeGroup", value.trim());
            }

            // host
            value = getPropertyValue(frameworkNode, "host");
            if (value == null || value.length() == 0) {
                throw new RuntimeException("Property value not found. [Framework.xml] /megaengine/framework/property[@name='host']");
            }
            MegawareConstant.setValue("megaware.host", value);

            // Http Port
            value = getPropertyValue(frameworkNode, "port");
            // The port is stored as read, with no presence check.
            MegawareConstant.setValue("megaware.port", value);

            // nodeType
            value = getPropertyValue(frameworkNode, "nodeType");
            // A missing or empty nodeType defaults to "master". Any other value must pass
            // NodeType.validate, and if it throws, the catch below skips the remaining steps.
            if (value == null || value.length() == 0) {
                value = "master";
            } else {
                NodeType.validate(value);
            }
            MegawareConstant.setValue("megaware.nodeType", value);

            // filters
            NodeList nodeList;
            // Filter node sets are passed on only when getProperty returns non-null.
            nodeList = (NodeList) desc.getProperty("/megaengine/framework/invokers/filters/pre-filter", XPathConstants.NODESET);
            if (nodeList != null) {
                AbstractInvokerFrameworkFactory.addInvokerPreFilter(nodeList);
            }
            nodeList = (NodeList) desc.getProperty("/megaengine/framework/invokers/filters/post-filter", XPathConstants.NODESET);
            if (nodeList != null) {
                AbstractInvokerFrameworkFactory.addInvokerPostFilter(nodeList);
            }

            // isNotLoadMessage
            value = getPropertyValue(frameworkNode, "isNotLoadMessage");
            // Only "yes" in any letter case is stored, as given; "YES" is stored as "YES", while
            // "no" leaves the constant unset.
            if (value != null && "yes".equalsIgnoreCase(value)) {
                MegawareConstant.setValue("isNotLoadMessage", value);
            }

            // isNotLoadEndpoint
            value = getPropertyValue(frameworkNode, "isNotLoadEndpoint");
            if (value != null && "yes".equalsIgnoreCase(value)) {
                MegawareConstant.setValue("isNotLoadEndpoint", value);
            }

            // standard custom-filters
            nodeList = (NodeList) desc.getProperty("/megaengine/framework/invokers/custom-filters/pre-filter", XPathConstants.NODESET);
            if (nodeList != null) {
                AbstractInvokerFrameworkFactory.addCustomInvokerPreFilter(nodeList);
            }
            nodeList = (NodeList) desc.getProperty("/megaengine/framework/invokers/custom-filters/post-filter", XPathConstants.NODESET);
            if (nodeList != null) {
                AbstractInvokerFrameworkFactory.addCustomInvokerPostFilter(nodeList);
            }

            // custom-invokers
            nodeList = (NodeList) desc.getProperty("/megaengine/framework/invokers/custom-invokers", XPathConstants.NODESET);
            // The custom-invokers node set goes to CustomInvokerFactory rather than
            // AbstractInvokerFrameworkFactory.
            if (nodeList != null) {
                CustomInvokerFactory.addCustomInvokerClassList(nodeList);
            }

            //----------------------------------------------------------------------
            // Check Constants
            //----------------------------------------------------------------------
            if (StringUtil.isEmpty(MegawareConstant.getLocalOrgCd())) {
                StringBuilder builder = new StringBuilder("\n\n\n??????????????????????????????????????????????????????????????\n\n");
                builder.append("\"LOCAL_ORG_CD\" Property value not found [Common.xml] !!!.");
                builder.append("\n-->/megaengine/constants/property[@name='LOCAL_ORG_CD']");
                builder.append("\n\n??????????????????????????????????????????????????????????????\n");
                Log.severe(getLogger(), builder.toString());
                // System.exit ends the JVM with status 998, so the catch below is never reached on
                // this path; 999 marks the missing service group code instead.
                System.exit(998);
            }
            if (StringUtil.isEmpty(MegawareConstant.getLocalServiceGroupId())) {
                StringBuilder builder = new StringBuilder("\n\n\n??????????????????????????????????????????????????????????????\n\n");
                builder.append("\"LOCAL_SG_CD\" Property value not found [Common.xml] !!!.");
                builder.append("\n-->/megaengine/constants/property[@name='LOCAL_SG_CD']");
                builder.append("\n\n??????????????????????????????????????????????????????????????\n");
                Log.severe(getLogger(), builder.toString());
                System.exit(999);
            }

        } catch (final Throwable e) {
            Log.severe(getLogger(), "Error in Initialize DomConfig.", e);
        }
    }

    /**
     * Initialize Driver.
     */
    protected final void initDriver() {
        // The driver list is built from the Common.xml config, so loadFrameworkConfig must have
        // run first.
        try {
            //----------------------------------------------------------------------
            // Driver Factory 초기화
            //----------------------------------------------------------------------
            Log.info(getLogger(), "Initialize driver.");
            // The returned instance is not kept; the call only happens before any driver is built.
            ProcessStatistics.getInstance();
            setDriverBase(DriverBase.getInstance());

            //----------------------------------------------------------------------
            // Driver 로딩 및 초기화
            //----------------------------------------------------------------------
            final DriverBuilder driverBuilder = new DriverBuilder(getCommonConfig());
            driverBuilder.setLogger(getLogger());
            // The built drivers are stored first, then registered with the DriverBase singleton by
            // reading them back through getDrivers.
            setDrivers(driverBuilder.build());

            //----------------------------------------------------------------------
            // Driver 등록 및 초기화
            //----------------------------------------------------------------------
            getDriverBase().addDrivers(getDrivers());
            Log.info(getLogger(), "Initialized driver.");

        } catch (final Throwable e) {
            Log.severe(getLogger(), "Error in Initialize driver.", e);
        }
    }

    /**
     * Initialize immManager.
     */
    protected final void initImmManager() {
        // The manager starts only when Framework.xml has an imm element under framework; otherwise
        // nothing is done or logged.
        try {
            final Node immNode = (Node) getFrameworkConfig().getProperty(
                    "/*[local-name()='megaengine']"
                            + "/*[local-name()='framework']"
                            + "/*[local-name()='imm']", XPathConstants.NODE);
            if (immNode != null) {
                Log.info(getLogger(), "Initialize immManager.");
                setImmp(Immp.getInstance());

                // Immp에서 이벤트를 전달받기 위한 Listener 정의
                final ImmListenerImpl listener = new ImmListenerImpl(getContainerBase(), getFrameworkConfig(), getLogger());
                // The listener is attached before start is called.
                Immp.getInstance().setImmListener(listener);

                Immp.getInstance().start();
                Log.info(getLogger(), "Initialized immManager.");
            }
        } catch (final Throwable e) {
            Log.severe(getLogger(), "Error in Initialize immManager.", e);
        }
    }

    /**
     * Initialize Xml Registry.
     */
    final void initXmlRegistry() {
        // XML Loader Load
        final ServerInfoLoader loader = new ServerInfoLoader(this,
                LoggerFactory.getLogger(getClass()));
        // readServerInfo turns every failure into an Error, and this method has no catch, so a
        // failed server info read propagates to the caller, unlike in the other stages.
        loader.readServerInfo(getFrameworkConfig());
        XmlTool.setLogger(getLogger());

        // Both XOM registrations run only after the server info has been read without error.
        XmlXomRegister.register();
        WSXomRegister.register();
    }

    /**
     * 서버 기동 로고를 로그에 출력함.
     */
    protected final void logStartupBanner(final ServletContextEvent servletContextEvent) {
        // The full constants dump is built only when FINE is enabled.
        if (getLogger().isLoggable(Level.FINE)) {
            Log.fine(getLogger(), MegawareConstant.toStringAllConstants());
        }

        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n");
        stringBuilder.append("##################################################\n");
        stringBuilder.append("      Megaware Smart Integration started.      \n");
        // Megaware.BuildId is set by ServerInfoLoader only when a non-empty build was read, so
        // initXmlRegistry should run before this.
        stringBuilder.append("      - v7.0 build : ").append(MegawareConstant.getValue("Megaware.BuildId")).append("\n");
        stringBuilder.append("##################################################\n");
        stringBuilder.append(" - PATH : ").append(servletContextEvent.getServletContext().getRealPath("/")).append("\n");

        stringBuilder.append(" - NODE : ").append(MegawareConstant.getNode()).append("\n");
        stringBuilder.append(" - HOST : ").append(MegawareConstant.getHost()).append("\n");
        stringBuilder.append(" - SERVICE PORT : ").append(MegawareConstant.getPort()).append("\n");
        // Immp.getInstance() is called here whether or not initImmManager started it.
        stringBuilder.append(" - IMMP PORT : ").append(Immp.getInstance().getListenPort()).append("\n");
        stringBuilder.append("##################################################\n").append("\n");

        // The banner is logged at SEVERE, the highest standard level, so it passes any logger
        // threshold other than OFF.
        Log.severe(getLogger(), stringBuilder.toString());
    }

    /**
     * Initialize Container.
     */
    protected final void initContainer() {
        // The container singleton is stopped before it is built and started only after build
        // returns. A build failure leaves it stopped and is logged.
        try {
            Log.info(getLogger(), "Initialize container.");
            setContainerBase(ContainerBase.getInstance());
            getContainerBase().setLogger(getLogger());
            getContainerBase().stop();

            // This is the path stored by initConstants, so initConstants must run first.
            final String webAppPath = MegawareConstant.getWebapp();
            final ContainerBuilder containerBuilder = new ContainerBuilder(getContainerBase(), webAppPath, getFrameworkConfig());
            containerBuilder.setLogger(getLogger());
            containerBuilder.build();
            getContainerBase().start();
            Log.info(getLogger(), "Initialized listener.");

        } catch (final Throwable e) {
            Log.severe(getLogger(), "Error in Initialize container.", e);
        }
    }

    /**
     * Initialize Listener.
     */
    protected final void initListener(final ServletContextEvent servletContextEvent) {
        // The listener builder is given the path of Framework.xml under the webapp config
        // directory rather than the DomConfig loaded earlier.
        try {
            //----------------------------------------------------------------------
            // Listener 초기화
            //----------------------------------------------------------------------
            Log.info(getLogger(), "Initializing Listener ...");
            setListenerBase(ListenerBase.getInstance());

            //----------------------------------------------------------------------
            // Default Listener 등록
            //----------------------------------------------------------------------
            final ListenerBuilder listenerLoader = new ListenerBuilder(getListenerBase(),
                    MegawareConstant.getWebappConfig()
                            + File.separator + "Framework.xml",
                    getLogger());
            listenerLoader.build();
            // start runs only after build returns; a build failure leaves the listener base
            // unstarted.
            getListenerBase().start();
            Log.info(getLogger(), "Initialized listener.");

        } catch (final Throwable e) {
            Log.severe(getLogger(), "Error in Initialize listener.", e);
        }
    }

    /**
     * Initializes TCPListener.
     */
    protected final void initTcpListener() {
        try {
            //----------------------------------------------------------------------
            // Dynamic Listener 초기화
            //----------------------------------------------------------------------
            Log.info(getLogger(), "Initializing TcpListener ...");
            // The TCP, Active/Standby and FTP stages all build from the same data source name,
            // MegaEngineDS.
            setDynamicListenerBase(DynamicListenerBase.getInstance());

            //----------------------------------------------------------------------
            // Default Listener 등록
            //----------------------------------------------------------------------
            final DynamicListenerBuilder dynamicListenerBuilder = new DynamicListenerBuilder(getDynamicListenerBase(), "MegaEngineDS");
            // buildForDB must finish before start; any failure skips start and is only logged.
            dynamicListenerBuilder.buildForDB();
            getDynamicListenerBase().start();
            Log.info(getLogger(), "Initialized TcpListener.");

        } catch (final Throwable e) {
            Log.severe(getLogger(), "Error in Initialize TcpListener.", e);
        }
    }

    /**
     * Initializes Active/Standby Listener.
     */
    protected final void initActiveStandbyListener(final ServletContextEvent servletContextEvent) {
        try {
            //----------------------------------------------------------------------
            // Active/Standby Listener 초기화
            //----------------------------------------------------------------------
            Log.info(getLogger(), "Initializing ActiveStanByListener ...");

            // 5000L is passed as the default for a missing checkIntervalTimes parameter.
            long checkIntervalTimes = NumberUtil.toLong(servletContextEvent.getServletContext().getInitParameter("checkIntervalTimes"), 5000L);
            setActiveStandbyListenerBase(ActiveStandbyListenerBase.getInstance());
            // StandbyConnectivityTask sleeps this many milliseconds between reachability rounds,
            // so a value of 2000 gives a round about every two seconds. It is set on the singleton
            // before start so the first round already uses it.
            ActiveStandbyListenerBase.getInstance().checkTimeoutMillis = checkIntervalTimes;

            //----------------------------------------------------------------------
            // Default Listener 등록
            //----------------------------------------------------------------------
            final ActiveStandbyListenerBuilder activeStandbyListenerBuilder = new ActiveStandbyListenerBuilder(getActiveStandbyListenerBase(), "MegaEngineDS", getLogger());
            // Builds the Active/Standby listeners from MegaEngineDS; the listener base starts only
            // if this succeeds.
            activeStandbyListenerBuilder.buildForDB();
            getActiveStandbyListenerBase().start();
            Log.info(getLogger(), "Initialized ActiveStanByListener.");

        } catch (final Throwable e) {
            Log.severe(getLogger(), "Error in Initialize ActiveStanByListener.", e);
        }
    }

    /**
     * Initialize Ftp Server Listener.
     */
    protected final void initFtpListener() {
        try {
            //----------------------------------------------------------------------
            // Ftp Server Listener 초기화
            //----------------------------------------------------------------------
            Log.info(getLogger(), "Initializing Ftp Server Listener ...");
            // Follows the same pattern as the other listener stages: take the singleton, build
            // from MegaEngineDS, then start it.
            setFtpListenerBase(FtpListenerBase.getInstance());

            //----------------------------------------------------------------------
            // Ftp Server Listener 등록
            //----------------------------------------------------------------------
            final FtpListenerBuilder ftpListenerBuilder = new FtpListenerBuilder(getFtpListenerBase(), "MegaEngineDS");
            ftpListenerBuilder.buildForDB();
            // The FTP listener base starts only after buildForDB returns without error.
            getFtpListenerBase().start();
            Log.info(getLogger(), "Initialized Ftp Server Listener.");

        } catch (final Throwable e) {
            Log.severe(getLogger(), "Error in Initialize Ftp Server Listener.", e);
        }
    }

    /**
     * Initialize Encodings.
     */
    protected final void initEncodings() {
        // When Common.xml has no encoding element, the "encodings" constant is left untouched.
        try {
            // 초기설정
            Node encodingNode = (Node) getCommonConfig().getProperty(
                    "/megaengine/encoding", XPathConstants.NODE);
            if (encodingNode != null) {
                Node child = encodingNode.getFirstChild();
                StringBuilder temp = new StringBuilder();
                // Only element children are used; text, whitespace and comment nodes between them
                // are skipped.
                while (child != null) {
                    // 초기화 전에 하위의 node type 우선 체크
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) child;
                        // Per DOM, getAttribute returns an empty string for a missing attribute,
                        // so an element without name still registers under "".
                        String key = element.getAttribute("name");
                        String value = element.getAttribute("value");
                        try {
                            // A failure here is logged for that entry alone; the key is still
                            // appended and the loop continues.
                            EncoderManagement.set(key, value);
                        } catch (final EncoderException e) {
                            Log.severe(getLogger(), "Encoding error in setting.", e);
                        }
                        temp.append(key);
                        temp.append(',');
                    }
                    // 다음 node 재설정
                    child = child.getNextSibling();
                }
                if (temp.length() > 0) {
                    // The trailing comma is removed, so elements named a and b give "a,b". With no
                    // element children, an empty string is stored.
                    temp.deleteCharAt(temp.length() - 1);
                }
                //사용 가능한 encoding 저장
                MegawareConstant.setValue("encodings", temp.toString());
            }
        } catch (final Throwable e) {
            Log.severe(getLogger(), "Error in Initialize Encodings.", e);
        }
    }

    /**
     * Initialize Functions.
     */
    protected final void initFunctions() {
        try {
            // 초기설정
            final Node functionNode = (Node) getCommonConfig().getProperty("/megaengine/function", XPathConstants.NODE);
            if (functionNode != null) {
                Node child = functionNode.getFirstChild();
                final StringBuilder temp = new StringBuilder();
                while (child != null) {
                    // 초기화 전에 하위의 node type 우선 체크
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        final Element element = (Element) child;
                        final String key = element.getAttribute("name");
                        final String value = element.getAttribute("value");
                        try {
                            // Only EncoderException is caught per entry; any other failure ends
                            // the loop through the outer catch, and "functions" is then not
                            // stored.
                            FunctionManagement.set(key, value);
                        } catch (final EncoderException e) {
                            Log.severe(getLogger(), "Function error in setting.", e);
                        }
                        temp.append(key);
                        temp.append(',');
                    }
                    // 다음 node 재설정
                    child = child.getNextSibling();
                }
                // The trailing comma is removed, so functions named a and b give "a,b".
                if (temp.length() > 0) {
                    temp.deleteCharAt(temp.length() - 1);
                }
                // 사용 가능한 function 저장
                MegawareConstant.setValue("functions", temp.toString());
            }
        } catch (final Throwable e) {
            Log.severe(getLogger(), "Error in Initialize Functions.", e);
        }
    }

    /**
     * Scheduler 를 모두 기동 시킨다.
     */
    protected final void startSchedulers() {
        try {
            // Drivers are read from the DriverBase singleton, which initDriver filled, so that
            // stage must run first.
            final List<Driver> m_List = DriverBase.getInstance().getDrivers();
            if (m_List != null && m_List.size() > 0) {
                SchedulerDriver schedulerDriver = null;
                for (final Driver d : m_List) {
                    // driver error 처리.
                    try {
                        if (d instanceof SchedulerDriver) {
                            schedulerDriver = (SchedulerDriver) d;
                            if (schedulerDriver.getScheduler() != null) {
                                // active/standby setting
                                if (StringUtil.isNotEmpty(schedulerDriver.getPropertyAsString("scheduler.masterUrl"))) {
                                    schedulerDriver.getScheduler().standby();
                                    if (getLogger().isLoggable(Level.INFO)) {
                                        Log.info(getLogger(), schedulerDriver.getName() + " Standby..");
                                    }

                                    //Scheduler active 체크 쓰레드 구동
                                    new ClusterScheduleManager(schedulerDriver).start();
                                } else {
                                    schedulerDriver.getScheduler().start();
                                    Log.info(getLogger(), "Start Scheduler. " + schedulerDriver.getName());
                                }
                            } else {
                                // A driver without a scheduler is reported through this exception,
                                // which the per-driver catch logs together with the driver name.
                                throw new NullPointerException("Scheduler is null. " + schedulerDriver.getName());
                            }
                        }
                    } catch (final Exception e) {
                        // schedulerDriver keeps the last SchedulerDriver seen, and the message
                        // includes its name when one was seen.
                        if (schedulerDriver != null) {
                            Log.severe(getLogger(), "Error in start Scheduler. " + schedulerDriver.getName(), e);
                        } else {
                            Log.severe(getLogger(), "Error in start Scheduler.", e);
                        }
                    }
                }
            }
        } catch (final Throwable e) {
            Log.severe(getLogger(), "Error in start Schedulers.", e);
        }
    }

    /**
     * JMX Http Server를 사용하고 Port를 설정했을 때 HTTP 서버를 시작시킨다.
     */
    protected final void initJmxHttpServer() {
        try {
            // Both conditions must hold: useJmx defaults to false, and the port defaults to -1, so
            // a missing port disables the server. For example, useJmx=true with port 0 only logs
            // the warning.
            final boolean useJmx = MegawareConstant.getBooleanValue("useJmx", false);
            final int httpPort = MegawareConstant.getIntValue("JmxHttpPort", -1);
            if (useJmx && httpPort > 0) {
                Log.severe("JmxHttpServer [" + httpPort + "] Starting....");
                setJmxHttpAdaptor(new HtmlAdaptorServer(httpPort));
                // The object name includes the port, as in "html,port=8082" for port 8082.
                setJmxObjectName(JmxUtility.getBaseObjectName("JMXHttpAdaptor", "html,port=" + httpPort, null));
                // The adaptor is registered as an MBean before it is started.
                JmxUtility.registerMBean(getJmxHttpAdaptor(), getJmxObjectName(), true, getLogger());
                getJmxHttpAdaptor().start();
                Log.info(getLogger(), "JmxHttpServer [" + httpPort + "] Stared Success....");
            } else {
                Log.warn(getLogger(), "JmxHttpPort Config is not Found !!!");
            }

        } catch (final Throwable e) {
            Log.severe(getLogger(), "Error in Initialize JMX Http Server.", e);
        }
    }
}
