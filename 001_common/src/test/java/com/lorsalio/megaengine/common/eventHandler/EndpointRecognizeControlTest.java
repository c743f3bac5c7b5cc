/*
 * Checks endpoint recognition and control. Rules registered with Recognizer match an endpoint from
 * the monitor event's protocol, port, path and host plus an XPath over a MetaContext header.
 * MetaEventHandler then applies the matched endpoint's pause flag, expiry time, queue limit and
 * thread limit to each session. Sessions that took a slot keep a release handler, which must be
 * called before a waiting or rejected call can proceed.
 */
package com.lorsalio.megaengine.common.eventHandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsalio.megaengine.common.endpointRecognize.Recognizer;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.constant.MegawareKey;
import com.mobicware.core.event.Event;
import com.mobicware.core.xom.builder.XOMBuilder;
import com.mobicware.framework.connection.Connection;
import com.mobicware.process.session.Session;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** Recognizer rules (XOM-registered) pick the endpoint; MetaEventHandler applies EndpointControl. */
class EndpointRecognizeControlTest {

	static final String NS = "http://megaware.lorsalio.com/endpointRecognize";

	/**
	 * Builds a namespace-aware EndpointRecognize element. It matches protocol http, port 8080,
	 * path /order, a host other than "10.", and a header whose Endpoint equals the given name. The
	 * attribute isBloking is spelled as the recognizer reads it.
	 */
	static Element rule(String endpoint, String blocking, String queue, String threads) throws Exception {
		String xml = "<EndpointRecognize xmlns='" + NS + "' isBloking='" + blocking + "' queueSizeLimit='" + queue + "' threadCount='" + threads + "'>"
				+ "<And><Protocol value='http'/><Port value='8080'/><Path value='/order'/><Not><Host value='10.'/></Not>"
				+ "<Header><Expression>/*[local-name()='MetaContext']/*[local-name()='Endpoint']='" + endpoint + "'</Expression></Header></And></EndpointRecognize>";
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	/**
	 * Wraps the monitor event in a Connection under "serviceMonitorEvent" and puts that connection
	 * on a new Session.
	 */
	static Session session(MonitorEvent monitorEvent) {
		Connection conn = new Connection();
		conn.setAttribute("serviceMonitorEvent", monitorEvent);
		Session session = new Session();
		session.setAttribute("connection", conn);
		return session;
	}

	/**
	 * Builds a MetaContext header with Endpoint and an optional ExpiredTime. It wraps the header
	 * in an Event that answers only "headerElement" and runs MetaEventHandler on the session,
	 * which throws ServiceTerminateException when the call is refused.
	 */
	static void meta(Session session, String endpoint, String expired) throws Exception {
		String xml = "<m:MetaContext xmlns:m='http://megaware.lorsalio.com/meta'><m:Endpoint>" + endpoint + "</m:Endpoint>"
				+ (expired == null ? "" : "<m:ExpiredTime>" + expired + "</m:ExpiredTime>") + "</m:MetaContext>";
		Object header = XOMBuilder.buildXom(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		Event event = name -> "headerElement".equals(name) ? header : null;
		new MetaEventHandler(session).onEvent(event);
	}

	/**
	 * Fetches the release handler that a controlled session stores and calls its relase method,
	 * freeing the slot.
	 */
	static void release(Session session) {
		((EndpointControl.EndpointControlReleaseHandler) session.getAttribute(EndpointControl.ENDPOINTCONTROLRELEASEHANDLER_NAME)).relase();
	}

	@Test
	@org.junit.jupiter.api.Timeout(30)
	void recognizedEndpointIsPausedQueueAndThreadLimitedAndExpired() throws Exception {
		MegawareConstant.setValue(MegawareKey.Node, "node1");
		Recognizer recognizer = Recognizer.getInstance();
		recognizer.update("/grp/orderEp", rule("orderEp", "no", "1", "unlimited"));
		recognizer.update("/grp/pausedEp", rule("pausedEp", "yes", "5", "5"));
		recognizer.update("/grp/threadEp", rule("threadEp", "no", "5", "2"));
		MonitorEvent monitorEvent = new MonitorEvent();
		monitorEvent.setRemote("http://127.0.0.1:8080");
		monitorEvent.setService("/order/create");
		monitorEvent.setServiceGroup("grp");

		// pausedEp has isBloking 'yes', so every call is refused.
		assertThrows(ServiceTerminateException.class, () -> meta(session(monitorEvent), "pausedEp", null));
		// An ExpiredTime one minute in the past, in yyyy-MM-dd HH:mm:ss format, makes the call
		// refused as expired.
		String past = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
		assertThrows(ServiceTerminateException.class, () -> meta(session(monitorEvent), "orderEp", past));

		Session first = session(monitorEvent);
		// With queueSizeLimit 1, this session takes the only slot and records the endpoint name.
		meta(first, "orderEp", null);
		assertEquals("orderEp", first.getAttribute("endpointName"));
		// A second call while the first is held is refused. After release, a fresh session passes
		// again.
		assertThrows(ServiceTerminateException.class, () -> meta(session(monitorEvent), "orderEp", null));
		release(first);
		meta(session(monitorEvent), "orderEp", null);

		// threadCount 2: two in flight, the next waits for a release
		Session running = session(monitorEvent);
		meta(running, "threadEp", null);
		meta(session(monitorEvent), "threadEp", null);
		Session waiting = session(monitorEvent);
		CompletableFuture<Void> second = CompletableFuture.runAsync(() -> {
			try {
				meta(waiting, "threadEp", null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Thread.sleep(300);
		// After 300 ms the third call is still blocked on the thread limit.
		assertTrue(!second.isDone());
		release(running);
		second.get(5, TimeUnit.SECONDS);
		// Once unblocked, the waiting session holds its own release handler.
		assertNotNull(waiting.getAttribute(EndpointControl.ENDPOINTCONTROLRELEASEHANDLER_NAME));

		recognizer.update("/grp/orderEp2", rule("orderEp2", "no", "1", "unlimited"));
		// remove returns the rule it dropped, identified by its name.
		assertEquals("orderEp2", recognizer.remove("/grp/orderEp2").getName());

		monitorEvent.setService("/other");
		// Path /other fails the rule, so recognize returns a result with a null endpoint path
		// rather than null.
		assertEquals(null, recognizer.recognize(monitorEvent, null).getEndpointPath());
	}
}
