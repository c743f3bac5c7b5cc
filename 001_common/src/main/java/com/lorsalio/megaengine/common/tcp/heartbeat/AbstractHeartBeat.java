/*
 * Declares what each heartbeat format must supply: build an outgoing poll frame and its key,
 * recognise an incoming request, read its key, and rewrite the request into a reply. An optional
 * property map can be set beforehand.
 */
package com.lorsalio.megaengine.common.tcp.heartbeat;

import com.lorsalio.megaengine.common.logger.AbstractLoggerHandler;

import java.util.Map;

public abstract class AbstractHeartBeat extends AbstractLoggerHandler {

	/**
	 * Stays null until setProperties runs. The map is kept by reference, not copied.
	 */
	protected Map<String, Object> propertyMap = null;
	public abstract byte[] makeHeartBeatHeaderMessage();
	public abstract String makeHeartBeatBodyMessage();
	public abstract String getHeartBeatMsgKey();
	public abstract int getHeartBeatLength();
	public abstract boolean isRequestHeartBeat(byte[] reqOrgMessage);
	public abstract boolean isResponsetHeartBeat(byte[] resOrgMessage);
	public abstract String extrackKey(byte[] reqOrgMessage);
	public abstract byte[] makeResMessage(byte[] reqOrgMessage);
	
	
	public void setProperties(Map<String, Object> propertyMap) {
		this.propertyMap = propertyMap;
	}

}
