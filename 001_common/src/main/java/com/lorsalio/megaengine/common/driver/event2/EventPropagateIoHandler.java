/*
 * A TCP-side MINA handler that passes each received byte array to EventPropagateDriver.receiveMsg
 * and reports slow handling by elapsed time. New sessions get the idle and write timeouts set
 * through the setters, TCP no-delay and a receive buffer of at least a usable size. Any caught
 * exception closes the session. The charset, taken from the "charset" property or UTF-8 by
 * default, is used only to render messages in log text.
 */
package com.lorsalio.megaengine.common.driver.event2;

import com.lorsalio.megaengine.common.logger.LoggerHandler;
import com.lorsalio.megaengine.common.tcp.handler.TcpIoHandler;
import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.log.Log;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;

public class EventPropagateIoHandler extends TcpIoHandler implements TcpConstant, LoggerHandler {

	private Logger logger;
	Map<String, Object> propertyMap;
	Charset charset = null;

	protected int idleTimeout;
	protected int writeTimeout;
	
	EventPropagateDriver eventPropagateDriver = null;

	public EventPropagateIoHandler(Map<String, Object> propertyMap, Logger logger, EventPropagateDriver eventPropagateDriver) {
		this.propertyMap = propertyMap;
		setLogger(logger);
		// Charset.forName throws for an unknown name, so a bad "charset" property makes
		// construction fail.
		charset = this.propertyMap.get("charset") == null ? Charset.forName("UTF-8") : Charset.forName((String) this.propertyMap.get("charset"));
		this.eventPropagateDriver = eventPropagateDriver;
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable t) throws Exception {
		if (session != null) {
			// The session is closed before logging so that it receives no further events.
			session.closeNow();
		}
		Log.severe(logger, this.getClass().getName(), new StringBuffer("[").append("#ERROR]").append(session.toString()).toString(), t);
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		// Assumes a socket session; any other kind of session would throw ClassCastException here.
		SocketSessionConfig config = (SocketSessionConfig) session.getConfig();
		// Zero or a negative value leaves the session default in place, and the setter must be
		// called before sessions are created to take effect.
		if (idleTimeout > 0) {
			session.getConfig().setReaderIdleTime(idleTimeout);
		}

		if (writeTimeout > 0) {
			session.getConfig().setWriteTimeout(writeTimeout);
		}
		((SocketSessionConfig) session.getConfig()).setTcpNoDelay(true);
		// Keeps the existing receive buffer size when it is positive and falls back to 4096
		// otherwise.
		config.setReceiveBufferSize(config.getReceiveBufferSize() > 0 ? config.getReceiveBufferSize() : 4096);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		if (getLogger().isLoggable(Level.FINE)) {
			Log.fine(this.getLogger(), this.getClass().getName(), new StringBuffer("[RemotePropagate] Session is closed  : ").append("[").append("]")
					.append(session.toString()).toString());
		}
		super.sessionClosed(session);
	}

	public void messageReceived(IoSession paramIoSession, Object message) throws Exception {
		long startTime = System.currentTimeMillis();
		try {
			// The payload text is built only when FINER is enabled, so normal traffic is not
			// decoded just for logging; it is then written at warning level.
			if ((Log.isFinerEnabled(this.getLogger())))
				Log.warn(this.getLogger(), this.getClass(), new StringBuilder("[RemotePropagate][Received Msg] [").append(charset != null ? new String((byte[]) message, charset) : new String((byte[]) message)).append("]").toString());
			// The codec must deliver byte[] messages for this cast.
			eventPropagateDriver.receiveMsg((byte[])message);
		} catch (Throwable t) {
			Log.severe(getLogger(), this.getClass(), "[RemotePropagate]MessageReceived Error :", t);
			// Wrapped and rethrown so the filter chain reports it through exceptionCaught, which
			// closes the session.
			throw new Exception(t);
		} finally {
			// Measured in finally, so failed calls are timed too: over 5000 ms logs severe, and
			// over 3000 ms logs a warning, so 4200 ms warns while exactly 3000 ms logs nothing.
			long elapsedTimeMilles = System.currentTimeMillis() - startTime;
			if (elapsedTimeMilles > 5000L) {
				Log.severe(this.getLogger(), this.getClass(), new StringBuilder("[RemotePropagate]").append(new StringBuilder("ElapsedTime=").append(elapsedTimeMilles).append(")").toString()).toString());
			} else if (elapsedTimeMilles > 3000L)
				Log.warn(this.getLogger(), this.getClass(), new StringBuilder("[RemotePropagate]").append(new StringBuilder("ElapsedTime=").append(elapsedTimeMilles).append(")").toString()).toString());
		}
	}

	@Override
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public Logger getLogger() {
		return logger;
	}

	public int getIdleTimeout() {
		return idleTimeout;
	}

	public void setIdleTimeout(int idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public int getWriteTimeout() {
		return writeTimeout;
	}

	public void setWriteTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
	}

	@Override
	public void doProcess(IoSession session, Object reqMessage) throws Exception {

	}

	/**
	 * Idle events are ignored, so a reader idle timeout does not close the session here.
	 */
	public void sessionIdle(IoSession session, IdleStatus idleStatus) throws Exception {
	}

}
