/*
 * Lets a MINA text-line encoder accept raw bytes. A byte[] is first decoded into a String with the
 * configured charset and then handed to TextLineEncoder, which writes the text followed by the
 * line delimiter.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import java.nio.charset.Charset;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineEncoder;

/**
 * TextLineEncoder 에 byte[] 응답(heartbeat 응답 등)이 오면 toString() 이 아니라 charset 의 텍스트로 쓴다.
 */
public class TextLineBytesEncoder extends TextLineEncoder {

	/**
	 * The same charset given to the parent, so incoming bytes are decoded and re-encoded with one
	 * encoding.
	 */
	private final Charset charset;

	public TextLineBytesEncoder(Charset charset, LineDelimiter delimiter) {
		super(charset, delimiter);
		this.charset = charset;
	}

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		// Any message that is not a byte[] goes to the parent unchanged.
		super.encode(session, message instanceof byte[] ? new String((byte[]) message, charset) : message, out);
	}
}
