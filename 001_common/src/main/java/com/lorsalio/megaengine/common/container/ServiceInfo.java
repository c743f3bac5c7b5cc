/*
 * Describes the service metadata for one runtime container: display name, container name as type,
 * a service path derived from it, a file extension, a service tree key and a process key.
 */
package com.lorsalio.megaengine.common.container;

import java.util.HashMap;
import java.util.Map;

public class ServiceInfo {

	/**
	 * Index 0 to 3 follow the order route, mediate, orchestrate, transform used in getDefaultMap.
	 */
	public final static String[] ServiceTreeKeys = { "472930e8-58ea-42a3-ac60-f9083c09a9ae",
			"7354641b-a088-44df-9432-77dabe30b5d0", "79ea077f-09af-49db-9f02-5f7d0959889a",
			"c57cb71c-6892-4d32-8903-83740a4438d5", };

	private String name;
	private String type;
	private String servicePath;
	private String fileExt;
	private String keyServiceTree;
	private String keyProcess;

	public ServiceInfo(String name, String type, String fileExt, String keyServiceTree, String keyProcess) {
		this.name = name;
		this.type = type;
		// Derived from the type, so type "route" gives path "/route".
		this.servicePath = "/" + type;
		this.fileExt = fileExt;
		this.keyServiceTree = keyServiceTree;
		this.keyProcess = keyProcess;
	}

	/**
	 * Returns a new map on each call, keyed by the lower-case container name; extensions mostly
	 * repeat the name, except orchestrate uses ".bpel" and transform ".trs".
	 */
	public static Map<String, ServiceInfo> getDefaultMap() {
		Map<String, ServiceInfo> map = new HashMap<String, ServiceInfo>();

		ServiceInfo route = new ServiceInfo("Route", Names.Route, ".route", ServiceTreeKeys[0],
				"871a7f46-a766-4cd7-8d22-775da3338084");
		map.put(Names.Route, route);

		ServiceInfo mediate = new ServiceInfo("Mediate", Names.Mediate, ".mediate", ServiceTreeKeys[1],
				"04cee09a-0905-4761-bf4d-4fda6a136013");
		map.put(Names.Mediate, mediate);

		ServiceInfo orchestrate = new ServiceInfo("Orchestrate", Names.Orchestrate, ".bpel", ServiceTreeKeys[2],
				"8fe33da7-827b-4e22-b005-f82ed9b36615");
		map.put(Names.Orchestrate, orchestrate);

		ServiceInfo transform = new ServiceInfo("Transform", Names.Transform, ".trs", ServiceTreeKeys[3],
				"9a90db77-83bf-4bfc-a93c-958b0fa3f415");
		map.put(Names.Transform, transform);

		return map;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getServicePath() {
		return servicePath;
	}

	public String getFileExt() {
		return fileExt;
	}

	public String getKeyServiceTree() {
		return keyServiceTree;
	}

	public String getKeyProcess() {
		return keyProcess;
	}

}
