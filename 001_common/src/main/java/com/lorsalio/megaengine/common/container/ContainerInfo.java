/*
 * Holds a single shared instance of lookup tables that relate container names, monitor event
 * sub-types, container class simple names, and the default design and service metadata. The static
 * initializer fills the map shared through SimpleClassNames, which getContainerName(Container)
 * reads; the constructor builds the sub-type to container-name map used by
 * getContainerName(String), getContainerType and getServicePath.
 */
package com.lorsalio.megaengine.common.container;

import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.mobicware.framework.container.Container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContainerInfo {

	public static final String Route = Names.Route;
	public static final String Mediate = Names.Mediate;
	public static final String Orchestrate = Names.Orchestrate;
	public static final String Transform = Names.Transform;

	/**
	 * Only the four runtime names, so getServiceInfos yields four entries in the order route,
	 * mediate, orchestrate, transform.
	 */
	public static final String[] Keys = Names.RuntimeContainerNames;

	private static ContainerInfo instance = new ContainerInfo();

	private Map<String, String> typeKeyContainerNameMap;

	private Map<String, DesignInfo> mapDesignInfo = DesignInfo.getDefaultMap();
	private Map<String, ServiceInfo> mapServiceInfo = ServiceInfo.getDefaultMap();

	static {
		// Runs once when this class initializes; getContainerName(Container) is a member here, so
		// calling it guarantees the map is filled first.
		SimpleClassNames.ClassNameKeyContainerNameValueMap.put(SimpleClassNames.Route, Names.Route);
		SimpleClassNames.ClassNameKeyContainerNameValueMap.put(SimpleClassNames.Mediate, Names.Mediate);
		SimpleClassNames.ClassNameKeyContainerNameValueMap.put(SimpleClassNames.Orchestrate, Names.Orchestrate);
		SimpleClassNames.ClassNameKeyContainerNameValueMap.put(SimpleClassNames.Transform, Names.Transform);
		SimpleClassNames.ClassNameKeyContainerNameValueMap.put(SimpleClassNames.Registry, Names.Registry);
		SimpleClassNames.ClassNameKeyContainerNameValueMap.put(SimpleClassNames.Management, Names.Management);
		SimpleClassNames.ClassNameKeyContainerNameValueMap.put(SimpleClassNames.Transaction, Names.Transaction);
		SimpleClassNames.ClassNameKeyContainerNameValueMap.put(SimpleClassNames.Monitor, Names.Monitor);
	}

	private ContainerInfo() {
		setConainerNames();
	}

	private void setConainerNames() {
		typeKeyContainerNameMap = new HashMap<>();
		// Keys are the sub-type constants in string form, so callers must pass the sub-type as
		// text, not as a number.
		typeKeyContainerNameMap.put(String.valueOf(MonitorEvent.SUB_TYPE_ROUTING), Names.Route);
		typeKeyContainerNameMap.put(String.valueOf(MonitorEvent.SUB_TYPE_MEDIATE), Names.Mediate);
		typeKeyContainerNameMap.put(String.valueOf(MonitorEvent.SUB_TYPE_ORCHESTRATE), Names.Orchestrate);
		typeKeyContainerNameMap.put(String.valueOf(MonitorEvent.SUB_TYPE_TRANSFORMATON), Names.Transform);
	}

	public static ContainerInfo get() {
		return instance;
	}

	public DesignInfo getDesignInfo(String containerType) {
		return mapDesignInfo.get(containerType);
	}

	public ServiceInfo getServiceInfo(String containerType) {
		return mapServiceInfo.get(containerType);
	}

	/**
	 * An entry is null for any key missing from the service map; with the default map all four are
	 * present.
	 */
	public ServiceInfo[] getServiceInfos() {
		List<ServiceInfo> list = new ArrayList<ServiceInfo>();
		for (String key : Keys) {
			list.add(getServiceInfo(key));
		}

		ServiceInfo[] serviceInfos = new ServiceInfo[list.size()];
		return list.toArray(serviceInfos);
	}

	public String getContainerName(String subtype) {
		return typeKeyContainerNameMap.get(subtype);
	}

	/**
	 * Matches on the simple class name only, so a class named RouteContainer in any package maps
	 * to "route", while a subclass with another name fails; a null container or an unmapped name
	 * throws NullPointerException.
	 */
	public static String getContainerName(Container container) {
		if (container == null) {
			throw new NullPointerException("Container is null.");
		}

		String simpleClassName = container.getClass().getSimpleName();
		String s = null;
		try {
			s = SimpleClassNames.ClassNameKeyContainerNameValueMap.get(simpleClassName);
		} catch (Exception ex) {
			throw new IllegalStateException("Bad Container simple class name. simpleClassName=" + simpleClassName);
		}

		if (s == null) {
			throw new NullPointerException("ContainerName is null. simpleClassName=" + simpleClassName);
		}

		return s;
	}

	/**
	 * Reverse lookup by linear scan over the four entries; a name without a sub-type, such as
	 * "registry", returns null.
	 */
	public String getContainerType(String name) {
		if (name == null) {
			return null;
		}

		String type = null;
		for (Map.Entry<String, String> entry : typeKeyContainerNameMap.entrySet()) {
			if (name.equals(entry.getValue())) {
				return entry.getKey();
			}
		}

		return type;
	}

	/**
	 * For a sub-type mapped to "route" and service "/orders" the result is "/route/orders"; no
	 * slash is inserted, so the service must start with one. Null or empty arguments and unknown
	 * sub-types throw NullPointerException.
	 */
	public String getServicePath(String subtype, String service) throws Exception {
		if (subtype == null || subtype.length() == 0) {
			throw new NullPointerException("Subtype is null.");
		}

		if (service == null || service.length() == 0) {
			throw new NullPointerException("Service is null.");
		}

		String containerName = this.getContainerName(subtype);
		if (containerName == null || containerName.length() == 0) {
			throw new NullPointerException("ContainerName is null. subtype=" + subtype);
		}

		return ("/" + containerName + service);
	}

}
