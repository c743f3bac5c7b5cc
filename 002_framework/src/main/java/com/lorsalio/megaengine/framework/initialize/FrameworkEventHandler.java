/*
 * Shuts the engine down on request. The constructor registers the handler with the Immp singleton,
 * and onEvent calls shutdown on the MegaEngineContextListener whenever an event's child element is
 * named stop, in any letter case. Every other event, including one without a child element, is
 * ignored.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.immp.EventHandler;
import com.mobicware.immp.Immp;
import com.mobicware.process.event.Event;

/**
 * 이벤트 리스너에 등록됨
 * immp stop
 * 프로세스 stop
 */
public class FrameworkEventHandler implements EventHandler {
	public final static String LISTENER_NAME 	= "FrameworkEventHandler";
	
	private MegaEngineContextListener contextListener = null;
	
	public FrameworkEventHandler(MegaEngineContextListener contextListener) {
		this.contextListener = contextListener;
		 Immp.getInstance().addEventListener(this);
	}

	public String getListenerName() {
		return LISTENER_NAME;
	}
	
	public void onEvent(Event event) {
		ElementExtensible elementExtensible = event.getChildElementExtensible();
		if (elementExtensible != null) {
			String localName = elementExtensible.getLocalName();
			if ("stop".equalsIgnoreCase(localName)) {
				contextListener.shutdown();
			}
		}
	}

}
