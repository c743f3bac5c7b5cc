/*
 * Simple class names of the container implementations, plus the shared map from those names to
 * container names.
 */
package com.lorsalio.megaengine.common.container;

import java.util.HashMap;
import java.util.Map;

public interface SimpleClassNames {

	String Route = "RouteContainer";
	String Mediate = "MediateContainer";
	String Orchestrate = "OrchestrateContainer";
	String Transform = "TransformContainer";

	String Registry = "RegistryContainer";
	/**
	 * Maps to the container name "management", not to a name with "configuration".
	 */
	String Management = "ConfigurationContainer";
	String Transaction = "TransactionContainer";
	String Monitor = "MonitorContainer";

	/**
	 * Empty until ContainerInfo's static initializer fills it with all eight pairs.
	 */
	Map<String, String> ClassNameKeyContainerNameValueMap = new HashMap<String, String>();

}
