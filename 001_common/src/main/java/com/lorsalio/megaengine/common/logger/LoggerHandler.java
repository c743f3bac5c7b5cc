/*
 * Contract for injecting and reading a java.util.logging logger.
 */
package com.lorsalio.megaengine.common.logger;

import java.util.logging.Logger;

public interface LoggerHandler {
	public void   setLogger(Logger logger);
	public Logger getLogger();
}
