/*
 * Lower-case container names used as keys in every lookup map of this package.
 */
package com.lorsalio.megaengine.common.container;

public interface Names {

	String Route = "route";
	String Mediate = "mediate";
	String Orchestrate = "orchestrate";
	String Transform = "transform";
	String Registry = "registry";
	String Management = "management";
	String Transaction = "transaction";
	String Monitor = "monitor";

	/**
	 * The runtime subset, used as ContainerInfo.Keys.
	 */
	String[] RuntimeContainerNames = { Route, Mediate, Orchestrate, Transform, };

	String[] ContainerNames = { Route, Mediate, Orchestrate, Transform, Registry, Management, Transaction, Monitor,
	};

}
