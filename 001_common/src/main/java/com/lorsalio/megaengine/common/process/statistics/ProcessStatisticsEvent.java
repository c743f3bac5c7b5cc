/*
 * Carries process statistics as an event named "processEvent", typed "monitor", tagged with the
 * current node and addressed to the "EventDelegate" listener. ProcessStatistics.makeEvent appends
 * its statistics children to it. The clone builds a new event and copies only the service group,
 * so appended statistics children are not carried over.
 */
package com.lorsalio.megaengine.common.process.statistics;

import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.mobicware.core.xom.extensible.ElementExtension;
import com.mobicware.process.event.AbstractEvent;
import com.mobicware.process.event.Event;

public class ProcessStatisticsEvent extends AbstractEvent implements
		Cloneable {
	private static final long serialVersionUID = -7487098794524681398L;

	public ProcessStatisticsEvent() {
		super("processEvent");
		setAttribute("type", "monitor");
		setListenerName("EventDelegate");
		setAttribute("node", MegawareConstant.getNode());
	}

	@Override
	public String getChildTextValue(String name) {
		return getChildText(name);
	}

	/**
	 * 리스너명 조회
	 * 
	 * @return 리스너명
	 */
	public String getListenerName() {
		return getAttribute("listenerName");
	}

	public void setListenerName(String listenerName) {
		setAttribute("listenerName", listenerName);
	}

	/**
	 * 서비스 분류
	 * 
	 * @return
	 */
	public String getServiceGroup() {
		return getChildText("serviceGroup");
	}

	public void setServiceGroup(String serviceGroup) {
		setChildText("serviceGroup", serviceGroup);
	}

	/**
	 * cloning
	 */
	@Override
	public Event clone() throws CloneNotSupportedException {
		// The new instance gets fresh name, type, node and listener attributes from the
		// constructor.
		ProcessStatisticsEvent cloneEvent = new ProcessStatisticsEvent();

		cloneEvent.setServiceGroup(this.getServiceGroup());

		return cloneEvent;
	}

	public void addChildElemen(ElementExtension service) {
	}

}
