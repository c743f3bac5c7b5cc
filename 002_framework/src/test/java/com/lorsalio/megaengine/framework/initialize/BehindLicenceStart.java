/*
 * Test harness that drives a MegaEngineContextListener through its start steps one at a time. It
 * uses a ServletContext built by a dynamic proxy that resolves real paths under a given webapp
 * folder. Two callbacks let a test set constants after the config is read and attach log handlers
 * once logging is configured. Private steps are called by reflection, and stop goes through
 * contextDestroyed so the listener's whole shutdown path runs.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.util.executors.ThreadPoolExecutorManager;
import com.lorsalio.megaengine.util.log.MegawareLogManager;
import com.mobicware.core.xml.util.XmlTool;
import com.mobicware.ws.WSXomRegister;
import com.mobicware.xml.XmlXomRegister;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

/**
 * Runs the steps of MegaEngineContextListener.contextInitialized that follow the licence check,
 * in the same order, on the shipped webapp config, and contextDestroyed.
 * The licence check itself (ServerInfoLoader in initXmlRegistry) is the one step left out.
 */
class BehindLicenceStart {

    /**
     * Steps callable from this package are called directly; private ones go through invoke.
     */
    final MegaEngineContextListener listener = new MegaEngineContextListener();
    final ServletContextEvent event;

    BehindLicenceStart(File webapp) {
        this.event = new ServletContextEvent(servletContext(webapp));
    }

    /** afterConfig runs once the config is loaded, afterLogging once logging.xml is applied. */
    void start(Runnable afterConfig, Runnable afterLogging) throws Exception {
        listener.initConstants(event);
        listener.loadFrameworkConfig();
        afterConfig.run();
        // Applies the target node of logging.xml between the two callbacks, so afterLogging runs
        // against the configured loggers.
        MegawareLogManager.getLogManager().addLogger(listener.loggerConfig().getTargetNode());
        afterLogging.run();
        invoke("initLoaderThreadPool");
        // initXmlRegistry without ServerInfoLoader.readServerInfo (the licence check)
        XmlTool.setLogger(listener.getLogger());
        XmlXomRegister.register();
        WSXomRegister.register();
        listener.initDriver();
        MegawareShutdownHook.startTraceLogging();
        listener.initContainer();
        listener.initListener(event);
        listener.initTcpListener();
        listener.initActiveStandbyListener(event);
        listener.initFtpListener();
        listener.initEncodings();
        listener.initFunctions();
        listener.initJmxHttpServer();
        listener.startSchedulers();
        listener.initImmManager();
        invoke("initEventHandler");
        // The loader pool is shut down only once every step that follows initLoaderThreadPool has
        // run.
        ThreadPoolExecutorManager.getInstance().shutdownThreadPool("LoaderThreadPool");
        listener.logStartupBanner(event);
    }

    void stop() {
        listener.contextDestroyed(event);
    }

    private void invoke(String step) throws Exception {
        // getDeclaredMethod finds methods declared on MegaEngineContextListener itself, private
        // ones included but not inherited ones; setAccessible lifts the private check. A failure
        // inside the step surfaces as InvocationTargetException.
        Method method = MegaEngineContextListener.class.getDeclaredMethod(step);
        method.setAccessible(true);
        method.invoke(listener);
    }

    private static ServletContext servletContext(File webapp) {
        return (ServletContext) Proxy.newProxyInstance(BehindLicenceStart.class.getClassLoader(),
                new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getRealPath":
                        // Example: getRealPath("/WEB-INF/config") returns that folder under webapp
                        // as an absolute path.
                        return new File(webapp, (String) args[0]).getAbsolutePath();
                    case "getInitParameterNames":
                        return Collections.emptyEnumeration();
                    case "getInitParameter":
                        // checkIntervalTimes is the only init parameter with a value; every other
                        // name gives null.
                        return "checkIntervalTimes".equals(args[0]) ? "5000" : null;
                    default:
                        // Every other ServletContext method returns null, so calling one with a
                        // primitive return type through this proxy throws NullPointerException.
                        return null;
                    }
                });
    }
}
