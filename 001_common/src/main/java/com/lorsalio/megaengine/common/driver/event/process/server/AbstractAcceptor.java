/*
 * Sets up a UDP acceptor for subclasses, which call initAcceptor from start(). The filter chain
 * gets the codec first and then an ordered thread-pool executor, so decoding runs on the I/O
 * thread and the logging handler runs on pool threads. The session config is applied before bind
 * so bound sessions use it. Pool sizes, keep-alive, idle time and buffer size come from
 * properties, each with a default.
 */
package com.lorsalio.megaengine.common.driver.event.process.server;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.common.driver.event.process.ProcessEventHandler;
import com.lorsalio.megaengine.util.classloader.ClassUtil;
import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.number.NumberUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;
import org.apache.mina.transport.socket.DatagramSessionConfig;
import org.apache.mina.transport.socket.nio.NioDatagramAcceptor;

@SuppressWarnings("rawtypes")
public abstract class AbstractAcceptor extends AbstractDriver implements TcpConstant {

	NioDatagramAcceptor udpAcceptor = null;
	OrderedThreadPoolExecutor executor;

	protected void initAcceptor() throws Exception, IOException {
		// The port property is required; a missing or non-numeric value makes parseInt throw
		// NumberFormatException.
		int listenPort = Integer.parseInt((String) getProperty("port"));
		// The defaults are 30 core and 50 maximum threads, a 300 s keep-alive, 600 s idle time and
		// a 2048-byte read buffer.
		int corePoolSize = NumberUtil.toInt((String) getProperty("corePoolSize"), 30);
		int maxPoolSize = NumberUtil.toInt((String) getProperty("maxPoolSize"), 50);
		long keepAliveTimeSeconds = NumberUtil.toLong((String) getProperty("keepAliveTimeSeconds"), 300L);
		int maxIdleTime = NumberUtil.toInt((String) getProperty("maxIdleTime"), 600);
		int readBufferSize = NumberUtil.toInt((String) getProperty("readBufferSize"), 2048);

		udpAcceptor = new NioDatagramAcceptor();

		// Order matters: the "codec" filter is added ahead of "threadPool", so messages are
		// decoded before being handed to the pool.
		initCodecFactory();
		initExecutor(corePoolSize, maxPoolSize, keepAliveTimeSeconds);
		
		udpAcceptor.setHandler(new ProcessEventHandler());

		initConfig(maxIdleTime, readBufferSize);
		udpAcceptor.bind(new InetSocketAddress(listenPort));
	}

	protected void initConfig(int maxIdleTime, int readBufferSize) {
		DatagramSessionConfig dcfg = udpAcceptor.getSessionConfig();
		dcfg.setReuseAddress(true);
		dcfg.setMinReadBufferSize(readBufferSize);
		dcfg.setBothIdleTime(maxIdleTime);
	}

	protected void initExecutor(int corePoolSize, int maxPoolSize, long keepAliveTimeSeconds) {
		// OrderedThreadPoolExecutor keeps events of one session in order while different sessions
		// run in parallel.
		executor = new OrderedThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTimeSeconds, TimeUnit.SECONDS);
		udpAcceptor.getFilterChain().addLast("threadPool", new ExecutorFilter(executor));
	}

	@SuppressWarnings("unchecked")
	protected void initCodecFactory() throws Exception {
		String codecFactoryClassName = (getProperty("codecfactoryclassname") == null) ? "com.lorsalio.megaengine.common.tcp.codec.TcpProtocolCodecFactory"
				: (String) getProperty("codecfactoryclassname");
		ProtocolCodecFactory protocolCodecFactory = (ProtocolCodecFactory) ClassUtil.newInstance(codecFactoryClassName, new Class[] { Map.class, Logger.class },
				new Object[] { getPropertyMap(), getLogger() });
		udpAcceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(protocolCodecFactory));
	}
}
