package com.lorsalio.megaengine.common.cache.listener;

/**
 * cache event listener interface
 */
public interface CacheEventListener extends net.sf.ehcache.event.CacheEventListener {

}
