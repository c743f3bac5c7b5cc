/*
 * Declares a pool of MINA IoSession objects: add a session, borrow one for TCP, return or remove
 * it, and close the pool.
 */
package com.lorsalio.megaengine.util.pool;

import org.apache.mina.core.session.IoSession;

public interface IoSessionObjectPool {

	public void addSessionObject() throws Exception;

	public IoSession getTcpSession() throws Exception;

	public void returnToObjectPool(final IoSession session);

	public void close();

	public void removeObjectPool(final IoSession session);
}
