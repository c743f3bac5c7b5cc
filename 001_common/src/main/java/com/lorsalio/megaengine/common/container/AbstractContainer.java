/*
 * Extends the framework container with a per-instance read/write lock, a list of drivers built
 * from a DOM configuration, and pre- and post-filter chains read as XPath node sets from that same
 * configuration. Subclasses supply the ORM mapping driver and the two filter XPath expressions.
 * The DOM configuration must be set before initDriverBase or initContainerFilters runs, because
 * both read it through getDomConfig. findWrapper holds the read lock while looking up, with a
 * fallback to the last path segment.
 */
package com.lorsalio.megaengine.common.container;

import com.lorsalio.megaengine.common.driver.Driver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.common.driver.DriverBuilder;
import com.lorsalio.megaengine.common.driver.impl.ORMappingDriver;
import com.lorsalio.megaengine.util.config.DomConfig;
import com.mobicware.framework.filter.FilterChain;
import com.mobicware.framework.wrapper.Wrapper;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.NodeList;

@SuppressWarnings("serial")
public abstract class AbstractContainer extends com.mobicware.framework.container.AbstractContainer {

	/**
	 * One lock pair per container; the write lock is exposed to subclasses so they can exclude
	 * lookups done under the read lock in findWrapper.
	 */
	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private final Lock readLock = rwl.readLock();
	private final Lock writeLock = rwl.writeLock();
	private List<Driver> drivers;
	private DomConfig domConfig;

	protected Lock getReadLock() {
		return readLock;
	}

	protected Lock getWriteLock() {
		return writeLock;
	}

	protected List<Driver> getDrivers() {
		return drivers;
	}

	protected void setDrivers(List<Driver> drivers) {
		this.drivers = drivers;
	}

	protected DomConfig getDomConfig() {
		return domConfig;
	}

	protected void setDomConfig(DomConfig domConfig) {
		this.domConfig = domConfig;
	}

	protected DriverBase getDriverBase() {
		return DriverBase.getInstance();
	}

	/**
	 * Builds the drivers from the configuration, keeps them on this container, then registers the
	 * same list with the shared DriverBase singleton.
	 */
	protected void initDriverBase() throws Exception {
		DriverBuilder driverBuilder = new DriverBuilder(getDomConfig());
		driverBuilder.setLogger(getLogger());
		setDrivers(driverBuilder.build());
		getDriverBase().addDrivers(getDrivers());
	}

	protected abstract ORMappingDriver getORMappingDriver();

	@Override
	public Wrapper findWrapper(String path) {
		getReadLock().lock();
		try {
			Wrapper wrapper = super.findWrapper(path);
			if (wrapper == null) {
				// fall back to the last path segment
				path = path.substring(path.lastIndexOf('/'));
				wrapper = super.findWrapper(path);
			}

			return wrapper;

		} finally {
			// Released in finally so a failing lookup never leaves the read lock held.
			getReadLock().unlock();
		}
	}

	protected void initContainerFilters() throws Exception {
		// A null node set leaves that chain unset, so a configuration may define either chain,
		// both or neither.
		NodeList preFilters = (NodeList) getDomConfig().getProperty(getPreFilterPath(), XPathConstants.NODESET);
		if (preFilters != null) {
			FilterChain preFilterChain = FilterChain.createFilterChain(preFilters, getLogger());
			setPreFilterChain(preFilterChain);
		}

		NodeList postFilters = (NodeList) getDomConfig().getProperty(getPostFilterPath(), XPathConstants.NODESET);
		if (postFilters != null) {
			FilterChain postFilterChain = FilterChain.createFilterChain(postFilters, getLogger());
			setPostFilterChain(postFilterChain);
		}

	}

	protected abstract String getPreFilterPath();

	protected abstract String getPostFilterPath();

}
