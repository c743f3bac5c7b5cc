/*
 * Drives TcpUtil.sendAndReceive against a loopback server that sends its length-prefixed reply in
 * two writes, and checks NetUtil.getIPAddress on a URL without a port.
 */
package com.lorsalio.megaengine.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class TcpUtilTest {

	@Test
	void sendAndReceiveReadsTheHeaderAtOffsetZeroSplitOverTwoWrites() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The server reads the 7-byte request "0003abc" in one read into 8 bytes. With Nagle
			// off it sends "00", waits 200 ms and then sends "05hello", so the 4-byte header
			// "0005" arrives split across two writes.
			CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
				try (Socket s = server.accept()) {
					byte[] buf = new byte[8];
					int n = s.getInputStream().read(buf);
					s.setTcpNoDelay(true);
					s.getOutputStream().write("00".getBytes());
					s.getOutputStream().flush();
					Thread.sleep(200);
					s.getOutputStream().write("05hello".getBytes());
					s.getOutputStream().flush();
					return new String(buf, 0, n);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// With a header length of 4, the test expects the whole reply back: the header digits
			// "0005" followed by the 5 body bytes they announce.
			byte[] res = TcpUtil.sendAndReceive(new InetSocketAddress(server.getInetAddress(), server.getLocalPort()), "0003abc".getBytes(), 4, false);
			assertEquals("0005hello", new String(res));
			assertEquals("0003abc", request.get());
		}
	}

	@Test
	void getIPAddressDropsThePathOfAUrlWithoutPort() {
		assertEquals("127.0.0.1", NetUtil.getIPAddress("http://127.0.0.1/abc.xml"));
	}
}
