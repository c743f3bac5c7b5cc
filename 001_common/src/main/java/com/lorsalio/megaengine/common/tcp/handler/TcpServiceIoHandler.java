/*
 * Connects a MINA TCP session to the container's service dispatch. For each decoded message,
 * doProcess turns it into bytes and answers a configured heartbeat itself. Otherwise it builds a
 * Connection that holds the service path, remote address, session and message, runs it through
 * ContainerBase, and writes back any RESPONSE_DATA attribute. With a heartbeat configured,
 * sessionIdle sends a poll and marks the session with POLL_SENT, so the next reply of poll length
 * can be dropped. Every write goes through reply, which either passes the object to the encoder or
 * wraps its bytes in an IoBuffer.
 */
package com.lorsalio.megaengine.common.tcp.handler;

import com.lorsalio.megaengine.common.connection.ConnectionKey;
import com.lorsalio.megaengine.common.tcp.codec.ksd.KSD3DataInfo;
import com.lorsalio.megaengine.common.tcp.heartbeat.AbstractHeartBeat;
import com.lorsalio.megaengine.util.classloader.ClassUtil;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.framework.connection.Connection;
import com.mobicware.framework.container.ContainerBase;

import java.nio.charset.Charset;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * lsnr_mng TCP 리스너의 핸들러. 디코딩된 전문을 servicepath 의 서비스로 넘기고 응답(responsedata)을 회신한다.
 * heartbeatclass 가 있으면 요청 heartbeat 에 응답하고, idle 시 세션을 닫는 대신 poll 전문을 보낸다.
 */
public class TcpServiceIoHandler extends TcpIoHandler {

	public static final String IO_SESSION = "IoSession";
	public static final String MESSAGE = "message";
	/**
	 * Session attribute key prefixed with the class name. sessionIdle sets it, and the next
	 * message that is not a request heartbeat clears it.
	 */
	static final String POLL_SENT = TcpServiceIoHandler.class.getName() + ".pollSent";

	private final AbstractHeartBeat heartBeat;
	private final String servicePath;
	private final Charset charset;
	private final boolean userEncodec;

	@SuppressWarnings("unchecked")
	public TcpServiceIoHandler(Map propertyMap) throws Exception {
		String heartBeatClass = (String) propertyMap.get(HEARTBEAT_CLASSNAME);
		if (StringUtil.isNotEmpty(heartBeatClass)) {
			// Built before setLogger and setProperties are called, so the heartbeat constructor
			// sees only orgCd.
			heartBeat = newHeartBeat(heartBeatClass.trim(), propertyMap.get(ORG_CD));
			heartBeat.setLogger(getLogger());
			heartBeat.setProperties(propertyMap);
		} else {
			heartBeat = null;
		}
		String path = (String) propertyMap.get(SERVICE_PATH);
		String container = (String) propertyMap.get(CONTAINER_PATH);
		// The container prefix is applied only when both values are present; a missing path leaves
		// servicePath null.
		servicePath = path == null || container == null ? path : container + path;
		// Falls back to UTF-8 when no charset is configured; a name Charset.forName does not know
		// makes construction throw.
		charset = Charset.forName(propertyMap.get(CHARSET) == null ? "UTF-8" : (String) propertyMap.get(CHARSET));
		// 코덱 팩토리가 userencodec=true 를 남겼으면 서비스의 응답 그대로 인코더가 프레임을 만들고, 아니면 응답 바이트를 그대로 쓴다.
		userEncodec = Boolean.parseBoolean((String) propertyMap.get(USER_ENCODEC));
		// 0 is the default handed to NumberUtil.toInt for both timeouts.
		setIdleTimeout(NumberUtil.toInt((String) propertyMap.get(MAX_IDLE_TIME), 0));
		setWriteTimeout(NumberUtil.toInt((String) propertyMap.get(WRITE_TIMEOUT), 0));
	}

	/** orgCd 를 받는 heartbeat 클래스(BancaBatchHeartBeatImpl)에는 행의 orgcd 를 넘긴다. */
	private static AbstractHeartBeat newHeartBeat(String className, Object orgCd) throws Exception {
		try {
			// Tries a constructor taking one String first. Only NoSuchMethodException leads to the
			// no-arg constructor; any other failure propagates.
			return (AbstractHeartBeat) ClassUtil.newInstance(className, new Class[] { String.class }, new Object[] { orgCd });
		} catch (NoSuchMethodException noOrgCd) {
			return (AbstractHeartBeat) ClassUtil.newInstance(className);
		}
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		doProcess(session, message);
	}

	@Override
	public void doProcess(IoSession session, Object message) throws Exception {
		byte[] request = toBytes(message);
		if (heartBeat != null) {
			// A request heartbeat from the peer is answered directly and never reaches the
			// service.
			if (heartBeat.isRequestHeartBeat(request)) {
				reply(session, heartBeat.makeResMessage(request));
				return;
			}
			// 대부분의 heartbeat 는 무엇에나 응답이라 답하므로 poll 길이의 프레임만 응답으로 본다.
			if (session.removeAttribute(POLL_SENT) != null && request.length == heartBeat.getHeartBeatLength() && heartBeat.isResponsetHeartBeat(request)) {
				return;
			}
		}
		Connection connection = new Connection();
		connection.setServicePath(servicePath);
		connection.setAttribute(ConnectionKey.remote, String.valueOf(session.getRemoteAddress()));
		connection.setAttribute(IO_SESSION, session);
		// For an IoBuffer, toBytes has already consumed its remaining bytes, so the service gets
		// the copy; other types go in as decoded.
		connection.setAttribute(MESSAGE, message instanceof IoBuffer ? request : message);
		ContainerBase.getInstance().service(connection);
		// Read only after service returns; a null RESPONSE_DATA means nothing is sent.
		Object response = connection.getAttribute(RESPONSE_DATA);
		if (response != null) {
			reply(session, response);
		}
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		// Without a heartbeat, the parent's idle handling applies unchanged.
		if (heartBeat == null) {
			super.sessionIdle(session, status);
			return;
		}
		// Set before the poll is written, so the peer's answer cannot arrive ahead of the flag.
		session.setAttribute(POLL_SENT, Boolean.TRUE);
		// A null body leaves the header alone. subarray then cuts the result to the heartbeat
		// length: a 10-byte header plus a 20-byte body with length 20 sends the first 20 bytes.
		String body = heartBeat.makeHeartBeatBodyMessage();
		// 헤더에 이미 키가 들어 있는 heartbeat(BancaBatch)도 있어 poll 은 heartbeat 길이까지만 보낸다.
		reply(session, ArrayUtils.subarray(ArrayUtils.addAll(heartBeat.makeHeartBeatHeaderMessage(), body == null ? null : body.getBytes(charset)),
				0, heartBeat.getHeartBeatLength()));
	}

	private void reply(IoSession session, Object message) {
		// With userencodec the object goes to the codec unchanged; otherwise it is flattened to
		// bytes and wrapped as an IoBuffer.
		session.write(userEncodec ? message : IoBuffer.wrap(toBytes(message)));
	}

	private byte[] toBytes(Object message) {
		if (message instanceof byte[]) {
			return (byte[]) message;
		}
		// A KSD3DataInfo message contributes its data bytes.
		if (message instanceof KSD3DataInfo) {
			return ((KSD3DataInfo) message).getData();
		}
		if (message instanceof IoBuffer) {
			IoBuffer buffer = (IoBuffer) message;
			byte[] bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
			return bytes;
		}
		// Any other object, null included as the text null, is written as its string form in the
		// handler's charset.
		return String.valueOf(message).getBytes(charset);
	}
}
