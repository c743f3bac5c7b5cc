/*
 * Cuts an inbound stream into frames of one fixed length and passes each on as a raw byte array,
 * keeping no transfer state between frames. decodable fixes the frame length in the session's
 * DecodeContext once headerLength bytes are buffered, and decode then reads exactly that many
 * bytes.
 */
package com.lorsalio.megaengine.common.tcp.codec.ksd;

import com.lorsalio.megaengine.common.tcp.codec.AbstractTcpDecoder;
import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.number.NumberUtil;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class KSD3OutBoundDecoder extends AbstractTcpDecoder implements MessageDecoder {
	
	Logger logger = LoggerFactory.getLogger(KSD3OutBoundDecoder.class);
	/**
	 * Length of every frame; read from commonheaderlength, with 53 passed as the fallback.
	 */
	private int headerLength = 53;
	
	static final String DECODE_CONTEXT_NAME = KSD3OutBoundDecoder.class
			.getSimpleName() + ".Context";

	public KSD3OutBoundDecoder(Map<String, String> props, Logger pLogger) {
		setLogger(pLogger);
		this.headerLength = NumberUtil.toInt(props.get("commonheaderlength"), 53);
	}

	/**
	 * Sets the frame length only on the first call for a frame; returns NEED_DATA until
	 * headerLength bytes are buffered, and NOT_OK if anything here throws.
	 */
	public MessageDecoderResult decodable(IoSession ioSession, IoBuffer in) {
		DecodeContext decodeContext = getDecodeContext(ioSession,
				DECODE_CONTEXT_NAME);
		try {
			if (decodeContext.getMessageLength() == -1) {
				if (in.remaining() < headerLength) {
					return MessageDecoderResult.NEED_DATA;
				}
				decodeContext.setMessageLength(headerLength);
			}
		} catch (Exception e) {
			logger.severe(e.getLocalizedMessage());
			return MessageDecoderResult.NOT_OK;
		}
		return MessageDecoderResult.OK;
	}

	@Override
	public void finishDecode(IoSession ioSession,
			ProtocolDecoderOutput decoderOutput) throws Exception {
	}

	@Override
	public MessageDecoderResult decode(IoSession ioSession, IoBuffer in,
			ProtocolDecoderOutput decoderOutput) throws Exception {
		DecodeContext decodeContext = getDecodeContext(ioSession,
				DECODE_CONTEXT_NAME);

		if (in.remaining() < decodeContext.getMessageLength()) {
			return MessageDecoderResult.NEED_DATA;
		}
		byte[] reqMsg = null;
		try {
			if (in.remaining() > 0) {
				reqMsg = new byte[decodeContext.getMessageLength()];
				// in.get(reqMsg) fills the whole array, so exactly one frame is consumed and any
				// following bytes stay buffered for the next frame.
				in.get(reqMsg);
				if(logger.isLoggable(Level.FINE)) {
					logger.fine("Request Message HexLength [" + HexaUtil.byteArrayToHex(reqMsg, true) + "]");
					logger.fine("Request Message Length [" + reqMsg.length + "]");
				}
				// The frame is written unparsed, so downstream filters receive byte[] rather than
				// KSD3DataInfo.
				decoderOutput.write(reqMsg);
				return MessageDecoderResult.OK;
			}
		} catch (Exception e) {
			logger.severe(e.getLocalizedMessage());
			throw e;
		} finally {
			// Resets the context on every exit from the try, including the rethrow, so the next
			// frame gets its length from decodable again.
			decodeContext.reset();
		}
		return MessageDecoderResult.NOT_OK;
	}
}
