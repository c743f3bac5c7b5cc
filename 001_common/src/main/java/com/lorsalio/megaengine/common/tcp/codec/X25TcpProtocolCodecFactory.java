/*
 * Registers one demuxing decoder for X.25 frames that begin with a length byte. decodable reads
 * the first byte as an unsigned length and answers OK only when that many bytes follow it. decode
 * then copies the length byte and the data together as one byte[] and moves past them. The
 * propertyMap argument is not read by this constructor.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.log.Log;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.filter.codec.demux.MessageDecoderAdapter;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

/**
 * X.25 회선용 CodecFactory.
 * <pre>
 * 프레임은 1 byte 길이(뒤따르는 바이트 수) 와 데이터로 되어 있다 (X25FirmBankHeartBeatImpl 참고).
 * 길이 바이트를 포함한 프레임 전체를 byte[] 로 넘긴다.
 * </pre>
 */
public class X25TcpProtocolCodecFactory extends DemuxingProtocolCodecFactory {

	public X25TcpProtocolCodecFactory(Map<String, String> propertyMap, Logger logger) {
		addMessageDecoder(new X25Decoder(logger));
	}

	static class X25Decoder extends MessageDecoderAdapter {

		Logger logger;

		X25Decoder(Logger logger) {
			this.logger = logger;
		}

		@Override
		public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
			if (in.remaining() < 1) {
				return MessageDecoderResult.NEED_DATA;
			}
			// Masked to 0..255, so a byte 0x80 means 128 rather than -128.
			int length = in.get() & 0xff;
			// A zero length is declined with NOT_OK instead of being treated as an empty frame.
			if (length == 0) {
				return MessageDecoderResult.NOT_OK;
			}
			return in.remaining() < length ? MessageDecoderResult.NEED_DATA : MessageDecoderResult.OK;
		}

		@Override
		public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			// Reads with an absolute get so the position stays on the length byte, which is copied
			// into the frame below.
			int length = in.get(in.position()) & 0xff;
			if (in.remaining() < length + 1) {
				return MessageDecoderResult.NEED_DATA;
			}
			// One extra byte for the length prefix: a length of 5 copies 6 bytes.
			byte[] frame = new byte[length + 1];
			in.get(frame);
			if (logger != null && Log.isFineEnabled(logger)) {
				Log.fine(logger, this.getClass(), "X25 MESSAGE LEN [" + length + "]");
			}
			out.write(frame);
			return MessageDecoderResult.OK;
		}
	}
}
