/*
 * Base MINA handler that tunes each new TCP session, logs lifecycle events and closes sessions on
 * errors or idleness. sessionCreated applies the idle and write timeouts, so the setters must run
 * before sessions connect. sessionIdle closes the session and throws, and exceptionCaught closes
 * the session and logs it. Closed sessions are dropped from the optional IoSessionObjectPool, and
 * message handling is left to subclasses through doProcess and messageKeyQueue.
 */
package com.lorsalio.megaengine.common.tcp.handler;

import com.lorsalio.megaengine.common.logger.LoggerHandler;
import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.pool.IoSessionObjectPool;
import com.lorsalio.megaengine.util.queue.KeyBlockingQueue;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;

public abstract class TcpIoHandler extends IoHandlerAdapter implements TcpConstant, LoggerHandler {

	protected int idleTimeout;
	protected int writeTimeout;

	IoSessionObjectPool sessionObjectPool;

    /**
     * Static, so setLogger on any handler switches the logger for every TcpIoHandler instance.
     */
    private static Logger logger = LoggerFactory.getLogger(TcpIoHandler.class);
    protected KeyBlockingQueue messageKeyQueue;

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

	/**
	 * closeNow drops pending writes before logging. A null session is logged as "null".
	 */
	public void exceptionCaught(IoSession session, Throwable t) throws Exception  {
		if(session != null) {
            session.closeNow();
        }

		Log.severe( logger, this.getClass().getName(), new StringBuffer("[").append("#ERROR]").append(String.valueOf(session)).toString(), t);
	}

	/**
	 * 통신 세션 생성
	 */
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
        // Zero or negative values keep MINA's defaults. Idle time is in seconds and counts both
        // read and write idleness.
        if(idleTimeout > 0) session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, idleTimeout);
        if(writeTimeout > 0) session.getConfig().setWriteTimeout(writeTimeout);  // 쓰기 타임아웃 값설정
        ((SocketSessionConfig)session.getConfig()).setTcpNoDelay(true);           // nagle algorithm disable : 패킷의 회신을 기다리지 않고 바로바로 보냄

        if(Log.isFineEnabled(logger)){
            Log.fine(logger, this.getClass().getName(), new StringBuffer(" Session is created : ").append(session.toString()).toString() );
		}
	}

	/**
	 * 통신 세션 활성
	 */
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		super.sessionOpened(session );
        if(Log.isFinerEnabled(logger)){
            Log.finer(logger, this.getClass().getName(), new StringBuffer(" Session is opened : ").append(session.toString()).toString() );
		}

	}

	/**
	 * 통신 세션 종료
	 */
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session );
        // Without a pool, the close is only logged.
        if(sessionObjectPool != null) sessionObjectPool.removeObjectPool(session);

        if(Log.isFineEnabled(logger)) {
            Log.fine( logger, this.getClass().getName(), new StringBuffer(" Session is closed  : "+"[").append("]").append(session.toString()).toString());
        } // end if
	}

	/**
	 * 통신세션 Idle 상태
	 */
	@Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		super.sessionIdle(session, status);
        // Closes first, then throws so the timeout surfaces as an error naming the status and its
        // configured idle time.
        if(session.isConnected()) session.closeNow();
        throw new IOException( new StringBuffer(" Session is timed out for ").append(status).append(" (").append(session.getConfig().getIdleTime(status)+"").append(")").toString() );    
    } // end sessionIdle()


    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public void setLogger(Logger logger) {
        TcpIoHandler.logger = logger;
    }

	public IoSessionObjectPool getSessionObjectPool() {
		return sessionObjectPool;
	}

	public void setSessionObjectPool(IoSessionObjectPool sessionObjectPool) {
		this.sessionObjectPool = sessionObjectPool;
	}

	/**
	 * This class never calls it, so subclasses decide when it runs.
	 */
	public abstract void doProcess(IoSession session, Object message) throws Exception;

    /**
     * There is no getter, so subclasses read the protected field directly. It stays null until
     * set.
     */
    public void setMessageKeyQueue(KeyBlockingQueue messageKeyQueue) {
        this.messageKeyQueue = messageKeyQueue;
    }
}
