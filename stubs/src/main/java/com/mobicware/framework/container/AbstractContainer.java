package com.mobicware.framework.container;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import com.mobicware.framework.connection.Connection;
import com.mobicware.framework.filter.FilterChain;
import com.mobicware.framework.filter.FilterHandler;
import com.mobicware.framework.filter.FilterHandlerImpl;
import com.mobicware.framework.wrapper.Wrapper;

/**
 * Stand-in for the engine's container base class (not served by any registry): a named container
 * holding its wrappers by path, with pre and post filter chains.
 */
public abstract class AbstractContainer implements Container, FilterHandler, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private transient Logger logger;
    private final Map<String, Wrapper> wrappers = new ConcurrentHashMap<String, Wrapper>();
    private final FilterHandlerImpl filterHandler = new FilterHandlerImpl();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void addWrapper(Wrapper wrapper) {
        wrappers.put(wrapper.getPath(), wrapper);
    }

    public Wrapper findWrapper(String path) {
        return path == null ? null : wrappers.get(path);
    }

    public void setPreFilterChain(FilterChain preFilterChain) {
        filterHandler.setPreFilterChain(preFilterChain);
    }

    public void setPostFilterChain(FilterChain postFilterChain) {
        filterHandler.setPostFilterChain(postFilterChain);
    }

    public void doPreFilter(Connection connection) {
        filterHandler.doPreFilter(connection);
    }

    public void doPostFilter(Connection connection) {
        filterHandler.doPostFilter(connection);
    }
}
