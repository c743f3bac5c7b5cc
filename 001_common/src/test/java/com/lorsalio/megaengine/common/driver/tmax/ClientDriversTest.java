/*
 * Starts client drivers from XML against local sockets and inspects their state. TmaxClientDriver
 * must keep a reconnect entry only for the group that cannot connect. JcoClientDriver must
 * register its destinations in JcoDestinationManager on start, drop them on removal and register
 * them again on a second start.
 */
package com.lorsalio.megaengine.common.driver.tmax;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsalio.megaengine.common.driver.Driver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.common.driver.DriverTestSupport;
import com.lorsalio.megaengine.common.driver.jco.JcoDestinationManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClientDriversTest {

	@Test
	void tmaxGroupUpIsCreatedAndGroupDownGetsRetryTimer() throws Exception {
		// Group tmaxUp points at this listening loopback socket. With a backlog of 5, connections
		// complete without an accept call.
		try (ServerSocket up = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			int down;
			// Opening and closing a socket gives a port with nothing listening, used for group
			// tmaxDown.
			try (ServerSocket s = new ServerSocket(0)) {
				down = s.getLocalPort();
			}
			List<Driver> list = DriverTestSupport.start("<driver><property name='name' value='drvTmax'/>"
					+ "<property name='class' value='com.lorsalio.megaengine.common.driver.tmax.TmaxClientDriver'/>"
					+ "<property name='use' value='true'/>"
					+ "<properties name='tmaxUp'><property name='hostAddr' value='127.0.0.1'/><property name='hostPort' value='" + up.getLocalPort() + "'/></properties>"
					+ "<properties name='tmaxDown'><property name='hostAddr' value='127.0.0.1'/><property name='hostPort' value='" + down + "'/></properties></driver>");
			TmaxClientDriver d = (TmaxClientDriver) DriverBase.getInstance().getDriver("drvTmax");
			// Only the unreachable group gets a reconnect entry.
			assertEquals("[tmaxDown]", d.reConnectTmaxThreadMap.keySet().toString());
			// The retry entry is cancelled before the driver is removed, so it does not keep
			// running after the test.
			d.reConnectTmaxThreadMap.get("tmaxDown").cancel();
			DriverBase.getInstance().removeDrivers(list);
		}
	}

	@Test
	void jcoDestinationsComeFromDriverProperties() throws Exception {
		ServerSocket sap = null;
		// Tries loopback ports 3310 to 3399 until one can be bound.
		for (int n = 10; sap == null && n < 100; n++) {
			try {
				sap = new ServerSocket(3300 + n, 5, InetAddress.getLoopbackAddress());
			} catch (java.io.IOException busy) {
			}
		}
		// sysnr is the port minus 3300, so a socket on 3312 gives "12".
		String sysnr = String.valueOf(sap.getLocalPort() - 3300);
		String jco = "<driver><property name='name' value='drvJco'/>"
				+ "<property name='class' value='com.lorsalio.megaengine.common.driver.jco.JcoClientDriver'/>"
				+ "<property name='use' value='true'/><properties name='SAP1'>"
				+ "<property name='jco.client.ashost' value='127.0.0.1'/><property name='jco.client.sysnr' value='" + sysnr + "'/>"
				+ "<property name='jco.destination.peak_limit' value='7'/></properties></driver>";
		List<Driver> list = DriverTestSupport.start(jco);
		assertArrayEquals(new String[] { "SAP1" }, JcoDestinationManager.getInstance().getDestNames());
		// The second element is the configured peak_limit of 7.
		assertArrayEquals(new int[] { 0, 7 }, JcoDestinationManager.getInstance().getJcoDestination("SAP1"));
		// An unknown destination name gives null.
		assertNull(JcoDestinationManager.getInstance().getJcoDestination("SAP9"));
		DriverBase.getInstance().removeDrivers(list);
		assertEquals(0, JcoDestinationManager.getInstance().getDestNames().length);
		// started again, the driver makes its destinations again
		list = DriverTestSupport.start(jco);
		assertArrayEquals(new String[] { "SAP1" }, JcoDestinationManager.getInstance().getDestNames());
		DriverBase.getInstance().removeDrivers(list);
		sap.close();
	}
}
