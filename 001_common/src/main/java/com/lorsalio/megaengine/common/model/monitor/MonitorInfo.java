/*
 * Describes one monitored item, either an endpoint or a service, by its node, service group and
 * path, and is shaped to serve as a key in hashed collections. Its identity is infoType, node,
 * serviceGroup, endpointPath and servicePath taken together. keyId rides along as extra data and
 * is left out of equals, hashCode and toString, so two instances that differ only in keyId are
 * equal. Every field is mutable, so changing an identity field on an instance already stored in a
 * HashMap or HashSet means later lookups no longer find it.
 */
package com.lorsalio.megaengine.common.model.monitor;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MonitorInfo {

    public static final String INFOTYPE_ENDPOINT = "endpoint";
    public static final String INFOTYPE_SERVICE = "service";

	public static final String TYPE_INVOKER = "i";
	public static final String TYPE_SERVICE = "s";

    private String infoType;
    private String node;
	private String serviceGroup;
	private String endpointPath;
	private String servicePath;
	private String keyId = null;

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getServiceGroup() {
        return serviceGroup;
    }

    public void setServiceGroup(String serviceGroup) {
        this.serviceGroup = serviceGroup;
    }

    public String getEndpointPath() {
        return endpointPath;
    }

    public void setEndpointPath(String endpointPath) {
        this.endpointPath = endpointPath;
    }

    public String getServicePath() {
        return servicePath;
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

    /**
     * Must combine exactly the fields that equals compares; adding a field to one means adding it
     * to the other, or equal objects could hash differently.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(infoType)
            .append(node)
            .append(serviceGroup)
            .append(endpointPath)
            .append(servicePath)
            .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so equals(null) returns false, and a subclass instance is
        // compared only on these five fields.
        if (!(obj instanceof MonitorInfo)) {
            return false;
        }

        MonitorInfo castingObj = (MonitorInfo) obj;

        return new EqualsBuilder()
            .append(this.infoType, castingObj.infoType)
            .append(this.node, castingObj.node)
            .append(this.serviceGroup, castingObj.serviceGroup)
            .append(this.endpointPath, castingObj.endpointPath)
            .append(this.servicePath, castingObj.servicePath)
            .isEquals();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append("[");
        sb.append("hashCode=").append(hashCode());
        sb.append(",infoType=").append(infoType);
        sb.append(",node=").append(this.node);
        sb.append(",serviceGroup=").append(serviceGroup);
        sb.append(",endpointPath=").append(endpointPath);
        sb.append(",servicePath=").append(servicePath);
        sb.append("]");
        return sb.toString();
    }

}
