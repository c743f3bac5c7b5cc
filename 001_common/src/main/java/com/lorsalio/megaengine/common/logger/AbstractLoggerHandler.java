/*
 * Base logger holder that falls back to the shared Log logger until one is set, and formats an
 * IoSession's local and remote addresses.
 */
package com.lorsalio.megaengine.common.logger;

import com.lorsalio.megaengine.util.log.Log;

import java.util.logging.Logger;

import org.apache.mina.core.session.IoSession;

public abstract class AbstractLoggerHandler implements LoggerHandler{
	
	private Logger logger;

	@Override
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	@Override
	public Logger getLogger() {
		// Until setLogger is called with a non-null logger, each call returns the shared logger
		// from Log.get().
		if(logger == null){
			return Log.get().getLogger();
		}else{
			return logger;
		}
	}
	
	public String getSessionStatus(IoSession session){
		// Gives a string like "[Local=<local>,Remote=<remote>]" built from the session's address
		// objects.
		StringBuffer sbuf = new StringBuffer();
		sbuf.append('[');
		sbuf.append("Local=").append(session.getLocalAddress());
		sbuf.append(",Remote=").append(session.getRemoteAddress());
		sbuf.append(']');
		return sbuf.toString();
	}

}
