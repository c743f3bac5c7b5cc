/*
 * A MINA handler that only logs: session lifecycle events, caught exceptions and each received
 * message, tagged with the session's string form, while sent messages and filter events are
 * ignored.
 */
package com.lorsalio.megaengine.common.driver.event.process;

import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.logging.Logger;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.FilterEvent;

public class ProcessEventHandler implements IoHandler {
	final static Logger logger = LoggerFactory.getLogger(ProcessEventHandler.class);

	@Override
	public void exceptionCaught(IoSession session, Throwable throwable) throws Exception {
		// Only the throwable's message is logged, not its stack trace, so a throwable with no
		// message shows as "null".
		logger.info("[" + session.toString() + "] exceptionCaught [" + throwable.getMessage() + "]");
	}

	@Override
	public void messageReceived(IoSession session, Object msg) throws Exception {
		// Casts the message to byte[], so the codec filter ahead of this handler must hand up byte
		// arrays or a ClassCastException follows; the bytes are turned into text with the
		// platform's default charset.
		logger.info("[" + session.toString() + "] msg [" + new String((byte[]) msg) + "]");
	}

	@Override
	public void messageSent(IoSession session, Object paramObject) throws Exception {
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		logger.info("[" + session.toString() + "] sessionClosed ");
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		logger.info("[" + session.toString() + "] sessionCreated");
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		logger.info("[" + session.toString() + "] sessionIdle [" + status.toString() + "]");
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		logger.info("[" + session.toString() + "] sessionOpened");
	}

	@Override
	public void inputClosed(IoSession session) throws Exception {
		logger.info("[" + session.toString() + "] inputClosed");
	}

	@Override
	public void event(IoSession session, FilterEvent event) throws Exception {
	}
}
