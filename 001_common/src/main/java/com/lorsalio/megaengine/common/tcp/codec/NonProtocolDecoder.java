package com.lorsalio.megaengine.common.tcp.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Class Name    : com.lorsalio.megaengine.common.tcp.codec.NonProtocolDecoder
 * <pre>
 * NonProtocolEncoder 의 짝. 길이나 구분자 없이 읽힌 바이트를 그대로 byte[] 메시지로 넘긴다.
 * </pre>
 */
public class NonProtocolDecoder extends ProtocolDecoderAdapter {

	@Override
	public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		if (!in.hasRemaining()) {
			return;
		}
		byte[] message = new byte[in.remaining()];
		in.get(message);
		out.write(message);
	}
}
