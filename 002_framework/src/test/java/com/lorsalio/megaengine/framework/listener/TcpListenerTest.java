package com.lorsalio.megaengine.framework.listener;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsalio.megaengine.common.tcp.codec.ksd.KSD3DataInfo;
import com.lorsalio.megaengine.common.tcp.handler.TcpServiceIoHandler;
import com.lorsalio.megaengine.framework.initialize.ActiveStandbyListenerBase;
import com.lorsalio.megaengine.framework.initialize.ActiveStandbyListenerBuilder;
import com.lorsalio.megaengine.framework.initialize.DynamicListenerBase;
import com.lorsalio.megaengine.framework.initialize.DynamicListenerBuilder;
import com.lorsalio.megaengine.util.classloader.ClassUtil;
import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.net.TcpUtil;
import com.mobicware.framework.connection.Connection;
import com.mobicware.framework.container.AbstractContainer;
import com.mobicware.framework.container.ContainerBase;
import com.mobicware.framework.wrapper.HttpEchoWrapper;
import com.mobicware.framework.wrapper.Wrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * lsnr_mng 행으로 DynamicListenerBuilder 가 만든 TCP 리스너가 127.0.0.1 에서 전문을 받아 서비스(/tcp/echo, 대문자로 바꿔
 * 돌려준다) 또는 엔진 wrapper 대역(/route/echo)에 넘기고 응답을 회신하는지 본다.
 */
class TcpListenerTest {

	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	DynamicListenerBase base = new DynamicListenerBase();

	@BeforeAll
	static void echoService() {
		AbstractContainer container = new AbstractContainer() {
			private static final long serialVersionUID = 1L;
		};
		container.setName("tcp");
		container.setLogger(Logger.getLogger("tcp"));
		container.addWrapper(new Wrapper() {
			public String getPath() {
				return "/echo";
			}

			public void service(Connection connection) {
				connection.setAttribute(TcpConstant.RESPONSE_DATA, text(connection.getAttribute(TcpServiceIoHandler.MESSAGE)).toUpperCase());
			}
		});
		ContainerBase.getInstance().addContainer(container);
		AbstractContainer route = new AbstractContainer() {
			private static final long serialVersionUID = 1L;
		};
		route.setName("route");
		route.addWrapper(new HttpEchoWrapper("/echo"));
		ContainerBase.getInstance().addContainer(route);
	}

	@AfterEach
	void stop() {
		base.stop();
	}

	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, LOOPBACK)) {
			return socket.getLocalPort();
		}
	}

	/** lsnr_mng 의 properties 처럼 쓴 행 (키는 대소문자 섞어서: 빌더가 소문자로 바꾼다). */
	static Properties row(int port, String... keyValues) {
		Properties row = new Properties();
		row.setProperty("class", TcpListener.class.getName());
		row.setProperty("Port", String.valueOf(port));
		row.setProperty("localAddress", "127.0.0.1");
		row.setProperty("servicePath", "/tcp/echo");
		for (int i = 0; i < keyValues.length; i += 2) {
			row.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	int listen(String... keyValues) throws Exception {
		int port = freePort();
		new DynamicListenerBuilder(base, null).addListener("TEST_TCP", row(port, keyValues), "TCP");
		base.start();
		return port;
	}

	/** 보낸 뒤 처음 온 조각부터 200ms 동안 더 오는 바이트까지 모아 돌려준다. */
	static byte[] exchange(int port, byte[]... packets) throws Exception {
		try (Socket socket = new Socket(LOOPBACK, port)) {
			socket.setTcpNoDelay(true);
			for (byte[] packet : packets) {
				socket.getOutputStream().write(packet);
				socket.getOutputStream().flush();
				Thread.sleep(50);
			}
			return readAll(socket, 3000);
		}
	}

	static byte[] readAll(Socket socket, int firstWait) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = socket.getInputStream();
		byte[] buf = new byte[4096];
		socket.setSoTimeout(firstWait);
		try {
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				socket.setSoTimeout(200);
			}
		} catch (SocketTimeoutException end) {
		}
		return out.toByteArray();
	}

	@Test
	void lengthPrefixedFrameIsServedAndAnswered() throws Exception {
		int port = listen();
		assertEquals("0005HELLO", new String(exchange(port, "0005hello".getBytes())));
	}

	@Test
	void splitFrameWaitsForItsRest() throws Exception {
		int port = listen();
		assertEquals("0005HELLO", new String(exchange(port, "000".getBytes(), "5he".getBytes(), "llo".getBytes())));
	}

	@Test
	void twoFramesInOnePacketGetTwoReplies() throws Exception {
		int port = listen();
		assertEquals("0002AB0003XYZ", new String(exchange(port, "0002ab0003xyz".getBytes())));
	}

	@Test
	void dataFrameIsAnsweredByTheEngineWrapper() throws Exception {
		int port = listen("servicePath", "/route/echo");
		assertEquals("/route/echo (wrapper /echo, pre-filtered false): 0008order-01", new String(exchange(port, "0008order-01".getBytes())));
	}

	@Test
	void unknownServicePathClosesTheSession() throws Exception {
		int port = listen("servicePath", "/tcp/none");
		assertArrayEquals(new byte[0], exchange(port, "0005hello".getBytes()));
	}

	@Test
	void heartbeatPollIsAnsweredWithoutTheService() throws Exception {
		int port = listen("heartbeatClass", "com.lorsalio.megaengine.common.tcp.heartbeat.KTNetHeartBeatImpl", "datalenlength", "5");
		byte[] reply = exchange(port, "00020HDRREQPOLL1217100000".getBytes());
		assertEquals("00020HDRRESPOLL1217100000", new String(reply));
	}

	@Test
	void heartbeatAnswerGoesThroughATextEncoderAsItsBytes() throws Exception {
		int port = listen("codecFactoryClassName", CODEC + "DelimiterCodecFactory", "heartbeatClass",
				"com.lorsalio.megaengine.common.tcp.heartbeat.BancaHeartBeatImpl");
		assertEquals("BANKARESPOLL00017\r", new String(exchange(port, "BANKAREQPOLL00017\r".getBytes())));
	}

	@Test
	void heartbeatClassTakesTheOrgCdOfTheRow() throws Exception {
		int port = listen("heartbeatclass", "com.lorsalio.megaengine.common.tcp.heartbeat.BancaBatchHeartBeatImpl", "orgcd", "KB",
				"maxidletime", "1");
		try (Socket socket = new Socket(LOOPBACK, port)) {
			String poll = new String(readAll(socket, 3000));
			assertTrue(poll.startsWith("         FTP0000000190"), poll);
			assertEquals("KB", poll.substring(28, 30));
			assertEquals(190, poll.length());
		}
	}

	@Test
	void ksd3BatchListenerAnswersTheKsd3Poll() throws Exception {
		int port = listen("codecFactoryClassName", CODEC + "ksd.KSD3InBoundCodecFactory", "heartbeatclass",
				"com.lorsalio.megaengine.common.tcp.heartbeat.KSD3HeartBeatImpl");
		String zeros = "0".repeat(49);
		assertEquals("ACKR" + zeros, new String(exchange(port, ("ACKS" + zeros).getBytes())));
	}

	@Test
	void idleSessionIsPolledWithTheHeartbeat() throws Exception {
		int port = listen("heartbeatclass", "com.lorsalio.megaengine.common.tcp.heartbeat.KTNetHeartBeatImpl", "datalenlength", "5",
				"maxidletime", "1");
		try (Socket socket = new Socket(LOOPBACK, port)) {
			String poll = new String(readAll(socket, 3000));
			assertTrue(poll.startsWith("00020HDRREQPOLL"), poll);
			assertEquals(25, poll.length());
			// a data frame after the poll is served, not taken as the poll's answer
			socket.getOutputStream().write("00005hello".getBytes());
			assertEquals("00005HELLO", new String(readAll(socket, 3000)));
		}
	}

	@Test
	void standbyGroupTakesOverWhenTheActiveAddressStops() throws Exception {
		int port = freePort();
		ServerSocket active = new ServerSocket(0, 50, LOOPBACK);
		ActiveStandbyListenerBase group = new ActiveStandbyListenerBase();
		String in = "name=Biz_InBoundListener\nclass=" + TcpListener.class.getName() + "\nport=" + port
				+ "\nlocaladdress=127.0.0.1\nservicepath=/tcp/echo\nactiveServiceChkAddr=127.0.0.1:" + active.getLocalPort();
		String out = "name=Out\ntype=tcp\nclass=" + TcpOutBoundConnector.class.getName() + "\naddress=127.0.0.1:" + port
				+ "\ncodecFactoryClassName=nonprotocolcodec";
		new ActiveStandbyListenerBuilder(group, null, Logger.getLogger("test")).addMultiListener("AS1", new String[] { in, out });
		try {
			group.start();
			assertFalse(TcpUtil.isConnectableWithNoLog(new InetSocketAddress(LOOPBACK, port), 500), "standby does not listen");

			active.close();
			long until = System.currentTimeMillis() + 15000;
			while (!TcpUtil.isConnectableWithNoLog(new InetSocketAddress(LOOPBACK, port), 500) && System.currentTimeMillis() < until) {
				Thread.sleep(200);
			}
			assertEquals("0002AB", new String(group.sendAndReceiveMessage("AS1", "0002ab".getBytes(), 3000, 0, null, null)));
		} finally {
			group.stop();
			active.close();
		}
	}

	static final String CODEC = "com.lorsalio.megaengine.common.tcp.codec.";
	static final Charset MS949 = Charset.forName("MS949");

	static String pad(String head, int length) {
		StringBuilder sb = new StringBuilder(head);
		while (sb.length() < length) {
			sb.append('x');
		}
		return sb.toString();
	}

	static Arguments frame(String factory, String message, String... props) {
		return Arguments.of(factory, message, props);
	}

	static Stream<Arguments> codecGroup() {
		return Stream.of(frame("TcpProtocolCodecFactory", "0005hello"),
				frame("TcpNonLenProtocolCodecFactory", "hello"),
				frame("TcpK702ProtocolCodecFactory", pad("k702-header-00001620", 76)),
				frame("TcpL601OnlineProtocolCodecFactory", pad("l601-header-0207", 100)),
				frame("TcpKLIAProtocolCodecFactory", pad("klia-header-000620", 121)),
				frame("TcpCMSBatchProtocolCodecFactory", pad("cms-header--0600", 115)),
				frame("X25TcpProtocolCodecFactory", "\u0005hello"),
				frame("TcpTextLineCodecFactory", "hello\n"),
				frame("HexLengthTcpProtocolCodecFactory", "00hello"),
				frame("WooriGwonWonProtocolCodecFactory", "0000hello"),
				frame("UserDelimiterCodecFactory", "hello", "encoderdelimiter", "0D0A", "decoderdelimiter", "0D0A"),
				frame("DelimiterCodecFactory", "hello"),
				frame("DelimiterEnCodecFactory", "hello"));
	}

	static Stream<Arguments> subGroups() {
		return Stream.of(frame("kis.KisVanCodecFactory", "0200 hello"),
				frame("firstdata.FirstDataInboundCodecFactory", "hello"),
				frame("klia.TcpFixedHeaderProtocolCodecFactory", "0000hdr123hello", "commonheaderlength", "10", "datalenoffset", "0"),
				frame("klia.TcpKLIAStxEtxProtocolCodecFactory", "0000hdr123hello", "commonheaderlength", "10", "datalenoffset", "0"),
				frame("ssg.SSGMonCodecFactory", "0000body-abcd"),
				frame("ssg.SSGCardCodecFactory", pad("0000card0001", 1400)),
				frame("ksd.KSD3OutBoundCodecFactory", "ksd3-frame", "commonheaderlength", "10"),
				frame("ksd.KSD3InBoundCodecFactory", "ACKS-frame", "commonheaderlength", "10"),
				frame("ksd.KSD3StockInBoundCodecFactory", "ACKS-frame", "commonheaderlength", "10"));
	}

	@ParameterizedTest
	@MethodSource("codecGroup")
	void codecFramesItsFormat(String factory, String message, String[] props) throws Exception {
		framed(factory, message, props);
	}

	@ParameterizedTest
	@MethodSource("subGroups")
	void codecOfASubGroupFramesItsFormat(String factory, String message, String[] props) throws Exception {
		framed(factory, message, props);
	}

	/**
	 * 리스너와 같은 팩토리를 클라이언트에서 만든다: 인코더가 있으면(userencodec) 요청을 인코더로 짜고 응답을 디코더로 읽으며, 없으면 요청은
	 * 그대로 보내고 응답은 인코딩 없이 온다. 어느 쪽이든 응답은 리스너가 디코딩한 요청을 서비스가 대문자로 바꾼 것이다.
	 */
	void framed(String factory, String message, String[] props) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		String[] row = new String[props.length + 2];
		row[0] = "codecFactoryClassName";
		row[1] = CODEC + factory;
		for (int i = 0; i < props.length; i += 2) {
			map.put(props[i], props[i + 1]);
			row[i + 2] = props[i];
			row[i + 3] = props[i + 1];
		}
		int port = listen(row);
		ProtocolCodecFactory codec = (ProtocolCodecFactory) ClassUtil.newInstance(CODEC + factory, new Class[] { Map.class, Logger.class },
				new Object[] { map, Logger.getLogger("client") });
		boolean twins = "true".equals(map.get("userencodec"));
		byte[] frame = twins ? encode(codec, message) : message.getBytes(MS949);
		String request = decode(codec, frame);
		byte[] reply = exchange(port, frame);
		assertEquals(request.toUpperCase().trim(), (twins ? decode(codec, reply) : new String(reply, MS949)).trim(), factory);
	}

	static byte[] encode(ProtocolCodecFactory codec, String message) throws Exception {
		ProtocolCodecSession session = new ProtocolCodecSession();
		codec.getEncoder(session).encode(session, message, session.getEncoderOutput());
		IoBuffer buf = (IoBuffer) session.getEncoderOutputQueue().poll();
		byte[] bytes = new byte[buf.remaining()];
		buf.get(bytes);
		return bytes;
	}

	static String decode(ProtocolCodecFactory codec, byte[] frame) throws Exception {
		ProtocolCodecSession session = new ProtocolCodecSession();
		codec.getDecoder(session).decode(session, IoBuffer.wrap(frame), session.getDecoderOutput());
		return text(session.getDecoderOutputQueue().poll());
	}

	static String text(Object message) {
		if (message instanceof KSD3DataInfo) {
			message = ((KSD3DataInfo) message).getData();
		}
		return message instanceof byte[] ? new String((byte[]) message, MS949) : String.valueOf(message);
	}
}
