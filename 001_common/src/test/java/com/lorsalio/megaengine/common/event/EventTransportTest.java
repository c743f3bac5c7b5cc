/*
 * Checks how monitor events travel between drivers. EventPropagateDriver sends events published on
 * EventDelegate over loopback TCP, and EventGatherDriver rebuilds them and publishes the copies.
 * Other tests cover restarted drivers, a frame queued until the gather is reachable,
 * RemotePropagate publishing over Immp, how the gather answers malformed or non-event frames and
 * heartbeats, and ProcessEventServer reading a UDP datagram. Drivers are started from XML snippets
 * through DriverTestSupport and share the EventDelegate and DriverBase singletons, so each test
 * picks its own free port and driver names.
 */
package com.lorsalio.megaengine.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsalio.megaengine.common.driver.Driver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.common.driver.DriverTestSupport;
import com.lorsalio.megaengine.common.driver.event.process.ProcessEventHandler;
import com.lorsalio.megaengine.common.monitor.EventDelegate;
import com.lorsalio.megaengine.common.monitor.IFMonitorEvent;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.mobicware.immp.EventHandler;
import com.mobicware.immp.Immp;
import com.mobicware.process.event.Event;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** EventPropagateDriver sends over loopback TCP, EventGatherDriver rebuilds and republishes. */
class EventTransportTest {

	/**
	 * Binding port 0 lets the OS choose an unused port. The socket is closed on return, so the
	 * port is free again when a driver binds it.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * EventDelegate is a process-wide singleton, so listeners left by an earlier test would
	 * otherwise see, or republish, this test's events.
	 */
	@BeforeEach
	void clean() {
		EventDelegate.getInstance().removeAllSubscribe();
	}

	/**
	 * Runs once per send type, including "unknown". Both driver names carry the send type, so each
	 * run starts its own pair of drivers.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "plain", "base64", "compress", "encrypt", "object", "unknown" })
	void propagateToGatherInEachSendType(String sendtype) throws Exception {
		int port = freePort();
		DriverTestSupport.start("<driver><property name='name' value='Gather_" + sendtype + "'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.log.EventGatherDriver'/><property name='use' value='true'/>"
				+ "<property name='host' value='127.0.0.1'/><property name='port' value='" + port + "'/>"
				+ "<property name='corePoolSize' value='1'/><property name='maxPoolSize' value='2'/></driver>"
				+ "<driver><property name='name' value='Propagate_" + sendtype + "'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.event2.EventPropagateDriver'/><property name='use' value='true'/>"
				+ "<property name='address' value='tcp://127.0.0.1:" + port + "'/><property name='sendtype' value='" + sendtype + "'/>"
				+ "<property name='maxactive' value='2'/></driver>");
		// The final assertion expects the copy to carry service group SG01 and service svc
		// alongside this id and status 'e'.
		IFMonitorEvent sent = EventPersistenceTest.event(new IFMonitorEvent(), "T-" + sendtype, 'e', null);
		sent.setIfId("IF_T");
		BlockingQueue<MonitorEvent> got = new LinkedBlockingQueue<>();
		// subscribed last, so it receives the published object itself and can tell the rebuilt copy apart
		EventDelegate.getInstance().subscribe(e -> {
			// Identity excludes the published object itself, and the id match keeps unrelated
			// events out, so only the copy rebuilt by the gather is queued.
			if (e != sent && e instanceof MonitorEvent && sent.getId().equals(((MonitorEvent) e).getId())) {
				got.offer((MonitorEvent) e);
			}
		});
		EventDelegate.getInstance().publish(sent);
		// Waits up to 10 s for the round trip through both drivers.
		MonitorEvent back = got.poll(10, TimeUnit.SECONDS);
		assertNotNull(back, sendtype);
		// the republished copy is not sent again
		Thread.sleep(1000);
		EventDelegate.getInstance().removeAllSubscribe();
		// After a second of quiet the queue must be empty, which shows the republished copy was
		// neither propagated again nor delivered twice.
		assertEquals(0, got.size(), sendtype);
		// All four fields are joined into one string, so a mismatch shows every field at once.
		assertEquals("T-" + sendtype + ",e,SG01,svc", back.getId() + "," + back.getStatus() + "," + back.getServiceGroup() + "," + back.getService());
	}

	@Test
	void restartedPropagateSendsEachEventOnce() throws Exception {
		int port = freePort();
		DriverTestSupport.start(gather("GatherForRestart", port));
		List<Driver> propagate = DriverTestSupport.start("<driver><property name='name' value='PropagateRestart'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.event2.EventPropagateDriver'/><property name='use' value='true'/>"
				+ "<property name='address' value='tcp://127.0.0.1:" + port + "'/><property name='maxactive' value='2'/></driver>");
		// Removing and re-adding the same driver list restarts the propagate driver.
		DriverBase.getInstance().removeDrivers(propagate);
		DriverBase.getInstance().addDrivers(propagate);
		IFMonitorEvent sent = EventPersistenceTest.event(new IFMonitorEvent(), "RS1", 'e', null);
		BlockingQueue<MonitorEvent> got = new LinkedBlockingQueue<>();
		EventDelegate.getInstance().subscribe(e -> {
			if (e != sent && e instanceof MonitorEvent && sent.getId().equals(((MonitorEvent) e).getId())) {
				got.offer((MonitorEvent) e);
			}
		});
		try {
			EventDelegate.getInstance().publish(sent);
			assertNotNull(got.poll(10, TimeUnit.SECONDS));
			// A second copy within 2 s would mean the restarted driver sends the event more than
			// once.
			assertNull(got.poll(2, TimeUnit.SECONDS));
		} finally {
			// Removing the driver keeps it from forwarding events published by later tests.
			DriverBase.getInstance().removeDrivers(propagate);
		}
	}

	/**
	 * Builds the gather driver XML used by several tests, with a thread pool of core size 1 and
	 * maximum size 2.
	 */
	static String gather(String name, int port) {
		return "<driver><property name='name' value='" + name + "'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.log.EventGatherDriver'/><property name='use' value='true'/>"
				+ "<property name='host' value='127.0.0.1'/><property name='port' value='" + port + "'/>"
				+ "<property name='corePoolSize' value='1'/><property name='maxPoolSize' value='2'/></driver>";
	}

	@Test
	void queuedEventWaitsForRefusedGatherAndIsAcknowledgedAfterReconnect() throws Exception {
		int port = freePort();
		// The cache name matches the propagate driver's queue property, so the test can watch how
		// many frames wait to be sent.
		CacheManager.getInstance().addCacheIfAbsent("evtPropagateQueue");
		Cache queue = CacheManager.getInstance().getCache("evtPropagateQueue");
		// With initialsize 0 no connection is opened at start, and servicegroup SGQ selects which
		// events this driver forwards.
		DriverTestSupport.start("<driver><property name='name' value='PropagateQueued'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.event2.EventPropagateDriver'/><property name='use' value='true'/>"
				+ "<property name='address' value='tcp://127.0.0.1:" + port + "'/><property name='isScreenEvent' value='false'/>"
				+ "<property name='queue' value='evtPropagateQueue'/><property name='servicegroup' value='SGQ'/><property name='readeridletime' value='3'/>"
				+ "<property name='initialsize' value='0'/><property name='maxactive' value='1'/></driver>");
		IFMonitorEvent sent = EventPersistenceTest.event(new IFMonitorEvent(), "Q1", 'e', null);
		// Matches the driver's servicegroup property, so the event is picked up.
		sent.setServiceGroup("SGQ");
		BlockingQueue<MonitorEvent> got = new LinkedBlockingQueue<>();
		EventDelegate.getInstance().subscribe(e -> {
			if (e != sent && e instanceof MonitorEvent && sent.getId().equals(((MonitorEvent) e).getId())) {
				// Clears the listeners on the first matching copy, so any further delivery cannot
				// reach the queue.
				EventDelegate.getInstance().removeAllSubscribe();
				got.offer((MonitorEvent) e);
			}
		});
		EventDelegate.getInstance().publish(sent);
		// nothing listens yet: the connection is refused and the frame stays queued
		for (int i = 0; i < 100 && queue.getSize() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, queue.getSize());
		// Starting the gather on the same port lets the queued frame be delivered on a later
		// attempt.
		DriverTestSupport.start(gather("GatherLate", port));
		MonitorEvent back = got.poll(10, TimeUnit.SECONDS);
		assertNotNull(back);
		assertEquals("Q1", back.getId());
		// Polls for another 10 s, since the cache entry is dropped only after the reply, not when
		// the frame is sent.
		for (int i = 0; i < 100 && queue.getSize() > 0; i++) {
			Thread.sleep(100);
		}
		// removed only after the gather's 200 acknowledgement
		assertEquals(0, queue.getSize());
	}

	@Test
	void remotePropagatePublishesOverImmp() throws Exception {
		BlockingQueue<Event> got = new LinkedBlockingQueue<>();
		// The listener casts each event to MonitorEvent and keeps the one with id R1; its name is
		// "EventDelegate".
		Immp.getInstance().addEventListener(new EventHandler() {
			public void onEvent(Event event) {
				if ("R1".equals(((MonitorEvent) event).getId())) {
					EventDelegate.getInstance().removeAllSubscribe();
					got.offer(event);
				}
			}

			public String getListenerName() {
				return "EventDelegate";
			}
		});
		// Targets port 1 on loopback; the test expects the event to reach the Immp listener within
		// 5 s.
		DriverTestSupport.start("<driver><property name='name' value='RemotePropagate'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.event.RemotePropagate'/><property name='use' value='true'/>"
				+ "<property name='propagateAddress' value='127.0.0.1'/><property name='propagatePort' value='1'/></driver>");
		EventDelegate.getInstance().publish(EventPersistenceTest.event(new MonitorEvent(), "R1", 'e', null));
		assertNotNull(got.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void remotePropagateWithoutTargetIsNotSubscribed() throws Exception {
		// Without propagateAddress and propagatePort, the driver adds no listener; clean() left
		// EventDelegate empty, so the list must stay at zero.
		DriverTestSupport.start("<driver><property name='name' value='RemotePropagateNoTarget'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.event.RemotePropagate'/><property name='use' value='true'/></driver>");
		assertEquals(0, EventDelegate.getInstance().getListenerNames().length);
	}

	@Test
	void gatherClosesTheSessionOnAnUnknownSendType() throws Exception {
		int port = freePort();
		DriverTestSupport.start(gather("GatherUnknown", port));
		// A 36-character id field.
		String uuid = "123456789012345678901234567890123456";
		// After the id comes the five-character tag "<zzz>", which names no send type, then a
		// 15-character XML body, 56 characters in all.
		String body = uuid + "<zzz>" + "<monitorEvent/>";
		try (Socket socket = new Socket("127.0.0.1", port)) {
			OutputStream out = socket.getOutputStream();
			// The six-digit length counts its own digits: 56 + 6 = 62, sent as "000062".
			out.write((String.format("%06d", body.length() + 6) + body).getBytes());
			out.flush();
			socket.setSoTimeout(5000);
			InputStream in = socket.getInputStream();
			// read as the old framing, the body is no event: nothing is published and the session is closed
			assertEquals(-1, in.read());
		}
	}

	/**
	 * Serializable class whose readObject sets a flag, so the test can tell whether the gather
	 * ever deserialized it. The flag is volatile because it would be set on a gather thread and
	 * read on the test thread.
	 */
	static class NoEvent implements java.io.Serializable {
		static volatile boolean read;

		private void readObject(java.io.ObjectInputStream in) throws Exception {
			in.defaultReadObject();
			read = true;
		}
	}

	@Test
	void gatherReadsNoObjectOtherThanAnEvent() throws Exception {
		int port = freePort();
		DriverTestSupport.start(gather("GatherNoEvent", port));
		String uuid = "123456789012345678901234567890123456";
		byte[] object = com.lorsalio.megaengine.util.bytes.ByteUtils.serializeObject(new NoEvent());
		java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
		// Frame: six-digit length (6 for the length field, 36 for the id, 5 for the "{obj}" tag,
		// plus the object bytes), then the id and the tag. The serialized bytes follow.
		frame.write((String.format("%06d", 6 + 36 + 5 + object.length) + uuid + "{obj}").getBytes());
		frame.write(object);
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write(frame.toByteArray());
			socket.setSoTimeout(5000);
			// The reply is 45 bytes: a 6-digit length, the 36-character id and a 3-digit status.
			// Reading from offset 6 for 39 characters gives the id followed by "500".
			byte[] back = new byte[45];
			new DataInputStream(socket.getInputStream()).readFully(back);
			assertEquals(uuid + "500", new String(back, 6, 39));
		}
		// A false flag shows the object was turned down without running its readObject.
		assertFalse(NoEvent.read);
	}

	@Test
	void gatherAnswersAgainAfterRestart() throws Exception {
		int port = freePort();
		List<Driver> list = DriverTestSupport.start(gather("GatherRestart", port));
		// Removing and re-adding the list restarts the gather on the same port.
		DriverBase.getInstance().removeDrivers(list);
		DriverBase.getInstance().addDrivers(list);
		try (Socket socket = new Socket("127.0.0.1", port)) {
			// The heartbeat "000050HeartBeat" is space-padded to exactly 50 bytes, matching its
			// own length field.
			byte[] beat = String.format("%-50s", "000050HeartBeat").getBytes();
			socket.getOutputStream().write(beat);
			socket.setSoTimeout(5000);
			byte[] back = new byte[50];
			new DataInputStream(socket.getInputStream()).readFully(back);
			// The 50-byte answer starts with the echoed 15-character heartbeat followed by status
			// 200, 18 characters in total.
			assertEquals("000050HeartBeat200", new String(back, 0, 18));
		} finally {
			DriverBase.getInstance().removeDrivers(list);
		}
	}

	@Test
	void processEventServerReadsALengthFramedDatagram() throws Exception {
		int port;
		// A throwaway DatagramSocket on port 0 finds a free UDP port for the server.
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		BlockingQueue<String> logged = new LinkedBlockingQueue<>();
		Logger log = Logger.getLogger(ProcessEventHandler.class.getName());
		// Collects every message logged by ProcessEventHandler's java.util.logging logger into the
		// queue.
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				logged.offer(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		log.addHandler(h);
		try (DatagramSocket client = new DatagramSocket()) {
			DriverTestSupport.start("<driver><property name='name' value='ProcessEventServer'/><property name='class' value="
					+ "'com.lorsalio.megaengine.common.driver.event.process.server.ProcessEventServer'/><property name='use' value='true'/>"
					+ "<property name='port' value='" + port + "'/><property name='corePoolSize' value='1'/><property name='maxPoolSize' value='2'/></driver>");
			// the default TcpDecoder frame: a 4-digit length, then the body; the handler logs the whole frame
			byte[] frame = "0005hello".getBytes();
			// Sent on loopback after the driver has started.
			client.send(new DatagramPacket(frame, frame.length, InetAddress.getByName("127.0.0.1"), port));
			String line;
			// Skips unrelated log lines until one contains "msg [". If 5 s pass with no message,
			// line is null and the assertion below fails.
			while ((line = logged.poll(5, TimeUnit.SECONDS)) != null && !line.contains("msg [")) {
			}
			assertNotNull(line);
			assertTrue(line.endsWith("msg [0005hello]"), line);
		} finally {
			// Detaches the handler so later tests do not feed this queue.
			log.removeHandler(h);
		}
	}
}
