package com.lorsalio.megaengine.common.driver.event.process.server;

public class ProcessEventServer extends AbstractAcceptor {
	
	@Override
	public void start() throws Exception {
		// Binds the listening port taken from the "port" property.
		initAcceptor();
	}

	@Override
	public void stop() throws Exception {
		// Unbinds and disposes the acceptor that initAcceptor bound, then ends its thread pool.
		if (udpAcceptor != null) {
			udpAcceptor.unbind();
			udpAcceptor.dispose(true);
			udpAcceptor = null;
		}
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}
}
