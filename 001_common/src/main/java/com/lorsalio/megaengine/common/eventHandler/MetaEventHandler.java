/*
 * Handles a MetaContext header event. It copies the header's async flag, expiry text and endpoint
 * name into the session. Unless the message is marked bypass, it then admits the message through
 * EndpointControl. The serialized header and the connection's monitor event go to Recognizer,
 * whose returned array carries the pause flag, queue limit and thread limit that EndpointControl
 * applies. When admission takes a slot, a release handler is left in the session for later
 * processing to call.
 */
package com.lorsalio.megaengine.common.eventHandler;

import com.lorsalio.megaengine.common.endpointRecognize.Recognizer;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.core.event.Event;
import com.mobicware.core.event.EventHandler;
import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.framework.connection.Connection;
import com.mobicware.process.session.Session;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

public class MetaEventHandler implements  EventHandler {
	static  final Logger logger = LoggerFactory.getLogger(MetaEventHandler.class);
	/**
	 * Identifies the header element this handler accepts.
	 */
	static final QName WS_META = new QName("http://megaware.lorsalio.com/meta","MetaContext");
	
	static final String EndpointName = "Endpoint";
	static final String ExpiredTimeName = "ExpiredTime";
	static final String IsAsyncName = "IsAsync";
	static final String IsBypassName = "IsBypass";
	
	Session session;
	
	public MetaEventHandler(Session session) {
		this.session = session;
	}
	
	public QName getQName() {
		return WS_META;
	}
	
	public void onEvent(Event event) {
		// The header must arrive as the event's headerElement attribute; without it the event is
		// rejected.
		ElementExtensible meta = (ElementExtensible)event.getAttribute("headerElement");
		if(meta==null) {
			throw new IllegalArgumentException("HeaderElement is null");
		}
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// A serialization error is only printed, and recognition then runs on whatever bytes were
		// written.
		try {
			meta.serialize(bos);
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
		byte[] bytes = bos.toByteArray();
		
		// Requires the session to hold a connection that carries a serviceMonitorEvent attribute.
		Connection conn = (Connection) session.getAttribute("connection");
		
		MonitorEvent monitorEvent = (MonitorEvent) conn.getAttribute("serviceMonitorEvent");
		
		// Recognition runs before the bypass check, so bypassed messages are recognized as well.
		String[] endpointInfo =  Recognizer.getInstance().getEndpointInfo(monitorEvent, bytes);
		
		session.setAttribute("metaContext", meta);
		
		ElementExtensible isAsync = meta.getChildElementExtensible(IsAsyncName);
		if(isAsync!=null)  {
			String isAsyncValue = isAsync.getText();
			// Only yes or true, in any case, turns async on.
			if("yes".equalsIgnoreCase(isAsyncValue) || "true".equalsIgnoreCase(isAsyncValue)) {
				doHandleAsync();
			}
		}
		
		String expiredTimeValue = null;
		ElementExtensible expiredTime = meta.getChildElementExtensible(ExpiredTimeName);
		if(expiredTime!=null)  {
			expiredTimeValue = expiredTime.getText();
			// Stored as raw text; EndpointControl parses it later.
			session.setAttribute("MetaContext.ExpiredTime", expiredTimeValue);
		}
		
		ElementExtensible endpoint = meta.getChildElementExtensible(EndpointName);
		if(endpoint!=null) {
			String endpointName = endpoint.getText();
			session.setAttribute("endpointName", endpointName);
		}
		
		ElementExtensible isBypass = meta.getChildElementExtensible(IsBypassName);
		if(isBypass!=null) {
			String isBypassValue = isBypass.getText();
			if("yes".equalsIgnoreCase(isBypassValue) || "true".equalsIgnoreCase(isBypassValue)) {
				// The flag is set on both the connection and the session. Returning here skips
				// endpoint control, so no release handler is created.
				conn.setAttribute("isByPass", true);
				session.setAttribute("isByPass", true);
				
				return;
			}
		}
		
		// Without an Endpoint element, no control is applied.
		if(endpoint!=null) {
			String endpointName = endpoint.getText();
			EndpointControl.ControlInfo controlInfo = new EndpointControl.ControlInfo();
			controlInfo.setEndpointName(endpointName);
			controlInfo.setExpiredTimeValue(expiredTimeValue);
			boolean controlled = EndpointControl.getInstance().control(controlInfo,endpointInfo);
			// True means a slot was taken and the handler lets later code release it; false means
			// no limits are set and nothing needs releasing.
			if(controlled) {
				session.setAttribute(EndpointControl.ENDPOINTCONTROLRELEASEHANDLER_NAME, new EndpointControl.EndpointControlReleaseHandler(endpointName));
			}
		}
		
	}
	
	
	void doHandleAsync() {
		session.setAttribute("isAsync", true);
	}
	
	
}
