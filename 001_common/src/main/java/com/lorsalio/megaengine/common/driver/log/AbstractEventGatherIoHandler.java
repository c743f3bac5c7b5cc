/*
 * Runs the server side of a MINA TCP event-gathering connection and leaves the work on each data
 * frame to a subclass. The constructor reads its settings from a property map, filling in
 * defaults. When a session is created, remote hosts on the ignore list are dropped and timeouts
 * and socket options are applied. Each received frame either matches the fixed heartbeat layout
 * and is echoed back at once, or goes to doProcess. Any throwable raised while a frame is handled
 * is logged and the session is closed.
 */
package com.lorsalio.megaengine.common.driver.log;

import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.ehcache.Cache;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;

/**
 * The settings are fixed when the object is built, and every session this handler serves shares
 * them.
 */
public abstract class AbstractEventGatherIoHandler extends IoHandlerAdapter implements TcpConstant {
	protected String charset;
	/**
	 * dataLenOffset and dataLenLength default to 0 and 6. This class only copies them onto the
	 * session as attributes, and only in InOut mode.
	 */
	protected int dataLenOffset;
	protected int dataLenLength;
	protected boolean isIncludeDataLength = true;
	/**
	 * The value is compared case-insensitively with "InOut". Any other value, including the
	 * default, skips the session attributes.
	 */
	protected String messageExchangeType = "inonly"; //InOut  
	protected int idleTimeout;
	protected int writeTimeout;
	/**
	 * The constructor leaves this at 0. sessionCreated applies it only when it is above zero.
	 */
	protected int readerIdleTimeout;
	protected Logger logger = null;
	protected boolean isCompress = true;
	
	/**
	 * Holds host strings taken from a semicolon-separated property. validateRemote compares them
	 * for an exact match with the remote host text.
	 */
	protected ArrayList<String> neglectIpArray = null;
	/**
	 * These 9 bytes are compared with bytes 6 to 14 of an incoming frame.
	 */
	static final byte[] HEARTBEAT = "HeartBeat".getBytes();
	Cache persistencyQueue = null;
	protected int uuidLength = 36;

	public AbstractEventGatherIoHandler(Map<String, Object> propertyMap,Logger logger,Cache persistencyQueue) {
		this.logger = logger;
		charset = (propertyMap.get("charset") == null) ? "UTF-8" : (String) propertyMap.get("charset");
		this.uuidLength = NumberUtil.toInt((String) propertyMap.get("uuidlength"), 36);
		
		// A missing property gives an empty list. "hostA;hostB" gives two entries.
		String neglectIpList = (propertyMap.get("neglectiplist") == null)  ? "" : (String) propertyMap.get("neglectiplist");
		neglectIpArray = new ArrayList<String>();
		
		StringTokenizer st = new StringTokenizer(neglectIpList, ";");
		String neglectip = null;
		while(st.hasMoreElements()) {
			neglectip = (String)st.nextElement();
			if (StringUtils.isEmpty(neglectip)) continue;
			neglectIpArray.add(neglectip);
		}
		// A charset shorter than 4 characters after trimming, such as "" or "abc", falls back to
		// UTF-8.
		if (charset != null && charset.trim().length() < 4) charset = "UTF-8";
		
		messageExchangeType = (propertyMap.get("messageexchangetype") == null) ? "inonly" : (String) propertyMap.get("messageexchangetype");

		// The defaults are 300 and 15. MINA's session config reads these values as seconds.
		idleTimeout = NumberUtil.toInt((String) propertyMap.get("maxidletime"), 300);
		writeTimeout = NumberUtil.toInt((String) propertyMap.get("writetimeout"), 15);
		dataLenOffset = NumberUtil.toInt((String) propertyMap.get("datalenoffset"), 0);
		dataLenLength = NumberUtil.toInt((String) propertyMap.get("datalenlength"), 6);
		// A missing key means true. Any value present other than a case-insensitive "true" means
		// false.
		isIncludeDataLength = (propertyMap.get("isincludedatalength") == null) ? true : Boolean.parseBoolean((String) propertyMap.get("isincludedatalength"));
		isCompress = (propertyMap.get("iscompress") == null) ? true : Boolean.parseBoolean((String) propertyMap.get("iscompress"));
		
		this.persistencyQueue = persistencyQueue;
	}


	/**
	 * The codec filter is expected to deliver each frame as a byte array.
	 */
	public void messageReceived(final IoSession session, final Object message) throws Exception {
		long startTime = 0;
		try {
			if (Log.isFinerEnabled(logger)) {
				startTime = System.currentTimeMillis();
				Log.finer(logger, this.getClass().getName(), session.toString() + " [RemoteEventGather] ReqMsg ["
						+ new String((byte[]) message, charset) + "]");
			}

			// Puts the framing settings on the session so that code holding only the session can
			// read them.
			if (messageExchangeType.equalsIgnoreCase("InOut")) {
				session.setAttribute("datalenOffset", dataLenOffset);
				session.setAttribute("dataLenLength", dataLenLength);
				session.setAttribute("isIncludeDataLength", isIncludeDataLength);
			}

			//HeartBeat Check
			byte[] rcvMessage = (byte[]) message;
			// A heartbeat is exactly 50 bytes with "HeartBeat" at bytes 6 to 14. ASCII "200" is
			// written over bytes 15 to 17, the same array is echoed back, and doProcess is
			// skipped.
			if (rcvMessage != null && rcvMessage.length == 50 && ArrayUtils.isEquals(ArrayUtils.subarray(rcvMessage, 6, 15), HEARTBEAT)){
				System.arraycopy("200".getBytes(), 0, rcvMessage, 15, 3);
				session.write(IoBuffer.wrap(rcvMessage));
				return;
			}

			doProcess(session, rcvMessage);

		} catch (final Throwable t) {
			Log.severe(logger, this.getClass(), 
					"Receive MonitorMsg[" + new String((byte[]) message, charset) + "]\n" + t.getMessage());
			session.closeNow();
		} finally {
			if (Log.isFinerEnabled(logger)) {
				Log.finer(logger, this.getClass().getName(), session.toString() + 
						" ElapsedTime=" + (System.currentTimeMillis() - startTime)  + ")");
			}
		}
	}

	public void messageSent(final IoSession session, final Object message) throws Exception {
		if (Log.isFinerEnabled(logger)) {
			Log.finer(logger, this.getClass().getName(), session.toString() + " RS Msg ["
					+ new String(((IoBuffer) message).array(), charset) + "]");
		}
	}

	@Override
	public void sessionCreated(final IoSession session) throws Exception {
		// A rejected session is already closed, so the timeouts and socket options are never
		// applied to it.
		if (!validateRemote(session)) return;
		super.sessionCreated(session);

		if (idleTimeout > 0) {
			session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, idleTimeout);
		}
		if (writeTimeout > 0) {
			session.getConfig().setWriteTimeout(writeTimeout);
		}
		if (readerIdleTimeout > 0) {
			session.getConfig().setReaderIdleTime(readerIdleTimeout);
		}
		// The cast works because the acceptor that uses this handler is a socket acceptor.
		SocketSessionConfig config = (SocketSessionConfig)session.getConfig();
		
		config.setTcpNoDelay(true);

		// Keeps the current receive buffer size when it is positive, and otherwise sets 4096.
		config.setReceiveBufferSize(config.getReceiveBufferSize() > 0 ? config
				.getReceiveBufferSize() : 4096);
		
		if (Log.isFinerEnabled(logger)) {
			Log.finer(logger, this.getClass().getName(), new StringBuffer("[RemotePropagateGather] Session is created : ")
					.append(session.toString()).toString());
		}
	}

	protected boolean validateRemote(final IoSession session) {
		if (neglectIpArray.size() >0 && session != null) {
			String remoteAddr = session.getRemoteAddress().toString().substring(1);
			if (remoteAddr.lastIndexOf(':') > 0) remoteAddr = remoteAddr.substring(0, remoteAddr.lastIndexOf(':'));				
			if (neglectIpArray.contains(remoteAddr)) {
				if (logger.isLoggable(Level.FINE)) {
					Log.fine(logger,"NeglectIp Try Connection. [ " + remoteAddr + " ]");
				}
				session.closeNow();
				return false;
			}
		}
		return true;
	}

	@Override
	public void sessionOpened(final IoSession session) throws Exception {
		super.sessionOpened(session);
		if (Log.isFinerEnabled(logger)) {
			Log.finer(logger, this.getClass().getName(), new StringBuffer("[RemotePropagateGather] Session is opened : ")
					.append(session.toString()).toString());
		}
	}

	@Override
	public void sessionClosed(final IoSession session) throws Exception {
		super.sessionClosed(session);
		if (Log.isFinerEnabled(logger)) {
			Log.finer(logger, this.getClass().getName(), new StringBuffer("[RemotePropagateGather] Server Session is closed  : ")
					.append("[").append("]").append(session.toString()).toString()
			);
		}
	}

	@Override
	public void sessionIdle(final IoSession session, final IdleStatus status) throws Exception {
		// Any session still connected is closed, whatever the idle status. The log shows the
		// configured both-idle time even when another status fired.
		super.sessionIdle(session, status);
		if (session != null && session.isConnected()) {
			session.closeNow();
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.finer(new StringBuffer("[RemotePropagateGather] Session is timed out for "). 
				append(status).append(" (").append(session.getConfig().getBothIdleTime() + "")
				.append(")").toString());
		}
	}

	/**
	 * The id becomes uppercase hex, padded with zeros to at least 8 digits, with "0x" in front.
	 * For example, 255 becomes "0x000000FF". Longer ids are kept whole.
	 */
	protected String getIdAsString(final IoSession session) {
		String id = Long.toHexString(session.getId()).toUpperCase();
		while (id.length() < 8) {
			id = '0' + id;
		}
		id = "0x" + id;
		return id;
	}
	
	/**
	 * Gets every frame that is not a heartbeat. Anything it throws reaches messageReceived's
	 * catch, which closes the session.
	 */
	public abstract void doProcess(final IoSession session, final byte[] message );
}
