package com.lorsalio.megaengine.common.tcp.pool;

import org.apache.mina.core.session.IoSession;

/**
 * Creates, checks and closes pooled MINA sessions for one target; getSessionInfo names that target
 * for logs.
 */
public abstract class AbstractSessionObjectFactory {

	/**
	 * AbstractSessionObjectFactory Method.
	 */
	public AbstractSessionObjectFactory(){}

	/**
	 * @return
	 * @throws Exception {@link IoSession}
	 * @implNote  Create {@link IoSession}
	 */
	public abstract IoSession createSession() throws Exception;

	/**
	 * @return
	 * @implNote Validate {@link IoSession}
	 */
	public abstract boolean validateSession(IoSession session);

	/**
	 * @implNote Destroy {@link IoSession}
	 */
	public abstract void destroySession(IoSession session);

	public abstract String getSessionInfo();
}
