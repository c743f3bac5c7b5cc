/*
 * Passes received bytes through without framing. Whenever at least one byte is buffered, decode
 * drains everything remaining into one byte array and writes it out, so message boundaries follow
 * whatever each network read delivered.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

/**
 * <pre>
 * client 수신용 디코더
 * 길이가 있거나 구분자가 있는 메시지가 아닌 경우 사용되는 디코더 
 * Decoder
 * </pre>
 */
public class TcpNonLenDecoder implements MessageDecoder {
	Map<String, String> propertyMap;
	Logger logger;
	/**
	 * 
	 * @param propertyMap 설정값
	 * @param logger logger
	 */
	public TcpNonLenDecoder(Map<String, String> propertyMap, Logger logger) {
		this.propertyMap = propertyMap;
		this.logger = logger;
		// Falls back to a logger named after this class, so the logging calls below never work on
		// a null logger.
		if(logger==null)this.logger = LoggerFactory.getLogger(TcpNonLenDecoder.class);
	}
	@Override
	public MessageDecoderResult decodable(IoSession ioSession, IoBuffer input) {
		try {
			// Any non-empty buffer is accepted, since there is no header, length or delimiter to
			// check.
			if (input.remaining() <1) return MessageDecoderResult.NEED_DATA; // 모자라니까 기다려해달래
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			logger.severe(ex.getLocalizedMessage());
			return MessageDecoderResult.NOT_OK;
		}
	}
	/** Nothing to do */
	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {}

	@Override
	public MessageDecoderResult decode(final IoSession ioSession, final IoBuffer input, final ProtocolDecoderOutput output) throws Exception {
		if (input.remaining() <1) return MessageDecoderResult.NEED_DATA; // 모자라니까(1바이트 미만) 기다려해달래 
		byte reqMsg[] = null;
		try {
			// Takes all remaining bytes, so two messages that arrive in one read come out as a
			// single array, and one message split across reads comes out as two.
			reqMsg = new byte[input.remaining()];
			input.get(reqMsg);
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("Request Message HexLength [" + HexaUtil.byteArrayToHex(reqMsg, true)+ "]"); 
				logger.fine("Request Message Length [" + reqMsg.length + "]"); 
			}
			output.write(reqMsg);
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			Log.severe(logger, this.getClass().getName(), "[" + "decode#ERROR]" + ioSession, ex);
			// Rethrows after logging so that the codec filter above sees the failure.
			throw ex;
		}
	}
}
