/*
 * Binds a MINA NioSocketAcceptor to the configured address and installs the codec filter and a
 * TcpServiceIoHandler built from the shared properties map. start and stop are synchronized and
 * keyed on the acceptor field. Repeated starts therefore bind once, and stop on a stopped listener
 * does nothing.
 */
package com.lorsalio.megaengine.framework.listener;

import com.lorsalio.megaengine.common.tcp.codec.ProtocolCodecFactoryUtil;
import com.lorsalio.megaengine.common.tcp.handler.TcpServiceIoHandler;
import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.net.TcpUtil;
import com.mobicware.framework.listener.Listener;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * lsnr_mng 의 TCP 리스너(class 에 지정). port(localaddress) 또는 address 에서 접속을 받고, codecfactoryclassname /
 * codecclassname 의 코덱으로 전문을 나누어 TcpServiceIoHandler 에 넘긴다.
 */
public class TcpListener implements Listener, TcpConstant {

	protected Logger logger = LoggerFactory.getLogger(TcpListener.class);
	/**
	 * A ConcurrentHashMap, so setProperty with a null value throws NullPointerException, whereas
	 * FtpServer removes the key instead.
	 */
	protected final Map<String, Object> properties = new ConcurrentHashMap<String, Object>();
	private NioSocketAcceptor acceptor;

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public synchronized void start() throws Exception {
		// Already listening: a second start returns without binding again.
		if (acceptor != null) {
			return;
		}
		NioSocketAcceptor nioAcceptor = new NioSocketAcceptor();
		// SO_REUSEADDR lets the port be bound again right after a previous stop, while old
		// connections may still be in TIME_WAIT.
		nioAcceptor.setReuseAddress(true);
		try {
			ProtocolCodecFactoryUtil.createCodecFactory(nioAcceptor.getFilterChain(), properties, logger);
			nioAcceptor.setHandler(new TcpServiceIoHandler(properties));
			nioAcceptor.bind(bindAddress());
		} catch (Exception e) {
			// A failed codec setup or bind disposes the new acceptor and leaves the field null, so
			// start can be retried.
			nioAcceptor.dispose();
			throw e;
		}
		// Assigned only after a successful bind, so stop never unbinds an acceptor that was never
		// bound.
		acceptor = nioAcceptor;
		Log.info(logger, "TcpListener [" + properties.get(LSNR_NAME) + "] listen " + acceptor.getLocalAddress());
	}

	public synchronized void stop() {
		if (acceptor != null) {
			acceptor.unbind();
			acceptor.dispose(true);
			acceptor = null;
		}
	}

	private InetSocketAddress bindAddress() {
		String port = (String) properties.get(PORT);
		if (port != null) {
			String host = (String) properties.get(LOCAL_ADDRESS);
			return host == null ? new InetSocketAddress(Integer.parseInt(port.trim())) : new InetSocketAddress(host.trim(), Integer.parseInt(port.trim()));
		}
		// Without a port, the whole address string is handed to TcpUtil for parsing.
		return TcpUtil.getInetAddress((String) properties.get(ADDRESS));
	}
}
