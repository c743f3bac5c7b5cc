package com.lorsalio.megaengine.common.cache.listener;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

/**
 * Base of the listeners that CacheEventListenerFactory builds. A subclass handles the put event;
 * the other cache events are ignored unless it overrides them.
 */
public abstract class AbstractCacheEventListener implements CacheEventListener {

	public abstract void notifyElementPut(Ehcache ehcache, Element element) throws CacheException;

	public void notifyElementRemoved(Ehcache ehcache, Element element) throws CacheException {
	}

	public void notifyElementUpdated(Ehcache ehcache, Element element) throws CacheException {
	}

	public void notifyElementExpired(Ehcache ehcache, Element element) {
	}

	public void notifyElementEvicted(Ehcache ehcache, Element element) {
	}

	public void notifyRemoveAll(Ehcache ehcache) {
	}

	public void dispose() {
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
