/*
 * Models one node as an AbstractBase element named "node". Its scalar data is kept as attributes
 * keyed by the NodeAttribute names, and its Endpoints and Services are kept as child elements.
 * Equality and hashing use only the name, so two Node objects with the same name but a different
 * address or alive state count as equal.
 */
package com.lorsalio.megaengine.common.model.node;

import com.lorsalio.megaengine.common.model.AbstractBase;
import com.lorsalio.megaengine.common.model.endpoint.Endpoints;
import com.lorsalio.megaengine.common.model.service.Services;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Node extends AbstractBase {
    private static final long serialVersionUID = 6491075291730482119L;

    /**
     * Every new node starts with overview "0", which stays unless a caller overwrites it.
     */
    public Node() {
        super("node");
        setOverview("0");
    }

    public Endpoints getEndpoints() {
        // The child is looked up by namespace and the local name "endpoints" and then cast to
        // Endpoints; getServices works the same way with "services".
        return (Endpoints) getChildElementExtensible(NS_URI, "endpoints", Endpoints.class);
    }

    public void setEndpoints(Endpoints endpoints) {
        setChildElementExtensible(endpoints);
    }

    public Services getServices() {
        return (Services) getChildElementExtensible(NS_URI, "services", Services.class);
    }

    public void setServices(Services services) {
        setChildElementExtensible(services);
    }

    public String getAddress() {
        return getAttribute(NodeAttribute.address);
    }

    public void setAddress(String address) {
        setAttribute(NodeAttribute.address, address);
    }

    public String getPort() {
        return getAttribute(NodeAttribute.port);
    }

    public void setPort(String port) {
        setAttribute(NodeAttribute.port, port);
    }

    public String getOverview() {
        return getAttribute(NodeAttribute.overview);
    }

    public void setOverview(String overview) {
        setAttribute(NodeAttribute.overview, overview);
    }

    public void setAlive(String alive) {
        setAttribute(NodeAttribute.alive, alive);
    }

    /**
     * Stores "true" or "false", while the String overload stores its text as given; isAlive reads
     * either form back through getBooleanValue.
     */
    public void setAlive(boolean alive) {
        setAttribute(NodeAttribute.alive, String.valueOf(alive));
    }

    public boolean isAlive() {
        return getBooleanValue(NodeAttribute.alive);
    }
    public String getNodeType() {
        return getAttribute(NodeAttribute.nodeType);
    }
    public void setNodeType(String nodeType) {
        // String.valueOf turns a null argument into the text "null", so nodeType, host and
        // listenerHttpPort pass that text, not null, to setAttribute.
        setAttribute(NodeAttribute.nodeType, String.valueOf(nodeType));
    }
    public String getHost() {
        return getAttribute(NodeAttribute.host);
    }
    public void setHost(String host) {
        setAttribute(NodeAttribute.host, String.valueOf(host));
    }
    public String getListenerHttpPort() {
        return getAttribute(NodeAttribute.listenerHttpPort);
    }
    public void setListenerHttpPort(String listenerHttpPort) {
        setAttribute(NodeAttribute.listenerHttpPort, String.valueOf(listenerHttpPort));
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(getName()).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Node)) {
            return false;
        }
        Node castingObj = (Node) obj;
        return new EqualsBuilder().append(getName(), castingObj.getName()).isEquals();
    }

}
