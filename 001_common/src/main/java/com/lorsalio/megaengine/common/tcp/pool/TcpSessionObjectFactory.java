/*
 * Opens, checks and closes MINA TCP sessions to one fixed address through a shared
 * NioSocketConnector, supplying new sessions to the pool. createSession blocks until the connect
 * attempt settles, validateSession reports whether a session is still connected, and
 * destroySession closes a connected session at once.
 */
package com.lorsalio.megaengine.common.tcp.pool;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.net.InetSocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class TcpSessionObjectFactory extends AbstractSessionObjectFactory {

	private static Logger logger = LoggerFactory
			.getLogger(TcpSessionObjectFactory.class);

	InetSocketAddress inetSocketAddress;
	NioSocketConnector connector;

	public TcpSessionObjectFactory(NioSocketConnector connector, InetSocketAddress inetSocketAddress) {
		this.connector = connector;
		this.inetSocketAddress = inetSocketAddress;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lorsalio.megaengine.common.tcp.pool.AbstractSessionObjectFactory#createSession
	 * ()
	 */
	@Override
	public IoSession createSession() throws Exception {
		try {
			ConnectFuture connetFuture = connector.connect(inetSocketAddress);
			// Blocks without reacting to interrupts until the connect attempt succeeds, fails or
			// is cancelled, so the checks below see a finished future.
			connetFuture.awaitUninterruptibly();
			if (connetFuture != null && connetFuture.isConnected()) {
				return connetFuture.getSession();
			} else {
				// A failed connect is wrapped and rethrown after being logged with the target
				// address; if the future is neither connected nor holds an exception, control
				// falls through and null is returned.
				if (connetFuture.getException() != null) {
					throw new Exception(connetFuture.getException());
				}
			}
		} catch (Exception e) {
			Log.severe(logger, "", "Target Server ["+ inetSocketAddress.toString()+"] "+ e.getMessage());
			throw e;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lorsalio.megaengine.common.tcp.pool.AbstractSessionObjectFactory#validateSession
	 * (org.apache.mina.core.session.IoSession)
	 */
	@Override
	public boolean validateSession(IoSession session) {
		if(session == null ||  !session.isConnected()) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lorsalio.megaengine.common.tcp.pool.AbstractSessionObjectFactory#destroySession
	 * (org.apache.mina.core.session.IoSession)
	 */
	@Override
	public void destroySession(IoSession session) {
		// Null or already disconnected sessions are left alone, so callers may pass the null
		// result of a timed-out poll.
		if (session == null || !session.isConnected()) {
			if (logger.isLoggable(Level.FINE)) {}
			return;
		}
		if (logger.isLoggable(Level.FINE)) {
			String sessionInfo = session.toString();
			if(Log.isFineEnabled(logger)) {
				Log.fine(logger, "", "TcpSession destroy. [" + sessionInfo + "]");
			}
		}
		session.closeNow();
	}

	@Override
	public String getSessionInfo() {
		return inetSocketAddress.toString();
	}
}
