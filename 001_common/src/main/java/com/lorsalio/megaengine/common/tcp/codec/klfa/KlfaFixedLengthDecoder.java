/*
 * Decodes fixed-size frames whose leading part carries the real message length. decodable waits
 * until a full fixedDataLength block is buffered, reads the length header at dataLenOffset and
 * keeps the value in a per-session DecodeContext. decode then consumes the whole block and writes
 * only its first messageLength bytes as byte[]. The context is cleared after each decode attempt
 * or header error, and finishDecode removes it from the session.
 */
package com.lorsalio.megaengine.common.tcp.codec.klfa;

import com.lorsalio.megaengine.common.tcp.codec.AbstractTcpDecoder;
import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

/**
 * {@link org.apache.mina.filter.codec.demux.MessageDecoder} implementation to use with
 *      {@link org.apache.mina.filter.codec.demux.DemuxingProtocolDecoder}. The messages from this decoder have
 *      <code>byte[]</code> type.
 * 
 *      DemuxingProtocolDecoder를 위한 Fixed Length Message Decoder. Decode된
 *      메시지는 <code>byte[]</code> 타입입니다.
 * 
 */
public class KlfaFixedLengthDecoder extends AbstractTcpDecoder implements MessageDecoder {
	private Charset charset = Charset.forName("MS949");
	/**
	 * The constructor overwrites this, and an absent "fixeddatalength" gives 300, not 4.
	 */
	private int fixedDataLength = 4; // 기본 데이터 길이
	private int dataLenOffset = 0;
	private int dataLenLength = 4;

	static final String DECODE_CONTEXT_NAME = KlfaFixedLengthDecoder.class.getSimpleName() + ".Context";

	public KlfaFixedLengthDecoder(Map<String, String> propertyMap, Logger logger) {
		super();
		setLogger(logger);

		String charsetName = propertyMap.get("charset");
		if (StringUtil.isNotEmpty(charsetName))
			charset = Charset.forName(charsetName);
		fixedDataLength = NumberUtil.toInt(propertyMap.get("fixeddatalength"), 300);
		dataLenOffset = NumberUtil.toInt(propertyMap.get("datalenoffset"), 0);
		dataLenLength = NumberUtil.toInt(propertyMap.get("datalenlength"), 4);
	}

	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer input) {
		DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);

		try {
			if (ctx.getMessageLength() == -1) {
				// 고정 길이 데이터가 모두 도착할 때까지 대기
				if (input.remaining() < fixedDataLength) {
					return MessageDecoderResult.NEED_DATA;
				}
				
				byte[] data = new byte[dataLenLength];

				// 데이터 오프셋 길이 만큼 이동
				if(dataLenOffset > 0) input.position(input.position()+dataLenOffset);
				
				input.get(data, 0, dataLenLength);
				// The header is decoded with the configured charset and trimmed, so "0120" or "
				// 120" gives 120. Blank or non-numeric text ends in NOT_OK below.
				String lenStr = new String(data, charset).trim();
				
				
				if(Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass().getName(), "KLFA MESSAGE LEN [" + lenStr + "]");
				
				if (lenStr == null || lenStr.length() <= 0) {
					throw new IllegalStateException("session info " + getSessionStatus(session) + " #Invalid message length - must be number type and more than 0");
				}
				try {
					ctx.setMessageLength(Integer.parseInt(lenStr));
					if (ctx.getMessageLength() <= 0) {
						throw new IllegalStateException("session info  " +getSessionStatus(session) + " #Invalid message length - must be more than 0");
					}

				} catch (Exception ex) {
					throw new IllegalStateException("session info  " +getSessionStatus(session) + " #Invalid message length - must be number type : '" + lenStr + "'");
				}

			} // End if

		} catch (Exception ex) {
			// On any header error the context is cleared so the next attempt parses the header
			// afresh, and NOT_OK tells the demux decoder this decoder cannot handle the data.
			Log.severe(getLogger(), this.getClass().getName(), ex.getLocalizedMessage(), ex);
			ctx.reset();		
			return MessageDecoderResult.NOT_OK;

		}

		return MessageDecoderResult.OK;

	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer input,
			ProtocolDecoderOutput out) throws Exception {

		DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);

		// 수신 받은 데이터가 고정 길이보다 작으면 리턴
		if (input.remaining() < fixedDataLength) {
			return MessageDecoderResult.NEED_DATA;
		}

		try {
			// The whole block is always consumed, so any padding after the real message is
			// discarded. With fixedDataLength 300 and header "0120", 300 bytes are read and the
			// first 120 are written. These are counted from the block start, so any offset and
			// header bytes are part of the output.
			byte[] bytes = new byte[fixedDataLength];

			input.get(bytes, 0, fixedDataLength);
			
			out.write(ByteUtils.subArray(bytes, 0, ctx.getMessageLength()));

			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			Log.severe(getLogger(), this.getClass().getName(), new StringBuilder().append("[").append("decode#ERROR]").append(session).toString(), ex);
			throw ex;
		} finally {
			// The context is cleared whether or not the write succeeded, so each block begins with
			// a fresh header parse.
			ctx.reset();
		}

	}

	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out)
			throws Exception {
		session.removeAttribute(DECODE_CONTEXT_NAME);
		
	}
}
