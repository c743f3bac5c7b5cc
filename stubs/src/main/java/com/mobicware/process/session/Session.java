/*
 * Stand-in for the process runtime's session (not served by any registry): the attributes,
 * user-defined attributes, instance ids and input variable of one service instance.
 */
package com.mobicware.process.session;

import com.mobicware.process.runtime.variable.VariableInstance;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Session {

    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private final Map<String, Object> userDefinedAttributes = new ConcurrentHashMap<String, Object>();
    private final String serviceInstanceID;
    private final String globalInstanceID;
    private final VariableInstance inputVariableInstance;

    public static UUID uuid() {
        return UUID.randomUUID();
    }

    /** A new service instance (its own global instance) without input. */
    public Session() {
        this(null);
    }

    /** A new service instance (its own global instance) whose input is the given variable. */
    public Session(VariableInstance inputVariableInstance) {
        this.serviceInstanceID = uuid().toString();
        this.globalInstanceID = serviceInstanceID;
        this.inputVariableInstance = inputVariableInstance;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /** A null value removes the attribute. */
    public void setAttribute(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public Object removeAttribute(String name) {
        return attributes.remove(name);
    }

    public Object getUserDefinedAttribute(String name) {
        return userDefinedAttributes.get(name);
    }

    public void setUserDefinedAttribute(String name, Object value) {
        if (value == null) {
            userDefinedAttributes.remove(name);
        } else {
            userDefinedAttributes.put(name, value);
        }
    }

    public String getServiceInstanceID() {
        return serviceInstanceID;
    }

    public String getGlobalInstanceID() {
        return globalInstanceID;
    }

    public VariableInstance getInputVariableInstance() {
        return inputVariableInstance;
    }
}
