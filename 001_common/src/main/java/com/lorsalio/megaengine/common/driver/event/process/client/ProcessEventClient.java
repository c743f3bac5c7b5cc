package com.lorsalio.megaengine.common.driver.event.process.client;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.common.driver.event.process.ProcessEventHandler;
import com.lorsalio.megaengine.util.classloader.ClassUtil;
import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.DatagramSessionConfig;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;

public class ProcessEventClient extends AbstractDriver implements TcpConstant {
	String targetHost;
	int targetPort;
	NioDatagramConnector connector = null;
	/**
	 * Set to true only by stop(), and checked both before a retry task is queued and on every pass
	 * of the retry loop.
	 */
	AtomicBoolean isReConnectThreadStop = new AtomicBoolean(false);
	/**
	 * True while a retry task is queued or running; the loop clears it after a successful connect
	 * so a later failure can queue a new task.
	 */
	AtomicBoolean isReconnectRunning = new AtomicBoolean(false);
	ExecutorService reconnectThreadExecutor = null;
	private long reconnectIntervalTimeMilles;

	InetSocketAddress targetAddress = null;
	/**
	 * Holds the session from the most recent successful connect.
	 */
	private IoSession iosession;

	@Override
	public void start() throws Exception {
		initConnector();
	}

	protected void initConnector() throws Exception {
		String address = (String) getProperty("address");
		if (address != null && address.startsWith("udp://")) {
			int portIndex = address.lastIndexOf(":");
			targetHost = address.substring("udp://".length(), portIndex);
			targetPort = Integer.parseInt(address.substring(portIndex + 1));

			targetAddress = new InetSocketAddress(targetHost, targetPort);

			connector = new NioDatagramConnector();
			initConfig();
			initCodecFactory();

			connector.setHandler(new ProcessEventHandler());

			long connectTimeOutMilles = NumberUtil.toLong((String) getProperty("connecttimeout"), 3000L);
			// Must run before the first connect attempt, since startReconnectThread returns early
			// while the executor is null.
			initReconnectThreadExecutor();
			boolean isConnect = doConnectServer(targetAddress);
			if (!isConnect)
				startReconnectThread();
		} else {
			throw new Exception("Udp Address[" + address + "] Error !!! ");
		}
	}

	private void startReconnectThread() {
		// No retry is queued after stop() or before the executor exists.
		if ((isReConnectThreadStop.get()) || (reconnectThreadExecutor == null))
			return;
		// compareAndSet lets only one caller queue the task; any later caller just logs that a
		// retry is already running.
		if (isReconnectRunning.compareAndSet(false, true)) {
			Log.warn(getLogger(), getClass(), new StringBuilder("[EventPropagate][doSend]  Reconnect Thread starting.. ").toString());
			this.reconnectThreadExecutor.execute(new ReconnectProcessServerThread());
		} else {
			Log.severe(getLogger(), getClass(), "Already Reconnect Thread was running...");
		}
	}

	protected void initReconnectThreadExecutor() {
		this.reconnectIntervalTimeMilles = NumberUtil.toLong((String) getProperty("reconnectIntervalTimeMilles"), 1000L);

		// A single thread runs the retries one after another, and its fixed name makes it easy to
		// find in thread dumps.
		this.reconnectThreadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				return new Thread(runnable, "ProcessClient ReconnectThread");
			}
		});
	}

	@SuppressWarnings("unchecked")
	protected void initCodecFactory() throws Exception {
		// Without a configured class, the TCP codec factory class is used.
		String codecFactoryClassName = (getProperty("codecfactoryclassname") == null) ? "com.lorsalio.megaengine.common.tcp.codec.TcpProtocolCodecFactory" : (String) getProperty("codecfactoryclassname");

		// The factory is built with the property map and the driver's logger as arguments of types
		// Map and Logger.
		@SuppressWarnings("rawtypes")
		ProtocolCodecFactory protocolCodecFactory = (ProtocolCodecFactory) ClassUtil.newInstance(codecFactoryClassName, new Class[] { Map.class, Logger.class }, new Object[] { getPropertyMap(), getLogger() });

		// After decoding, the handler receives the codec's output, which ProcessEventHandler casts
		// to byte[].
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(protocolCodecFactory));
	}

	protected void initConfig() {
		// The defaults are 5 s of idle time, a 10 s write timeout and a 4096-byte minimum read
		// buffer.
		int maxIdleTime = NumberUtil.toInt((String) getProperty("maxidletime"), 5);
		int writeTimeout = NumberUtil.toInt((String) getProperty("writetimeout"), 10);
		int readBufferSize = NumberUtil.toInt((String) getProperty("readbuffersize"), 4096);

		DatagramSessionConfig dcfg = connector.getSessionConfig();
		dcfg.setReuseAddress(true);
		dcfg.setMinReadBufferSize(readBufferSize); // 4k
		dcfg.setBothIdleTime(maxIdleTime);
		dcfg.setWriteTimeout(writeTimeout);
	}

	protected boolean doConnectServer(InetSocketAddress targetAddress) {
		try {
			ConnectFuture connetFuture = connector.connect(targetAddress);

			// Blocks the calling thread, either the start() caller or the retry thread, until the
			// attempt completes.
			connetFuture.awaitUninterruptibly();

			if ((connetFuture != null) && (connetFuture.isConnected())) {
				this.iosession = connetFuture.getSession();

				Log.info(getLogger(), "EventPropagate", new StringBuilder("[doConnect] [").append(targetAddress.toString()).append("] Success ").toString());
				return true;
			}
			// The failure cause is rethrown so the catch below logs it; every failure path ends by
			// returning false.
			if (connetFuture.getException() != null)
				throw new Exception(connetFuture.getException());
		} catch (Exception e) {
			Log.severe(getLogger(), "EventPropagate", new StringBuilder("===============================================\n[doConnect] [").append(targetAddress.toString()).append("] ").append(e.getMessage()).append("\n======================================================").toString());
		}

		return false;
	}

	@Override
	public void stop() throws Exception {
		// Set first so that a running retry loop sees it at its next check; shutdownNow then
		// interrupts any sleep in progress, and the loop rechecks the flag and exits.
		this.isReConnectThreadStop.set(true);
		connector.dispose(true);
		connector = null;
		if (reconnectThreadExecutor != null) {
			reconnectThreadExecutor.shutdownNow();
			reconnectThreadExecutor = null;
		}
	}

	/**
	 * Retries every reconnectIntervalTimeMilles (1000 ms by default) until a connect succeeds or
	 * the stop flag is set.
	 */
	class ReconnectProcessServerThread implements Runnable {
		public void run() {
			while (!ProcessEventClient.this.isReConnectThreadStop.get()) {
				if (ProcessEventClient.this.doConnectServer(ProcessEventClient.this.targetAddress)) {
					ProcessEventClient.this.isReconnectRunning.set(false);
					break;
				}

				try {
					Thread.sleep(reconnectIntervalTimeMilles);
				} catch (InterruptedException e) {
					Log.severe(getLogger(), getClass(), StringUtil.getStringStackTrace(e.getStackTrace()));
				}
			}
		}
	}
}
