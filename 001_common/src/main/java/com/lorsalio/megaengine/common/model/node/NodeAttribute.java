/*
 * Holds the attribute keys under which Node stores its values; each constant's text equals its own
 * field name.
 */
package com.lorsalio.megaengine.common.model.node;

public interface NodeAttribute {
    public static final String name = "name";
    public static final String address = "address";
    public static final String port = "port";
    public static final String overview = "overview";
    public static final String alive = "alive";
    public static final String nodeType = "nodeType";
    public static final String host = "host";
    public static final String listenerHttpPort = "listenerHttpPort";  
}
