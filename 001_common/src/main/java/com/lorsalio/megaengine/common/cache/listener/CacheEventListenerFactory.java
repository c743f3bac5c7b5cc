/*
 * Ehcache listener factory that instantiates the class named by the property
 * "ehcacheEventHandlerClassName". It passes the full Properties to that class's single-Properties
 * constructor, so each configured listener receives its own settings.
 */
package com.lorsalio.megaengine.common.cache.listener;

import com.lorsalio.megaengine.util.classloader.ClassUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class CacheEventListenerFactory extends net.sf.ehcache.event.CacheEventListenerFactory {

	static final Logger logger = LoggerFactory.getLogger(CacheEventListenerFactory.class);

	@Override
	public net.sf.ehcache.event.CacheEventListener createCacheEventListener(Properties paramProperties) {
		final String ehcacheEventHandlerClassName = (String) paramProperties.get("ehcacheEventHandlerClassName");
		// 프로퍼티에 정의된 이벤트 핸들러 클래스를 생성해서 CacheEventListener 를 생성한다.
		if (StringUtils.isEmpty(ehcacheEventHandlerClassName)) {
		}

		try {
			// The result must be an AbstractCacheEventListener. Any exception from instantiation
			// or from the cast is logged and rethrown as a ClassCastException carrying the class
			// name and the cause's message.
			return (AbstractCacheEventListener) ClassUtil.newInstance(ehcacheEventHandlerClassName,
					new Class[] { Properties.class }, new Object[] { paramProperties });
		} catch (Exception e) {
			Log.severe(logger, getClass(), "", e);
			throw new ClassCastException("[" + ehcacheEventHandlerClassName + "] class new instance error \n" + e.getMessage());
		}
	}

}
