/*
 * Turns driver XML fragments into running drivers for the tests. build wraps the fragments in a
 * megaengine/drivers document, parses it into a DomConfig and hands that to DriverBuilder. start
 * also registers the built drivers with the DriverBase singleton. megaEngineDS starts the shared
 * pool driver once per JVM and then runs SQL on its data source.
 */
package com.lorsalio.megaengine.common.driver;

import com.lorsalio.megaengine.util.config.DomConfig;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Builds and starts drivers from a Common.xml fragment, the way the start-up does.
 */
public class DriverTestSupport {

	/**
	 * Pool driver fragment for MegaEngineDS on a named in-memory H2 database. DB_CLOSE_DELAY=-1
	 * keeps the data between connections. Other tests derive a second database from it by
	 * replacing its names and URL.
	 */
	public static final String DS = "<driver><property name='name' value='MegaEngineDBConnection'/>"
			+ "<property name='class' value='com.lorsalio.megaengine.common.driver.impl.DBConnectionPoolDriver'/>"
			+ "<property name='use' value='true'/>"
			+ "<properties name='MegaEngineDS'>"
			+ "<property name='driverClassName' value='org.h2.Driver'/>"
			+ "<property name='url' value='jdbc:h2:mem:drivers;MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1'/>"
			+ "<property name='username' value='sa'/><property name='password' value=''/>"
			+ "<property name='maxActive' value='5'/></properties></driver>";

	public static List<Driver> build(String drivers) throws Exception {
		String xml = "<megaengine><drivers>" + drivers + "</drivers></megaengine>";
		DomConfig config = new DomConfig(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))));
		return new DriverBuilder(config).build();
	}

	public static List<Driver> start(String drivers) throws Exception {
		List<Driver> list = build(drivers);
		DriverBase.getInstance().addDrivers(list);
		return list;
	}

	/** MegaEngineDS on an in-memory H2, started once through DBConnectionPoolDriver. */
	public static synchronized void megaEngineDS(String... sql) throws Exception {
		// The check runs under the class lock, so concurrent callers cannot start the driver
		// twice.
		if (DriverBase.getInstance().getDriver("MegaEngineDBConnection") == null) {
			start(DS);
		}
		try (Connection c = com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry.getInstance()
				.getDSConnection("MegaEngineDS"); Statement st = c.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
		}
	}
}
