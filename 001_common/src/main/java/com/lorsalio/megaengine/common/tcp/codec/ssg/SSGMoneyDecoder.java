/*
 * Decodes frames whose first dataLength bytes, read as text in the given charset, hold the total
 * frame length including a trailing ETX byte. doDecode peeks at that header without consuming it
 * and waits until the whole frame is buffered. It then emits every byte except the last and skips
 * the ETX. The constructor replaces both the default charset and the default header width.
 */
package com.lorsalio.megaengine.common.tcp.codec.ssg;

import com.lorsalio.megaengine.common.logger.LoggerHandler;
import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;

import java.nio.charset.Charset;
import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * SSGMoneyEncoder 의 짝. 앞 dataLength 자리 숫자는 ETX 를 포함한 프레임 전체 길이이다.
 * 프레임이 다 오면 ETX 를 뗀 나머지(길이 헤더 포함)를 byte[] 로 넘긴다.
 */
public class SSGMoneyDecoder extends CumulativeProtocolDecoder implements LoggerHandler {

	private Logger logger = null;

	/**
	 * Width of the length header in bytes; the default of 4 is overwritten by the constructor.
	 */
	private int dataLength = 4;

	Charset charset = Charset.forName("MS949");

	public SSGMoneyDecoder(Charset charset, Logger inLogger, int length) {
		setLogger(inLogger);
		this.charset = charset;
		this.dataLength = length;
	}

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		if (in.remaining() < dataLength) {
			return false;
		}
		int start = in.position();
		byte[] len = new byte[dataLength];
		in.get(len);
		// Rewinds so the header stays part of the emitted message.
		in.position(start);
		int length = NumberUtil.toInt(new String(len, charset).trim(), -1);
		// The -1 default passed to NumberUtil.toInt, like any value no larger than the header
		// width, leaves no room for a body and is rejected.
		if (length <= dataLength) {
			throw new ProtocolDecoderException("Invalid message length [" + new String(len, charset) + "]");
		}
		// The length counts from the first header byte, so remaining is compared with it directly.
		if (in.remaining() < length) {
			return false;
		}
		// Example: header '0012' with width 4 gives an 11-byte message (4 header bytes and 7 body
		// bytes), after which the ETX byte is skipped.
		byte[] message = new byte[length - 1];
		in.get(message);
		in.skip(1); // ETX
		if (Log.isFineEnabled(getLogger())) {
			Log.fine(getLogger(), this.getClass(), "Received Msg -----\n[" + HexaUtil.byteArrayToHex(message, true) + "]");
		}
		out.write(message);
		return true;
	}

	@Override
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	@Override
	public Logger getLogger() {
		return this.logger;
	}
}
