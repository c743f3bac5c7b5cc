/*
 * Registers itself with the Immp singleton as a service listener when constructed. onService
 * returns null for every event, whether or not the event carries a child element.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.framework.container.ContainerBase;
import com.mobicware.immp.Immp;
import com.mobicware.immp.ServiceListener;
import com.mobicware.process.event.Event;

/**
 * 서비스 리스너
 */
public class FrameworkServiceListener implements ServiceListener{
	public final static String LISTENER_NAME 	= "FrameworkServiceListener";
	
	public FrameworkServiceListener(ContainerBase containerBase) {
		Immp.getInstance().addServiceListener(this);
	}

	public String getListenerName() {
		return LISTENER_NAME;
	}

	public Event onService(Event event) {
		ElementExtensible el = event.getChildElementExtensible();
		if (el == null) {
			return null;
		}
		else {
			String localName = el.getLocalName();
		}
		return null;
	}

}
