/*
 * Runs the event persistence drivers against a second in-memory H2 database, EventDS, loaded from
 * the shipped schema, and checks their rows through plain JDBC. Each test starts drivers from XML
 * and then feeds them events. Events either go through EventDelegate or are written as serialized
 * files into a fail folder for the replay drivers. Tables are then polled with await. Most drivers
 * stay registered after their test. clean() therefore drops every EventDelegate subscription and
 * empties the event tables before each test. The last test checks that the replay drivers' watcher
 * threads end on removal.
 */
package com.lorsalio.megaengine.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsalio.megaengine.common.driver.Driver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.common.driver.DriverTestSupport;
import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.common.driver.event.AbstractEventPersistant;
import com.lorsalio.megaengine.common.driver.event.EventPersistant;
import com.lorsalio.megaengine.common.driver.event.RejectedDBLoggingHandler;
import com.lorsalio.megaengine.common.monitor.EventDelegate;
import com.lorsalio.megaengine.common.monitor.IFMonitorEvent;
import com.lorsalio.megaengine.common.monitor.IFMonitorEventMsg;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.common.monitor.MonitorEventMsg;
import com.lorsalio.megaengine.util.config.DomConfig;
import com.lorsalio.megaengine.util.constant.MegawareConstant;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/** Events published to EventDelegate land in instance_event / instance_attach_msg of the shipped schema. */
class EventPersistenceTest {

	/**
	 * Schema script in the framework module, resolved from the working directory. Backslashes
	 * become slashes so the path works inside an H2 RUNSCRIPT string.
	 */
	static final String SCHEMA = new File("../002_framework/src/main/webapp/WEB-INF/config/schema.sql").getAbsolutePath()
			.replace('\\', '/');

	@BeforeAll
	static synchronized void db() throws Exception {
		DriverTestSupport.megaEngineDS();
		if (DriverBase.getInstance().getDriver("EventDBConnection") == null) {
			// The MegaEngineDS fragment with its driver name, data source name and database
			// renamed, so EventDS lives in its own database, mem:events.
			DriverTestSupport.start(DriverTestSupport.DS.replace("MegaEngineDBConnection", "EventDBConnection")
					.replace("MegaEngineDS", "EventDS").replace("mem:drivers", "mem:events"));
		}
		// The schema runs on every call, including calls made from AlertEventTest.
		sql("RUNSCRIPT FROM '" + SCHEMA + "'");
		// Maps the H2 product name to 23505, the SQLState of a unique-constraint violation. The
		// duplicate-key test depends on this mapping.
		MegawareConstant.setDbPkErrorCode(new DomConfig(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
				new StringReader("<megaengine><violationcodes><property name='H2' value='23505'/></violationcodes></megaengine>")))));
	}

	@BeforeEach
	void clean() throws Exception {
		// Drivers from earlier tests stay registered. Removing all subscriptions keeps them from
		// handling this test's events.
		EventDelegate.getInstance().removeAllSubscribe();
		sql("DELETE FROM instance_event", "DELETE FROM instance_attach_msg", "DELETE FROM retry_if_event");
	}

	/**
	 * Runs the statements in order on one EventDS connection. The first failing statement throws,
	 * and the rest are not run.
	 */
	static void sql(String... sql) throws Exception {
		try (Connection c = DataSourceRegistry.getInstance().getDSConnection("EventDS"); Statement st = c.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
		}
	}

	/**
	 * Flattens a result set: columns joined by commas, every row ended by ';', SQL NULL as the
	 * text null, and no rows as an empty string. Two rows A1 and A2 give "A1;A2;".
	 */
	static String query(String sql) throws Exception {
		try (Connection c = DataSourceRegistry.getInstance().getDSConnection("EventDS"); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(i > 1 ? "," : "").append(rs.getString(i));
				}
				sb.append(';');
			}
			return sb.toString();
		}
	}

	/**
	 * Polls every 100 ms up to 100 times, about 10 seconds. It returns the last result even on
	 * timeout, so the caller's assertEquals shows what was actually there.
	 */
	static String await(String sql, String expected) throws Exception {
		String got = null;
		for (int i = 0; i < 100 && !expected.equals(got = query(sql)); i++) {
			Thread.sleep(100);
		}
		return got;
	}

	/**
	 * Fills the fields the persistence drivers write and returns the same object. gpid is G- plus
	 * the ID, so a null ID gives G-null. Start and end times are the current time. An optional
	 * message gets the 12-byte content <a>hello</a>, which matches the msg_len the tests expect.
	 */
	static <T extends MonitorEvent> T event(T e, String id, char status, MonitorEventMsg msg) {
		e.setId(id);
		e.setGpid("G-" + id);
		e.setNode("node1");
		e.setServiceGroup("SG01");
		e.setType(MonitorEvent.TYPE_SERVICE);
		e.setSubType(MonitorEvent.SUB_TYPE_HTTP);
		e.setStatus(status);
		e.setService("svc");
		e.setStartedDate(System.currentTimeMillis());
		e.setEndedDate(System.currentTimeMillis());
		if (msg != null) {
			msg.setMessage("<a>hello</a>".getBytes());
			e.setPayload(msg);
		}
		return e;
	}

	/**
	 * Event driver fragment for a class in the driver.event package on EventDS. extra is appended
	 * inside the driver element for more properties or a ThreadPool block.
	 */
	static String driver(String name, String cls, String mode, String extra) {
		return "<driver><property name='name' value='" + name + "'/><property name='class' value='com.lorsalio.megaengine.common.driver.event."
				+ cls + "'/><property name='use' value='true'/><property name='dataSource' value='EventDS'/>"
				+ "<property name='attachMsgLoggingMode' value='" + mode + "'/>" + extra + "</driver>";
	}

	@Test
	void eventPersistantInsertsThenUpdatesOnDuplicateKeyInFullMode() throws Exception {
		// the shipped schema has no unique key on instance_event, so the duplicate-key path needs one (reported)
		sql("CREATE UNIQUE INDEX IF NOT EXISTS instance_event_uk ON instance_event (id, node, type)");
		try {
			DriverTestSupport.start(driver("EP_full", "EventPersistant", "full", ""));
			// The first event carries attachment M1 and is inserted with status s. The second has
			// the same ID, node and type, so its insert hits the index and the row is updated to
			// e.
			EventDelegate.getInstance().publish(event(new MonitorEvent(), "E1", 's', new MonitorEventMsg("M1")));
			assertEquals("E1,s;", await("SELECT id, status FROM instance_event", "E1,s;"));
			EventDelegate.getInstance().publish(event(new MonitorEvent(), "E1", 'e', null));
			assertEquals("E1,e;", await("SELECT id, status FROM instance_event", "E1,e;"));
			// The attachment from the first event remains, with length 12.
			assertEquals("M1,12,<a>hello</a>;", await("SELECT id, msg_len, content FROM instance_attach_msg", "M1,12,<a>hello</a>;"));
		} finally {
			// Dropped so no later test runs with the extra index.
			sql("DROP INDEX instance_event_uk");
		}
	}

	@Test
	void eventPersistant2FileSaveUpdatesTheStartRowWithTheEndEvent() throws Exception {
		// One worker and an unbounded queue, so the start and end events are handled one at a
		// time.
		DriverTestSupport.start(driver("EP_upd", "EventPersistant2FileSave", "none", "<properties name='ThreadPool'>"
				+ "<property name='corePoolSize' value='1'/><property name='maxPoolSize' value='1'/><property name='queueType' value='Unbounded'/></properties>"));
		EventDelegate.getInstance().publish(event(new IFMonitorEvent(), "U1", 's', null));
		assertEquals("U1,s;", await("SELECT id, status FROM instance_event", "U1,s;"));
		EventDelegate.getInstance().publish(event(new IFMonitorEvent(), "U1", 'f', null));
		// A single row with status f: the end event updated the row the start event inserted.
		assertEquals("U1,f;", await("SELECT id, status FROM instance_event", "U1,f;"));
	}

	@Test
	void clobEventPersistantOnlyErrorKeepsTheAttachmentOfFailedEventsOnly() throws Exception {
		DriverTestSupport.start(driver("EP_err", "ClobEventPersistant", "onlyerror", ""));
		EventDelegate.getInstance().publish(event(new MonitorEvent(), "OK1", 'e', new MonitorEventMsg("MOK")));
		EventDelegate.getInstance().publish(event(new MonitorEvent(), "BAD1", 'f', new MonitorEventMsg("MBAD")));
		// Both events are written. Ordering by id keeps the expected string stable.
		assertEquals("BAD1;OK1;", await("SELECT id FROM instance_event ORDER BY id", "BAD1;OK1;"));
		// In onlyerror mode only the failed event's attachment, MBAD, is kept.
		assertEquals("MBAD,<a>hello</a>;", await("SELECT id, content FROM instance_attach_msg", "MBAD,<a>hello</a>;"));
	}

	@Test
	void noneModeWritesTheEventButNoAttachment() throws Exception {
		DriverTestSupport.start(driver("EP_none", "EventPersistant", "none", ""));
		EventDelegate.getInstance().publish(event(new MonitorEvent(), "N1", 'f', new MonitorEventMsg("MN1")));
		assertEquals("N1;", await("SELECT id FROM instance_event", "N1;"));
		// Checked without waiting, because the event row has already appeared.
		assertEquals("", query("SELECT id FROM instance_attach_msg"));
	}

	@Test
	void eventPersistantCountsAFailedInsertAsFailed() throws Exception {
		// start returns the built drivers. The single driver here is the EventPersistant whose
		// counters are read below.
		EventPersistant persistant = (EventPersistant) DriverTestSupport.start(driver("EP_fail", "EventPersistant", "full", "")).get(0);
		// With the table gone, the insert must fail.
		sql("DROP TABLE instance_event");
		try {
			EventDelegate.getInstance().publish(event(new MonitorEvent(), "X1", 'f', null));
			// Waits up to 10 seconds for either counter to move.
			for (int i = 0; i < 100 && persistant.getSuccessExecuteCount() + persistant.getFailExecuteCount() == 0; i++) {
				Thread.sleep(100);
			}
			assertEquals("0,1", persistant.getSuccessExecuteCount() + "," + persistant.getFailExecuteCount());
		} finally {
			// Recreates the dropped table from the schema.
			sql("RUNSCRIPT FROM '" + SCHEMA + "'");
		}
	}

	@Test
	void eventPersistantSavesTheEventWhileItsPoolIsBusy() throws Exception {
		// A single worker, so the blocking task below holds the whole pool.
		DriverTestSupport.start(driver("EP_busy", "EventPersistant", "none", "<properties name='ThreadPool'>"
				+ "<property name='corePoolSize' value='1'/><property name='maxPoolSize' value='1'/></properties>"));
		java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
		// The driver's pool is registered under its name plus ThreadPool.
		java.util.concurrent.ThreadPoolExecutor pool = com.lorsalio.megaengine.util.executors.ThreadPoolExecutorManager.getInstance().getThreadPool("EP_busyThreadPool");
		pool.execute(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
			}
		});
		// Waits until the blocker is running before publishing.
		for (int i = 0; i < 100 && pool.getActiveCount() == 0; i++) {
			Thread.sleep(100);
		}
		try {
			EventDelegate.getInstance().publish(event(new MonitorEvent(), "B1", 's', null));
			// The row must appear while the only worker is still held.
			assertEquals("B1,s;", await("SELECT id, status FROM instance_event", "B1,s;"));
		} finally {
			// Releases the worker even if the assertion fails.
			release.countDown();
		}
	}

	@Test
	void rejectedDBLoggingHandlerSerialisesTheRejectedEventToTheFailPath() throws Exception {
		File fail = Files.createTempDirectory("rejrejected").toFile();
		// Anonymous subclass whose initializer sets failLoggingPath directly, so no driver start
		// is needed.
		AbstractEventPersistant persistant = new EventPersistant() {
			{
				failLoggingPath = fail;
			}
		};
		// Calls the handler as an executor would on rejection, passing a listener that wraps event
		// R1 and no executor.
		new RejectedDBLoggingHandler().rejectedExecution(
				persistant.new EventPersistantListener(event(new IFMonitorEvent(), "R1", 'f', null)), null);
		// in the form the replay drivers read back
		IFMonitorEvent saved = (IFMonitorEvent) com.lorsalio.megaengine.util.bytes.ByteUtils.deserializeObject(Files.readAllBytes(new File(new File(fail,
				com.lorsalio.megaengine.util.date.DateUtil.getDateFormat("yyyy/MM/dd")), "R1").toPath()));
		// The file is at fail/<yyyy/MM/dd>/R1; the slashes in the date pattern make nested
		// folders. It deserializes to the same ID and gpid.
		assertEquals("R1,G-R1", saved.getId() + "," + saved.getGpid());
	}

	@Test
	void eventPersistant2FileSaveWritesHistoryRetryAndAttachment() throws Exception {
		File fail = Files.createTempDirectory("evtfail").toFile();
		// failLoggingPath and the yyyyMMdd date pattern decide where failed events are written.
		DriverTestSupport.start(driver("EP_if", "EventPersistant2FileSave", "full",
				"<property name='failLoggingPath' value='" + fail + "'/><property name='attachSaveDateFormat' value='yyyyMMdd'/>"
						+ "<properties name='ThreadPool'><property name='corePoolSize' value='1'/><property name='maxPoolSize' value='2'/>"
						+ "<property name='queueType' value='Unbounded'/></properties>"));
		IFMonitorEvent e = event(new IFMonitorEvent(), "IF1", 'f', new IFMonitorEventMsg("IM1"));
		e.setIfId("IF_ORDER");
		e.setPrcsRsltMsgCd("E999");
		// The test expects isRetry Y to add a row in retry_if_event as well.
		e.setAttribute("isRetry", "Y");
		EventDelegate.getInstance().publish(e);
		assertEquals("IF1,IF_ORDER,f,E999;", await("SELECT id, if_id, status, prcs_rslt_msg_cd FROM instance_event", "IF1,IF_ORDER,f,E999;"));
		assertEquals("IF1,IF_ORDER,f;", await("SELECT id, if_id, status FROM retry_if_event", "IF1,IF_ORDER,f;"));
		assertEquals("IM1,<a>hello</a>;", await("SELECT id, content FROM instance_attach_msg", "IM1,<a>hello</a>;"));

		// a DB failure leaves the event in a file under failLoggingPath, which FileLogging2SaveDriver loads later
		sql("DELETE FROM instance_event");
		// Without retry_if_event the save fails, and the event is expected in a file instead.
		sql("DROP TABLE retry_if_event");
		try {
			IFMonitorEvent r = event(new IFMonitorEvent(), "IF2", 'f', null);
			r.setAttribute("isRetry", "Y");
			EventDelegate.getInstance().publish(r);
			File[] saved = null;
			// the file is made before it is written: wait for its content
			for (int i = 0; i < 100 && ((saved = new File(fail, com.lorsalio.megaengine.util.date.DateUtil.getDateFormat("yyyyMMdd"))
					.listFiles((d, n) -> n.endsWith("_IF2_sf"))).length == 0 || saved[0].length() == 0); i++) {
				Thread.sleep(100);
			}
			// Exactly one file for IF2, and it has content.
			assertEquals(1, saved.length);
			assertTrue(saved[0].length() > 0);
		} finally {
			// The schema brings the dropped table back before the replay driver runs.
			sql("RUNSCRIPT FROM '" + SCHEMA + "'");
		}
		// an empty file is skipped and does not hold back the files after it
		Files.write(new File(fail, com.lorsalio.megaengine.util.date.DateUtil.getDateFormat("yyyyMMdd") + "/0000_0_empty").toPath(), new byte[0]);
		// FileLogging2SaveDriver reads the same fail folder with the same date pattern. It must
		// load IF2 into both tables despite the empty file beside it.
		DriverTestSupport.start("<driver><property name='name' value='FLS'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.event.FileLogging2SaveDriver'/><property name='use' value='true'/>"
				+ "<property name='dataSource' value='EventDS'/><property name='failLoggingPath' value='" + fail + "'/>"
				+ "<property name='attachSaveDateFormat' value='yyyyMMdd'/><property name='retryLogDelayTimes' value='1'/></driver>");
		assertEquals("IF2,f;", await("SELECT id, status FROM instance_event", "IF2,f;"));
		assertEquals("IF2;", await("SELECT id FROM retry_if_event", "IF2;"));
	}

	@Test
	void fileLoggingSaveDriverLoadsSavedEventFilesThroughTheEventPersistantDriver() throws Exception {
		File fail = Files.createTempDirectory("evtreplay").toFile();
		// Two workers and an unbounded queue, used by both the persistence driver and the replay
		// driver.
		String pool = "<properties name='ThreadPool'><property name='corePoolSize' value='1'/><property name='maxPoolSize' value='2'/>"
				+ "<property name='queueType' value='Unbounded'/></properties>";
		// Registered once per JVM under the name EventPersistantDriver, with isRegistEventDelegate
		// set to false.
		if (DriverBase.getInstance().getDriver("EventPersistantDriver") == null) {
			DriverTestSupport.start(driver("EventPersistantDriver", "EventPersistant2FileSave", "full",
					"<property name='isRegistEventDelegate' value='false'/>" + pool));
		}
		IFMonitorEvent e = event(new IFMonitorEvent(), "FL1", 'e', new IFMonitorEventMsg("FM1"));
		// For this driver the folder includes the node: fail/<node>/<yyyyMMdd>.
		File day = new File(new File(fail, String.valueOf(MegawareConstant.getNode())),
				com.lorsalio.megaengine.util.date.DateUtil.getDateFormat("yyyyMMdd"));
		day.mkdirs();
		File saved = new File(day, "0000_FL1_se");
		// The file holds the serialized event together with its attachment FM1.
		Files.write(saved.toPath(), com.lorsalio.megaengine.util.bytes.ByteUtils.serializeObject(e));
		DriverTestSupport.start("<driver><property name='name' value='FLS1'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.event.FileLoggingSaveDriver'/><property name='use' value='true'/>"
				+ "<property name='failLoggingPath' value='" + fail + "'/><property name='attachSaveDateFormat' value='yyyyMMdd'/>"
				+ "<property name='retryLogDelayTimes' value='1'/>" + pool + "</driver>");
		assertEquals("FL1,e;", await("SELECT id, status FROM instance_event", "FL1,e;"));
		assertEquals("FM1,<a>hello</a>;", await("SELECT id, content FROM instance_attach_msg", "FM1,<a>hello</a>;"));
		// A loaded file is deleted. This waits up to 10 seconds for that to happen.
		for (int i = 0; i < 100 && saved.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(!saved.exists());
	}

	@Test
	void defaultFileLoggingSave2DriverLoadsSavedEventFiles() throws Exception {
		File fail = Files.createTempDirectory("evtreplay2").toFile();
		// DefaultFileLoggingSave2Driver reads fail/<yyyyMMdd> directly, with no node folder.
		File day = new File(fail, com.lorsalio.megaengine.util.date.DateUtil.getDateFormat("yyyyMMdd"));
		day.mkdirs();
		// an empty file is skipped and does not hold back the files after it
		Files.write(new File(day, "0000_0_empty").toPath(), new byte[0]);
		// a start file inserts the row, the end file of the same event updates it
		Files.write(new File(day, "0000_DL1_ss").toPath(), com.lorsalio.megaengine.util.bytes.ByteUtils.serializeObject(event(new IFMonitorEvent(), "DL1", 's', null)));
		Files.write(new File(day, "0001_DL1_sf").toPath(), com.lorsalio.megaengine.util.bytes.ByteUtils.serializeObject(event(new IFMonitorEvent(), "DL1", 'f', null)));
		DriverTestSupport.start("<driver><property name='name' value='DFLS'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.event.DefaultFileLoggingSave2Driver'/><property name='use' value='true'/>"
				+ "<property name='dataSource' value='EventDS'/><property name='failLoggingPath' value='" + fail + "'/>"
				+ "<property name='attachSaveDateFormat' value='yyyyMMdd'/><property name='retryLogDelayTimes' value='1'/></driver>");
		// One row with status f: the start file inserted it and the end file updated it.
		assertEquals("DL1,f;", await("SELECT id, status FROM instance_event", "DL1,f;"));
	}

	@Test
	void defaultFileLoggingSave2DriverKeepsAnUnmatchedEndFileAfterTheLastChunk() throws Exception {
		File fail = Files.createTempDirectory("evtkeep").toFile();
		File day = new File(fail, com.lorsalio.megaengine.util.date.DateUtil.getDateFormat("yyyyMMdd"));
		day.mkdirs();
		// the end file has no start row yet, so it stays for the next round; the chunk of two is committed before the last file
		File unmatched = new File(day, "0000_K1_sf");
		Files.write(unmatched.toPath(), com.lorsalio.megaengine.util.bytes.ByteUtils.serializeObject(event(new IFMonitorEvent(), "K1", 'f', null)));
		Files.write(new File(day, "0001_A1_ss").toPath(), com.lorsalio.megaengine.util.bytes.ByteUtils.serializeObject(event(new IFMonitorEvent(), "A1", 's', null)));
		File last = new File(day, "0002_A2_ss");
		Files.write(last.toPath(), com.lorsalio.megaengine.util.bytes.ByteUtils.serializeObject(event(new IFMonitorEvent(), "A2", 's', null)));
		List<Driver> list = DriverTestSupport.start("<driver><property name='name' value='DFLS_keep'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.event.DefaultFileLoggingSave2Driver'/><property name='use' value='true'/>"
				+ "<property name='dataSource' value='EventDS'/><property name='failLoggingPath' value='" + fail + "'/><property name='addBatchCount' value='2'/>"
				+ "<property name='attachSaveDateFormat' value='yyyyMMdd'/><property name='retryLogDelayTimes' value='1'/></driver>");
		try {
			// Both start events are saved, and K1 gets no row.
			assertEquals("A1;A2;", await("SELECT id FROM instance_event ORDER BY id", "A1;A2;"));
			// The last file is removed once its chunk is done, while K1's file is kept.
			for (int i = 0; i < 100 && last.exists(); i++) {
				Thread.sleep(100);
			}
			assertTrue(!last.exists());
			assertTrue(unmatched.exists());
		} finally {
			DriverBase.getInstance().removeDrivers(list);
		}
	}

	@Test
	void defaultFileLoggingSave2DriverSavesTheFilesBesideAnEndEventWithoutId() throws Exception {
		File day = new File(Files.createTempDirectory("evtnoid").toFile(), com.lorsalio.megaengine.util.date.DateUtil.getDateFormat("yyyyMMdd"));
		day.mkdirs();
		// the end event's update cannot be bound without an ID: its file stays and the start file after it is saved
		File noId = new File(day, "0000_N_sf");
		// Event with a null ID, so its gpid is G-null.
		Files.write(noId.toPath(), com.lorsalio.megaengine.util.bytes.ByteUtils.serializeObject(event(new IFMonitorEvent(), null, 'f', null)));
		Files.write(new File(day, "0001_B1_ss").toPath(), com.lorsalio.megaengine.util.bytes.ByteUtils.serializeObject(event(new IFMonitorEvent(), "B1", 's', null)));
		// failLoggingPath is the temp folder that holds the date folder.
		List<Driver> list = DriverTestSupport.start("<driver><property name='name' value='DFLS_noid'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.event.DefaultFileLoggingSave2Driver'/><property name='use' value='true'/>"
				+ "<property name='dataSource' value='EventDS'/><property name='failLoggingPath' value='" + day.getParent() + "'/>"
				+ "<property name='attachSaveDateFormat' value='yyyyMMdd'/><property name='retryLogDelayTimes' value='1'/></driver>");
		try {
			// Only B1 is looked up; the event without an ID has no row to match.
			assertEquals("B1;", await("SELECT id FROM instance_event WHERE id = 'B1'", "B1;"));
			assertTrue(noId.exists());
		} finally {
			DriverBase.getInstance().removeDrivers(list);
		}
	}

	@Test
	void fileLoggingSaveDriversStoreTheMessageInItsOwnCharset() throws Exception {
		String drivers = "";
		// Prepares one temp folder, one event file and one driver fragment per class. Both drivers
		// are then started in one call.
		for (String clz : List.of("FileLogging2SaveDriver", "DefaultFileLoggingSave2Driver")) {
			File day = new File(Files.createTempDirectory("evtcs").toFile(), com.lorsalio.megaengine.util.date.DateUtil.getDateFormat("yyyyMMdd"));
			day.mkdirs();
			IFMonitorEventMsg msg = new IFMonitorEventMsg("CS_" + clz);
			IFMonitorEvent e = event(new IFMonitorEvent(), "CS_" + clz, 's', null);
			// The message bytes are EUC-KR, and the charSet attribute on the message says so.
			msg.setMessage("\uAC00\uB098".getBytes("EUC-KR"));
			msg.setAttribute("charSet", "EUC-KR");
			e.setPayload(msg);
			Files.write(new File(day, "0000_CS_ss").toPath(), com.lorsalio.megaengine.util.bytes.ByteUtils.serializeObject(e));
			drivers += "<driver><property name='name' value='CS_" + clz + "'/><property name='class' value='com.lorsalio.megaengine.common.driver.event."
					+ clz + "'/><property name='use' value='true'/><property name='dataSource' value='EventDS'/><property name='failLoggingPath' value='"
					+ day.getParent() + "'/><property name='attachSaveDateFormat' value='yyyyMMdd'/><property name='retryLogDelayTimes' value='1'/></driver>";
		}
		List<Driver> list = DriverTestSupport.start(drivers);
		try {
			// msg_len 4 is the byte length in EUC-KR, and content must read back as the two
			// original characters. Rows sort by id, so the Default driver's row comes first.
			String both = "CS_DefaultFileLoggingSave2Driver,4,\uAC00\uB098;CS_FileLogging2SaveDriver,4,\uAC00\uB098;";
			assertEquals(both, await("SELECT id, msg_len, content FROM instance_attach_msg WHERE id LIKE 'CS_%' ORDER BY id", both));
		} finally {
			DriverBase.getInstance().removeDrivers(list);
		}
	}

	/**
	 * Live threads whose names match either watcher pattern.
	 */
	static Set<Thread> watchers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().matches("FileLogging-Watcher|LogFile2DB-.*Watcher"))
				.collect(Collectors.toSet());
	}

	@Test
	void replayWatchersEndWhenTheirDriverIsRemoved() throws Exception {
		// Taken first, so watchers left by earlier tests are not counted.
		Set<Thread> before = watchers();
		String props = "<property name='use' value='true'/><property name='dataSource' value='EventDS'/><property name='failLoggingPath' value='"
				+ Files.createTempDirectory("evtstop").toFile() + "'/><property name='attachSaveDateFormat' value='yyyyMMdd'/>";
		List<Driver> list = DriverTestSupport.start("<driver><property name='name' value='FLS_stop'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.event.FileLoggingSaveDriver'/>" + props + "</driver><driver><property name='name' value='DFLS_stop'/>"
				+ "<property name='class' value='com.lorsalio.megaengine.common.driver.event.DefaultFileLoggingSave2Driver'/>" + props + "</driver>");
		Set<Thread> started = watchers();
		started.removeAll(before);
		// Together the two drivers start three watcher threads.
		assertEquals(3, started.size());
		DriverBase.getInstance().removeDrivers(list);
		for (Thread t : started) {
			// Each watcher gets up to 10 seconds to end after removal.
			t.join(10000);
		}
		// Lists the names of any watcher still alive, so a failure shows which one.
		assertEquals("[]", started.stream().filter(Thread::isAlive).map(Thread::getName).collect(Collectors.toList()).toString());
	}
}
