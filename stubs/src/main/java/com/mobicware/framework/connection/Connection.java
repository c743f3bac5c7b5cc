package com.mobicware.framework.connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the engine's connection (not served by any registry): one request in flight,
// with its attributes and the service path it is meant for.
public class Connection {

    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private String servicePath;

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public String getServicePath() {
        return servicePath;
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }
}
