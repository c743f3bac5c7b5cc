/*
 * TCP client helpers that test whether an address accepts connections, parse "host:port" strings
 * (with or without a scheme) into socket addresses, and send request bytes over a new connection,
 * optionally reading a reply. Each network method opens its own Socket, connects, works, and
 * closes streams and socket in a finally block, so no connection is shared between calls. Connect
 * and read timeouts that are not positive fall back to the two static defaults. The length-framed
 * sendAndReceive reads a fixed header whose decimal length field says how many more bytes to read,
 * and getSeparateDataLength prepends that kind of length field when building a request.
 */
package com.lorsalio.megaengine.util.net;

import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.io.IOUtils;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

public class TcpUtil {

	private static final Logger logger = LoggerFactory.getLogger(TcpUtil.class);

	/**
	 * Connect timeout in milliseconds, used when a caller passes a timeout that is not positive
	 * (negative only, in isConnectable(String, int, int)).
	 */
	private static int defaultConnectTimeOutMills = 3000;
	/**
	 * A socket read timeout of 0 means reads block with no limit.
	 */
	private static int defaultReceiveTimeOutMills = 0;

	/**
	 * Scheme match ignores case. Group 1 is the scheme, group 2 the host and group 3 the port.
	 * Because the host is lazy but must be followed by ":digits" at the end, the host runs up to
	 * the last colon that precedes the port.
	 */
	private static final Pattern PROTOCOL_PATTERN = Pattern
			.compile("^(?i)(http|https|tcp|ftp|sftp):\\/\\/\\s*(.*?):(\\d+)\\s*$");
	/**
	 * Group 1 is the host and group 2 the port; surrounding whitespace is dropped.
	 */
	private static final Pattern NOPROTOCOL_PATTERN = Pattern.compile("^\\s*(.*?):(\\d+)\\s*$");

	/**
	 * Chunk size for the framed read loop, and the buffer size used when recvBufferSize is below
	 * 1.
	 */
	public static final int DEFAULT_RECV_BUFFER_SIZE = 4096;

	/**
	 * 네트워크 접속 확인 (socket)
	 */
	public static boolean isConnectable(String host, int port, int timeout) {
		boolean alive = false;
		Socket socket = null;
		try {
			// An empty host probes the local host's own address.
			if (StringUtil.isEmpty(host))
				host = InetAddress.getLocalHost().getHostAddress();
			// Only a negative timeout is replaced; 0 is passed to connect, which then waits with
			// no limit.
			if (timeout < 0)
				timeout = defaultConnectTimeOutMills;

			InetAddress addr = InetAddress.getByName(host);
			socket = new Socket();
			socket.connect(new InetSocketAddress(addr, port), timeout);
			// Reached only after a successful connect; the socket is closed at once in finally, so
			// this is just a probe.
			alive = true;
		} catch (SocketTimeoutException ste) {
			logger.warning("\n\t" + ste.getMessage() + "\n\t");
			alive = false;
		} catch (Exception ioe) {
			logger.warning("\n\t" + ioe.getMessage() + "\n\t");
			alive = false;
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (Exception e) {
			}
		}
		return alive;
	}

	/**
	 * Same probe with every failure swallowed. The timeout is not defaulted, and a negative value
	 * makes connect throw, which returns false.
	 */
	public static boolean isConnectableWithNoLog(InetSocketAddress inetSocketAddr, int timeout) {
		boolean alive = false;
		Socket socket = null;
		try {
			socket = new Socket();
			socket.connect(inetSocketAddr, timeout);
			alive = true;
		} catch (SocketTimeoutException ste) {
			// do nothing
			alive = false;
		} catch (Exception ioe) {
			// do nothing
			alive = false;
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (Exception e) {
			}
		}
		return alive;
	}

	public static boolean isConnectable(InetSocketAddress inetSocketAddr, int timeout) {
		boolean alive = false;
		Socket socket = null;
		try {
			socket = new Socket();
			socket.connect(inetSocketAddr, timeout);
			alive = true;
		} catch (SocketTimeoutException ste) {
			logger.warning("\t[" + inetSocketAddr.toString() + "]\t" + ste.getMessage());
			alive = false;
		} catch (Exception ioe) {
			logger.warning("\t[" + inetSocketAddr.toString() + "]\t" + ioe.getMessage());
			alive = false;
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (Exception e) {
			}
		}
		return alive;
	}

	/**
	 * Returns true or throws; it never returns false. The socket is still closed before any
	 * exception leaves.
	 */
	public static boolean isConnectableWithThrow(InetSocketAddress inetSocketAddr, int timeout)
			throws SocketTimeoutException, Exception {
		boolean alive = false;
		Socket socket = null;
		try {
			socket = new Socket();
			socket.connect(inetSocketAddr, timeout);
			alive = true;
		} catch (SocketTimeoutException ste) {
			throw ste;
		} catch (Exception ioe) {
			throw ioe;
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (Exception e) {
			}
		}
		return alive;
	}

	public static InetSocketAddress getInetAddress(String address) {
		int idx = 1;
		Pattern _pattern = NOPROTOCOL_PATTERN;
		if (address.contains("://")) {
			_pattern = PROTOCOL_PATTERN;
			idx++;
		}
		Matcher m = _pattern.matcher(address);
		if (m.matches()) {
			String host = m.group(idx++);
			int port = Integer.parseInt(m.group(idx++));
			return new InetSocketAddress(host, port);
		}
		// A string with no ":port", or with a scheme outside the five listed, gives null rather
		// than an exception.
		return null;
	}

	public static void send(String ip, int port, byte[] req) throws Exception {
		InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, port);
		onlySend(inetSocketAddress, req);
	}

	/**
	 * Writes the request and closes without reading anything back. Connect and write errors
	 * propagate, while close errors are only logged.
	 */
	public static void onlySend(InetSocketAddress inetSocketAddress, byte[] req) throws Exception {
		Socket socket = null;
		OutputStream os = null;
		try {
			socket = new Socket();
			socket.connect(inetSocketAddress, defaultConnectTimeOutMills);
			socket.setKeepAlive(true);
			socket.setSoTimeout(defaultReceiveTimeOutMills);
			os = socket.getOutputStream();
			os.write(req);
		} finally {
			try {
				if (os != null)
					os.close();
				if (socket != null)
					socket.close();
			} catch (Exception e) {
				logger.severe(e.getMessage());
			}
		}
	}

	public static byte[] sendAndReceive(InetSocketAddress inetSocketAddress, byte[] req, int resMsgHdrLen,
			boolean isIncludeDataLength) throws Exception {
		// Uses header offset 0 and the default timeouts.
		return sendAndReceive(inetSocketAddress, req, 0, resMsgHdrLen, isIncludeDataLength, defaultConnectTimeOutMills,
				defaultReceiveTimeOutMills);
	}

	public static byte[] sendAndReceive(InetSocketAddress inetSocketAddress, byte[] req, int resHdroffSet,
			int resMsgHdrLen, boolean isIncludeDataLength) throws Exception {
		return sendAndReceive(inetSocketAddress, req, resHdroffSet, resMsgHdrLen, isIncludeDataLength,
				defaultConnectTimeOutMills, defaultReceiveTimeOutMills);
	}

	public static byte[] sendAndReceive(InetSocketAddress inetSocketAddress, byte[] req, int resHdroffSet,
			int resMsgHdrLen, boolean isIncludeDataLength, int connectTimeout, int rcvTimeout) throws Exception {

		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;

		try {
			socket = new Socket();
			socket.connect(inetSocketAddress, (connectTimeout > 0) ? connectTimeout : defaultConnectTimeOutMills);
			socket.setKeepAlive(true);
			socket.setSoTimeout((rcvTimeout > 0) ? rcvTimeout : defaultReceiveTimeOutMills);

			os = socket.getOutputStream();
			os.write(req);
			os.flush();

			is = socket.getInputStream();

			// The header covers the bytes before the length field plus the field itself.
			// readNBytes keeps reading until the array is full or the stream ends.
			byte[] lenBuf = new byte[resHdroffSet + resMsgHdrLen];
			int readlen = is.readNBytes(lenBuf, 0, lenBuf.length);

			// 0 means the peer closed the stream before sending any header byte.
			if (readlen == 0) {
				throw new Exception("Illegal response : msgLen=" + readlen);
			} else if (readlen < (resHdroffSet + resMsgHdrLen)) {
				// Fewer bytes than the header means the stream ended partway through the header.
				throw new Exception("Too short message : msgLen=" + readlen);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The header stays in the output, so the result is the whole message, header included.
			baos.write(lenBuf);
			// 헤더 offset 이후 resMsgHdrLen 자리의 길이 필드
			int remainlen = Integer.parseInt(new String(lenBuf, resHdroffSet, resMsgHdrLen));

			// DataLength가 값중에 포함되어서 올경우
			int remainSize = remainlen - (isIncludeDataLength ? resHdroffSet + resMsgHdrLen : 0);
			// Example: offset 2, field length 4, field "0010". With isIncludeDataLength true, 10 -
			// 6 leaves 4 bytes to read; with false, 10 are read. A field that is not a number
			// makes parseInt throw.
			if (remainlen < 0 || remainSize < 0) {
				throw new Exception("Illegal response : msgLen=" + remainlen);
			}
			// The buffer is capped at 4096. When remainSize is 0 it has length 0, the loop is
			// skipped and only the header is returned.
			byte[] remainBuf = new byte[Math.min(remainSize, DEFAULT_RECV_BUFFER_SIZE)];
			while (remainSize > 0) {
				// Reads at most the bytes still owed, so nothing past this message is consumed. A
				// result of -1 means the peer closed early.
				readlen = is.read(remainBuf, 0, Math.min(remainSize, remainBuf.length));
				if (readlen < 0) {
					throw new Exception("Too short message : msgLen=" + baos.size());
				}
				baos.write(remainBuf, 0, readlen);
				remainSize -= readlen;
			}
			return baos.toByteArray();
		} finally {
			try {
				IOUtils.close(is);
				IOUtils.close(os);
				if (socket != null)
					socket.close();
			} catch (Exception e) {
				logger.severe(e.getMessage());
			}
		}
	}

	/**
	 * Reads the reply with a single read call into a buffer of recvBufferSize bytes, with no
	 * length framing. The result holds only what that one read returned.
	 */
	public static byte[] sendAndReceive(InetSocketAddress inetSocketAddress, byte[] req, int connectTimeout,
			int rcvTimeout, int recvBufferSize) throws Exception {

		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;

		try {
			socket = new Socket();
			socket.connect(inetSocketAddress, (connectTimeout > 0) ? connectTimeout : defaultConnectTimeOutMills);
			socket.setKeepAlive(true);
			socket.setSoTimeout((rcvTimeout > 0) ? rcvTimeout : defaultReceiveTimeOutMills);

			os = socket.getOutputStream();
			os.write(req);
			os.flush();

			if (recvBufferSize < 1) {
				recvBufferSize = DEFAULT_RECV_BUFFER_SIZE;
			}

			is = socket.getInputStream();
			byte[] rsBuf = new byte[recvBufferSize];
			int readlen = is.read(rsBuf);

			// -1 means the stream ended before any byte arrived.
			if (readlen < 0) {
				throw new Exception("Illegal response : msgLen=" + readlen);
			}

			// The whole buffer, including its unfilled zero-valued tail, is passed to trimNULL;
			// readlen is not used beyond the check above.
			rsBuf = ByteUtils.trimNULL(rsBuf);

			return rsBuf;
		} finally {
			try {
				IOUtils.close(is);
				IOUtils.close(os);
				if (socket != null)
					socket.close();
			} catch (Exception e) {
				logger.severe(e.getMessage());
			}
		}
	}

	public static byte[] getSeparateDataLength(byte[] msgBytes, int dataLength, boolean isIncludeDataLength,
			int dataLenLength) {

		// Example: dataLength 40, isIncludeDataLength true, dataLenLength 4 gives 44, which is
		// then padded to 4 characters by fillZero. A number wider than dataLenLength keeps only
		// its leading digits, so 12345 with width 4 becomes "1234".
		dataLength = dataLength + (isIncludeDataLength ? dataLenLength : 0);
		String dataLengthStr = Integer.toString(dataLength);
		dataLengthStr = (dataLengthStr.length() > dataLenLength) ? dataLengthStr.substring(0, dataLenLength)
				: dataLengthStr;
		msgBytes = ArrayUtils.addAll(StringUtil.fillZero(dataLengthStr, dataLenLength).getBytes(), msgBytes);
		return msgBytes;
	}

	public static void main(String[] args) {
		InetSocketAddress inetsocket = getInetAddress("tcp://127.0.0.1:50041");
		// getCanonicalHostName may do a reverse name lookup.
		System.out.println("host:" + inetsocket.getAddress().getCanonicalHostName());
		System.out.println("port:" + inetsocket.getPort());
		String s = "042844020170609EAI01INS011650159990001001192.168.0.77                           PITTEAIEAI01INS010101QAN2017060916501599                    V3SFA00001                     10000001uitest01SLM2016P                           e95b62cb-d56b-4a23-8b69-4c572d7fa241                                                                                                                                                                          ";
		byte[] req = s.getBytes();
		try {
			// Uses the unframed variant with a 3000 ms connect timeout and a 10000 ms read
			// timeout.
			byte[] res = sendAndReceive(inetsocket, req, 3000, 10000, DEFAULT_RECV_BUFFER_SIZE);
			System.out.println("RES [" + new String(res) + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
