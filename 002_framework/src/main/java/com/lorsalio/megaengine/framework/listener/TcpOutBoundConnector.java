/*
 * Client side of a TCP link. Instead of listening, start builds a NioSocketConnector with the same
 * codec filter and a TcpSessionObjectPool of sessions to the configured address, then fills the
 * pool with initialsize sessions. Each send borrows one pooled session, writes, and may read one
 * reply through MINA's read operation. The session always goes back to the pool in a finally
 * block. stop closes the pool before disposing of the connector.
 */
package com.lorsalio.megaengine.framework.listener;

import com.lorsalio.megaengine.common.model.BatchResult;
import com.lorsalio.megaengine.common.tcp.codec.ProtocolCodecFactoryUtil;
import com.lorsalio.megaengine.common.tcp.handler.TcpIoHandler;
import com.lorsalio.megaengine.common.tcp.pool.TcpSessionObjectPool;
import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.net.TcpUtil;
import com.lorsalio.megaengine.util.number.NumberUtil;

import java.util.concurrent.TimeoutException;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * ActiveStandby 그룹의 type=tcp 자식 리스너. address 의 서버에 TcpSessionObjectPool 세션으로 접속해 전문을 보내고
 * (sendMsg) 응답을 기다린다(sendAndRecvMsg). 호출하는 쪽(ActiveStandbyListenerBase)은 두번째 인자로 대기시간(ms)을 넘긴다.
 */
public class TcpOutBoundConnector extends TcpListener implements OutBoundLsnrConnector {

	private NioSocketConnector connector;
	private TcpSessionObjectPool sessionPool;
	/**
	 * When true, write passes the raw byte array to the filter chain; otherwise it wraps the bytes
	 * in an IoBuffer first.
	 */
	private boolean userEncodec;

	@Override
	public synchronized void start() throws Exception {
		if (connector != null) {
			return;
		}
		NioSocketConnector nioConnector = new NioSocketConnector();
		TcpSessionObjectPool.Config config = new TcpSessionObjectPool.Config();
		try {
		// The CONNECT_TIMEOUT property is in seconds and is turned into milliseconds here, so "5"
		// gives a 5000 ms connect timeout.
		nioConnector.setConnectTimeoutMillis(NumberUtil.toInt((String) properties.get(CONNECT_TIMEOUT), TcpConstant.DEFAULT_CONNECT_TIMEOUT) * 1000L);
		// Required by session.read() in sendAndRecvMsg; without it MINA throws
		// IllegalStateException on read.
		nioConnector.getSessionConfig().setUseReadOperation(true);
		ProtocolCodecFactoryUtil.createCodecFactory(nioConnector.getFilterChain(), properties, logger);
		userEncodec = Boolean.parseBoolean((String) properties.get(USER_ENCODEC));
		// doProcess does nothing with incoming messages; replies are picked up through the
		// ReadFuture in sendAndRecvMsg.
		TcpIoHandler handler = new TcpIoHandler() {
			public void doProcess(IoSession session, Object message) {
			}
		};
		nioConnector.setHandler(handler);

		config.setName((String) properties.get(LSNR_NAME));
		config.setOrgCd((String) properties.get(ORG_CD));
		config.setMaxWait(NumberUtil.toInt((String) properties.get(SESSION_POOL_TIMEOUT), 3000));
		config.setInitialSize(NumberUtil.toInt((String) properties.get(INITIAL_SIZE), 1));
		config.setMaxActive(NumberUtil.toInt((String) properties.get(MAX_ACTIVE), 1));
		// maxidle defaults to maxactive, so with no pool properties the pool is initial 1, active
		// 1, idle 1 and min idle 1.
		config.setMaxIdle(NumberUtil.toInt((String) properties.get(MAX_IDLE), config.getMaxActive()));
		config.setMinIdle(NumberUtil.toInt((String) properties.get(MIN_IDLE), 1));
		// The target is outboundaddress when set, else address, as getConnectorAddress chooses.
		sessionPool = new TcpSessionObjectPool(nioConnector, TcpUtil.getInetAddress(getConnectorAddress()), config);
		handler.setSessionObjectPool(sessionPool);
		} catch (Exception e) {
			nioConnector.dispose(true);
			throw e;
		}
		// The connector is assigned first, and the pool is filled with initialsize sessions only
		// after that, outside the try.
		connector = nioConnector;
		for (int i = 0; i < config.getInitialSize(); i++) {
			sessionPool.addSessionObject();
		}
	}

	@Override
	public synchronized void stop() {
		if (connector != null) {
			// The pool closes first, so its sessions end before the connector and its I/O threads
			// are disposed of.
			sessionPool.close();
			connector.dispose(true);
			connector = null;
		}
	}

	public IoSession getConnectorSession(long sessionId) {
		try {
			return sessionPool.getTcpSession();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getConnectorAddress() {
		String address = (String) properties.get(OUTBOUND_ADDRESS);
		return address != null ? address : (String) properties.get(ADDRESS);
	}

	public byte[] sendAndRecvMsg(byte[] msg, long sessionId, int timeout, String connInfo, String cmd) {
		// Example: sessionId 5000 and timeout 3000 wait 5000 ms; sessionId 0 and timeout 3000 wait
		// 3000 ms.
		long wait = sessionId > 0 ? sessionId : timeout;
		IoSession session = getConnectorSession(sessionId);
		try {
			write(session, msg);
			ReadFuture future = session.read();
			// On a timeout the session is closed before the finally block returns it, so a reply
			// that arrives late is not left on an open session.
			if (!future.awaitUninterruptibly(wait) || !future.isRead()) {
				session.closeNow();
				throw new IllegalStateException(new TimeoutException("No reply from " + getConnectorAddress() + " in " + wait + " ms"));
			}
			Object reply = future.getMessage();
			// With a codec that yields IoBuffer, the remaining bytes are copied out; any other
			// reply must be a byte[], or the cast throws ClassCastException.
			if (reply instanceof IoBuffer) {
				byte[] bytes = new byte[((IoBuffer) reply).remaining()];
				((IoBuffer) reply).get(bytes);
				return bytes;
			}
			return (byte[]) reply;
		} finally {
			sessionPool.returnToObjectPool(session);
		}
	}

	public void sendMsg(byte[] msg, long sessionId) {
		IoSession session = getConnectorSession(sessionId);
		try {
			write(session, msg);
		} finally {
			sessionPool.returnToObjectPool(session);
		}
	}

	public void sendFileBatch(BatchResult msgBatch, long sessionId) {
		IoSession session = getConnectorSession(sessionId);
		try {
			// Uses the same positive-sessionId wait rule, but falls back to DEFAULT_WRITE_TIMEOUT
			// seconds converted to milliseconds.
			session.write(msgBatch).awaitUninterruptibly(sessionId > 0 ? sessionId : TcpConstant.DEFAULT_WRITE_TIMEOUT * 1000L);
		} finally {
			sessionPool.returnToObjectPool(session);
		}
	}

	private void write(IoSession session, byte[] msg) {
		// Waits with no time limit for the write to complete before the caller returns the session
		// to the pool.
		session.write(userEncodec ? msg : IoBuffer.wrap(msg)).awaitUninterruptibly();
	}
}
