/*
 * Describes the design-time metadata for one runtime container: a display name, the container name
 * as its type, and a design tree key.
 */
package com.lorsalio.megaengine.common.container;

import java.util.HashMap;
import java.util.Map;

public class DesignInfo {

	/**
	 * Index 0 to 3 follow the order route, mediate, orchestrate, transform used in getDefaultMap.
	 */
	public final static String[] DesignTreeKeys = { "1957dd1e-3dad-43cd-b2f9-a64aa7c3de6e",
			"d61b0f02-43bf-4172-9727-b732118d39ac", "2cf85e10-293e-4343-b698-f1abd46a09e7",
			"118b5d71-4527-4cdb-8881-8a92fa1cec4d", };

	private String name;
	private String type;
	private String keyDesignTree;

	public DesignInfo(String name, String type, String keyDesignTree) {
		this.name = name;
		this.type = type;
		this.keyDesignTree = keyDesignTree;
	}

	/**
	 * Returns a new map on each call, keyed by the lower-case container name, with one entry per
	 * runtime container; ContainerInfo keeps its own copy from this.
	 */
	public static Map<String, DesignInfo> getDefaultMap() {
		Map<String, DesignInfo> map = new HashMap<String, DesignInfo>();

		DesignInfo route = new DesignInfo("Route", Names.Route, DesignTreeKeys[0]);
		map.put(Names.Route, route);

		DesignInfo mediate = new DesignInfo("Mediate", Names.Mediate, DesignTreeKeys[1]);
		map.put(Names.Mediate, mediate);

		DesignInfo orchestrate = new DesignInfo("Orchestrate", Names.Orchestrate, DesignTreeKeys[2]);
		map.put(Names.Orchestrate, orchestrate);

		DesignInfo transform = new DesignInfo("Transform", Names.Transform, DesignTreeKeys[3]);
		map.put(Names.Transform, transform);

		return map;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getKeyDesignTree() {
		return keyDesignTree;
	}

}
