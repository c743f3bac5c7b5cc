package com.mobicware.framework.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import com.mobicware.framework.connection.Connection;
import com.mobicware.framework.filter.FilterHandler;
import com.mobicware.framework.wrapper.Wrapper;

/**
 * Stand-in for the engine's container registry (not served by any registry): holds the built
 * containers by name and runs a connection through the one its service path names
 * ("/container/wrapperPath", or one level up when that path has no wrapper, as the dispatcher's
 * mapping does): the container's pre-filters, the wrapper, its post-filters.
 */
public class ContainerBase {

    private static final ContainerBase instance = new ContainerBase();

    private final Map<String, Container> containers = new ConcurrentHashMap<String, Container>();
    private final AtomicInteger served = new AtomicInteger();
    private volatile long secondStart = System.currentTimeMillis();
    private volatile int lastSecond;
    private volatile boolean started;
    private Logger logger;

    public static ContainerBase getInstance() {
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void addContainer(Container container) {
        containers.put(container.getName(), container);
    }

    public Container getContainer(String name) {
        return name == null ? null : containers.get(name);
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
        containers.clear();
    }

    public void service(Connection connection) throws Exception {
        String servicePath = connection.getServicePath();
        if (servicePath == null) {
            servicePath = ServicePaths.of(connection);
            connection.setServicePath(servicePath);
        }
        int slash = servicePath.indexOf('/', 1);
        Container container = getContainer(slash > 0 ? servicePath.substring(1, slash) : servicePath.substring(1));
        Wrapper wrapper = container == null || slash < 0 ? null : container.findWrapper(servicePath.substring(slash));
        int last = servicePath.lastIndexOf('/');
        if (wrapper == null && container != null && slash > 0 && last > slash) {
            wrapper = container.findWrapper(servicePath.substring(slash, last));
        }
        if (wrapper == null) {
            throw new IllegalArgumentException("No service for path " + servicePath);
        }
        if (container instanceof FilterHandler) {
            ((FilterHandler) container).doPreFilter(connection);
        }
        wrapper.service(connection);
        if (container instanceof FilterHandler) {
            ((FilterHandler) container).doPostFilter(connection);
        }
        count();
    }

    private synchronized void count() {
        long now = System.currentTimeMillis();
        if (now - secondStart >= 1000) {
            lastSecond = served.getAndSet(0);
            secondStart = now;
        }
        served.incrementAndGet();
    }

    /** Services run in the last whole second counted. */
    public int getThroughput() {
        return lastSecond;
    }

    /** The service path of a servlet connection: its request URI less the context path. */
    static class ServicePaths {
        static String of(Connection connection) {
            Object request = connection.getAttribute("HttpServletRequest");
            if (request instanceof javax.servlet.http.HttpServletRequest) {
                javax.servlet.http.HttpServletRequest req = (javax.servlet.http.HttpServletRequest) request;
                return req.getRequestURI().split(";")[0].substring(req.getContextPath().length());
            }
            throw new IllegalArgumentException("Connection has no service path");
        }
    }
}
