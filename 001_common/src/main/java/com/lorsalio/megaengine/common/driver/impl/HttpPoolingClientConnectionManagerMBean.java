/*
 * Management interface exposing pool counts in total and per route; the implementing manager meets
 * getMaxTotal, getDefaultMaxPerRoute and getMaxPerRoute through methods it inherits from the
 * library pool.
 */
package com.lorsalio.megaengine.common.driver.impl;

import org.apache.http.conn.routing.HttpRoute;

public interface HttpPoolingClientConnectionManagerMBean {

	public int getLeased();
	public int getPending();
	public int getAvailable();
	public int getMax();
	public int getLeased(HttpRoute route);
	public int getPending(HttpRoute route);
	public int getAvailable(HttpRoute route);
	public int getMax(HttpRoute route);
    public int getMaxTotal();
    public int getDefaultMaxPerRoute();
    public int getMaxPerRoute(HttpRoute route);

}
