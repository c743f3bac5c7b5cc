/*
 * Sends notify events through NotifyEventDelegate while an ORMappingDriver and
 * AlertEventPersistantDriver run on EventDS. It then reads system_alert over JDBC and counts what
 * an Immp listener received. The database setup and the query helpers come from
 * EventPersistenceTest.
 */
package com.lorsalio.megaengine.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorsalio.megaengine.common.driver.Driver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.common.driver.DriverTestSupport;
import com.lorsalio.megaengine.common.monitor.NotifyEventDelegate;
import com.mobicware.immp.EventHandler;
import com.mobicware.immp.Immp;
import com.mobicware.immp.event.NotifyEventUtil;
import com.mobicware.process.event.Event;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** A notify event reaches AlertEventPersistantDriver, which writes system_alert once a minute and notifies. */
class AlertEventTest {

	@Test
	void alertIsWrittenOnceAMinuteAndNotified() throws Exception {
		// Sets up EventDS and the schema, then empties system_alert so the counts below see only
		// this test's rows.
		EventPersistenceTest.db();
		EventPersistenceTest.sql("DELETE FROM system_alert");
		List<Event> notified = new CopyOnWriteArrayList<>();
		// Collects every event delivered to the listener named notify.
		Immp.getInstance().addEventListener(new EventHandler() {
			public void onEvent(Event event) {
				notified.add(event);
			}

			public String getListenerName() {
				return "notify";
			}
		});
		// Temporary OR-mapping file that defines the table set alerts. Its package, alert, loads
		// the system alert mapping resource.
		File orm = Files.createTempFile("evtorm", ".xml").toFile();
		Files.write(orm.toPath(), ("<megaengine><or-mappping><properties name='alerts'><property name='package' value='alert'/>"
				+ "</properties></or-mappping><packages><properties name='alert'>"
				+ "<property name='resource' value='hbm-alert/DB_SystemAlert.hbm.xml'/></properties></packages></megaengine>").getBytes());
		// the driver reads the mapping under this name; another test may have left its own
		DriverBase.getInstance().removeDriver("CommonORMapping");
		// The mapping driver is listed first, on EventDS with the H2 dialect, and loads only the
		// alerts table set.
		List<Driver> drivers = DriverTestSupport.start("<driver><property name='name' value='CommonORMapping'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.impl.ORMappingDriver'/><property name='use' value='true'/>"
				+ "<property name='datasource' value='EventDS'/><property name='dialect' value='org.hibernate.dialect.H2Dialect'/>"
				+ "<property name='current_session_context_class' value='thread'/>"
				+ "<property name='orMappingFilePath' value='" + orm.getAbsolutePath() + "'/><property name='orMappingTables' value='alerts'/></driver>"
				+ "<driver><property name='name' value='AlertEventPersistant'/><property name='class' value="
				+ "'com.lorsalio.megaengine.common.driver.impl.AlertEventPersistantDriver'/><property name='use' value='true'/></driver>");
		try {
			NotifyEventDelegate.getInstance().publishNotify(NotifyEventUtil.createNotifyEvent("node1", "ME", "E", "disk full"));
			// Read with no wait: the row is expected to exist once publishNotify returns.
			assertEquals("node1,ME,E,disk full;", EventPersistenceTest.query("SELECT node, type, alert_level, alert_msg FROM system_alert"));
			// The listener count after the first alert is the baseline for the repeat below.
			int sent = notified.size();
			assertEquals(true, sent > 0);
			// the same alert again within the minute is neither written nor notified
			NotifyEventDelegate.getInstance().publishNotify(NotifyEventUtil.createNotifyEvent("node1", "ME", "E", "disk full"));
			assertEquals("1;", EventPersistenceTest.query("SELECT count(*) FROM system_alert"));
			assertEquals(sent, notified.size());
		} finally {
			DriverBase.getInstance().removeDrivers(drivers);
		}
	}
}
