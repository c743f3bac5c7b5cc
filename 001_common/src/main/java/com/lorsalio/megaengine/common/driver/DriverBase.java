/*
 * Keeps a process-wide registry of running drivers keyed by name, in insertion order. addDrivers
 * starts each enabled driver and registers it only after start succeeds. removeDrivers stops
 * drivers in reverse list order and unregisters them. A failure in one driver is logged and the
 * loop moves on to the next.
 */
package com.lorsalio.megaengine.common.driver;

import com.lorsalio.megaengine.util.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DriverBase  {
	private static final DriverBase insatnce = new DriverBase();
	/**
	 * synchronizedMap makes single put, get and remove calls from different threads consistent. A
	 * duplicate name replaces the earlier driver.
	 */
	private final Map<String, Driver	> driverMap = Collections.synchronizedMap(new LinkedHashMap<String, Driver	>());

	private DriverBase() {
	}

	public static DriverBase getInstance() {
		return insatnce;
	}
	
	public void addDriver(String name, Driver driver) {
		driverMap.put(name, driver);
	}

	public void removeDriver(String name) {
		driverMap.remove(name);
	}

	public void addDrivers(List<Driver	> drivers) {
		if (drivers == null) {
			return;
		}
		for (int i = 0; i < drivers.size(); i++) {
			String name = null;
			// Each list element must be an AbstractDriver for getPropertyAsBoolean. The cast sits
			// outside the try, so another Driver type throws ClassCastException out of the whole
			// method.
			AbstractDriver driver = (AbstractDriver) drivers.get(i);
			try {
				name = (String) driver.getProperty("name");
				// A missing "use" property parses as false, so such a driver is skipped and never
				// started.
				if (!driver.getPropertyAsBoolean("use")) {
					Log.warn(driver.getLogger(), driver.getClass(),
							"Driver[" + name + "] does not use.");
					continue;
				}
				Log.fine(driver.getLogger(), driver.getClass(),
						"Start. Driver[" + name + "]");
				driver.start();
				Log.info(driver.getLogger(), driver.getClass(),
						"Started. Driver[" + name + "]");
				addDriver(name, driver);
				Log.warn(driver.getLogger(), driver.getClass(),
						"Added. Driver[" + name + "]");
			} catch (Exception ex) {
				Log.severe(driver.getLogger(), driver.getClass(),
						"Error in add. Driver[" + name + "]", ex);
			}
		}
	}

	public Driver getDriver(String name) {
		return  driverMap.get(name);
	}
	
	public List<Driver	> getDrivers() {
		// Returns a copy, so callers can iterate without holding the map's lock.
		return new ArrayList<Driver	>(driverMap.values());
	}
	
	
	public void removeDrivers(List<Driver	> drivers) {
		if (drivers == null) {
			return;
		}
		// Walking the list backwards stops drivers in the reverse of the order addDrivers started
		// them from the same list.
		for (int i = drivers.size() - 1; i >= 0; i--) {
			String name = null;
			AbstractDriver driver = (AbstractDriver) drivers.get(i);
			try {
				name = (String) driver.getProperty("name");
				Log.warn(driver.getLogger(), driver.getClass(),
						"Stop. Driver[" + name + "]");
				driver.stop();
				Log.warn(driver.getLogger(), driver.getClass(),
						"Stoped. Driver[" + name + "]");
				removeDriver(name);
				Log.severe(driver.getLogger(), driver.getClass(),
						"Removed. Driver[" + name + "]");
			} catch (Throwable ex) {
				Log.severe(driver.getLogger(), driver.getClass(),
						"Error in remove. Driver[" + name + "]", ex);
			}
		}
	}
}
