package com.lorsalio.megaengine.common.driver.event.process.server;

public class ProcessEventServer extends AbstractAcceptor {
	
	@Override
	public void start() throws Exception {
		// Binds the listening port taken from the "port" property.
		initAcceptor();
	}

	@Override
	public void stop() throws Exception {
	}
}
