/*
 * Pooling connection manager that adds read-only pool statistics for JMX; each getter reads a
 * fresh snapshot from the inherited total or per-route stats.
 */
package com.lorsalio.megaengine.common.driver.impl;

import java.util.concurrent.TimeUnit;

import org.apache.http.config.Registry;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class  HttpPoolingClientConnectionManager  extends PoolingHttpClientConnectionManager implements HttpPoolingClientConnectionManagerMBean{

    public HttpPoolingClientConnectionManager() {
    }

	public HttpPoolingClientConnectionManager(long timeToLive, TimeUnit tunit) {
		super(timeToLive, tunit);
	}

    /**
     * Passing null for the connection factory, scheme port resolver and DNS resolver leaves them
     * to the library defaults; timeToLive caps how long any connection may be reused.
     */
    public HttpPoolingClientConnectionManager( final Registry<ConnectionSocketFactory> socketFactoryRegistry,final long timeToLive, final TimeUnit tUnit) {
        super(socketFactoryRegistry,null,null,null,timeToLive,tUnit);
    }
    

	@Override
	public int getLeased() {
		return getTotalStats().getLeased();
	}

	@Override
	public int getPending() {
		return getTotalStats().getPending();
	}

	@Override
	public int getAvailable() {
		return getTotalStats().getAvailable();
	}

	@Override
	public int getMax() {
		return getTotalStats().getMax();
	}

	/**
	 * Per-route getters report only the given route; getMax here is that route's own limit, not
	 * the pool total.
	 */
	@Override
	public int getLeased(HttpRoute route) {
		return getStats(route).getLeased();
	}

	@Override
	public int getPending(HttpRoute route) {
		return getStats(route).getPending();
	}

	@Override
	public int getAvailable(HttpRoute route) {
		return getStats(route).getAvailable();
	}

	@Override
	public int getMax(HttpRoute route) {
		return getStats(route).getMax();
	}
	
	
    
}
