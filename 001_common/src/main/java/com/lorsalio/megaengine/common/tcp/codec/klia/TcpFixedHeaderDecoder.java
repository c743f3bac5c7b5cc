/*
 * Splits a TCP byte stream into frames whose total length is either fixed or read from an ASCII
 * decimal length field inside a fixed header. decodable waits for enough bytes, reads the field,
 * turns it into a total frame length and caches that length in a per-session context. decode then
 * copies that many bytes and emits them as a byte array. The context is cleared after each emitted
 * frame or failed check, and finishDecode drops it from the session.
 */
package com.lorsalio.megaengine.common.tcp.codec.klia;

import com.lorsalio.megaengine.common.tcp.codec.AbstractTcpDecoder;
import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

/**
<p>CommonHeaderLength 만큼 read하여<p>
<p>DataLenOffset에서 DataLenLength만큼의 데이터를 읽으면<p>
<p>전체 데이터를 읽어 제외하고 데이터를 처리한다<p>
*/
public class TcpFixedHeaderDecoder extends AbstractTcpDecoder implements MessageDecoder, TcpConstant {
	/**
	 * Session attribute key for the per-session context that caches the computed frame length.
	 */
	static final String DECODE_CONTEXT_NAME = TcpFixedHeaderDecoder.class.getSimpleName() + ".Context";

	protected int commonHeaderLength = 110;
	protected int dataLenOffset = 51;
	protected int dataLenLength = 4; // Offset에 length가 몇 자리 숫자인지 정의함
	protected boolean isIncludeDataLength = false;
	protected int minNeedLength = 110;
	protected String charset = "KSC5601";

	public TcpFixedHeaderDecoder(Map<String, String> propertyMap, Logger logger) {
		setLogger(logger);
		commonHeaderLength = NumberUtil.toInt(propertyMap.get("commonheaderlength"), 110);
		dataLenOffset = NumberUtil.toInt(propertyMap.get("datalenoffset"), 51);
		dataLenLength = NumberUtil.toInt(propertyMap.get("datalenlength"), 4);
		isIncludeDataLength = Boolean
				.parseBoolean(StringUtil.isEmpty(propertyMap.get("isincludedatalength")) ? "false" : propertyMap.get("isincludedatalength"));
		charset = StringUtil.isEmpty(propertyMap.get("charset")) ? System.getProperty("file.encoding") : propertyMap.get("charset");
		// Bytes needed before the length field can be read: the whole header when it extends past
		// the offset, else up to the field's end. With the defaults, 110 > 51 gives 110; with
		// header 20, offset 30 and width 4 it gives 34.
		minNeedLength = commonHeaderLength > dataLenOffset ? commonHeaderLength : dataLenOffset + dataLenLength;
	}

	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer input) {
		DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);
		try {
			// A zero dataLenLength means every frame is exactly commonHeaderLength bytes and has
			// no length field.
			if (input.remaining() < (dataLenLength == 0 ? commonHeaderLength : minNeedLength)) {
				return MessageDecoderResult.NEED_DATA;
			}
			// setting data length 
			if (dataLenLength == 0) { // 데이터 길이 계산 setting을 하지 않았다면 
				ctx.setMessageLength(commonHeaderLength); // 고정길이
			} else {
				// -1 means no length has been computed for this frame yet, so a repeated call for
				// the same frame keeps the cached value.
				if (ctx.getMessageLength() == -1) {
					byte[] dataLenBytes = null;
					if (dataLenLength == 0) {
						dataLenBytes = new byte[1];
						dataLenBytes[0] = (byte) 'H';
					} else {
						dataLenBytes = new byte[dataLenLength];
						// Skips dataLenOffset bytes from the current position to read the digits;
						// trim() below lets space padding through.
						input.position(input.position() + dataLenOffset);
						input.get(dataLenBytes, 0, dataLenLength);
					}

					String dataLen = new String(dataLenBytes).trim();
					if (Log.isFineEnabled(getLogger()))
						Log.fine(getLogger(), this.getClass().getName(), "MESSAGE COMMON_HEADER_LEN[" + commonHeaderLength + "] DATA_LEN [" + dataLen + "]");

					if (dataLen == null || dataLen.length() <= 0) {
						String remainData = getRemainData(input);
						throw new IllegalStateException(
								remainData + "session info " + session.toString() + " #Invalid message length - must be number type and more than 0");
					} else {
						try {
							int dataLength = Integer.parseInt(dataLen);
							if (commonHeaderLength < 1) {
								// With no common header the field counts either the whole frame or
								// only what follows it. For example, "0020" with width 4 gives 24
								// when the field does not count itself.
								ctx.setMessageLength(isIncludeDataLength ? dataLength : (dataLength + dataLenLength));
							} else {
								// With the defaults (minNeedLength 110, width 4), "0020" gives
								// 130, or 126 when the value already counts the field's own 4
								// bytes.
								ctx.setMessageLength(isIncludeDataLength ? minNeedLength + dataLength - dataLenLength : minNeedLength + dataLength);
							}
							if (ctx.getMessageLength() <= 0) {
								String remainData = getRemainData(input);
								throw new IllegalStateException(remainData + "session info  " + session.toString() + " #Invalid message length - must be more than 0");
							}
						} catch (Exception ex) {
							String remainData = getRemainData(input);
							throw new IllegalStateException(remainData + "session info  " + session.toString() + " #Invalid message length - must be number type : '" + dataLen + "'");
						}
					}
				}
			}
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			Log.severe(getLogger(), this.getClass().getName(), new StringBuilder("[").append("decode#ERROR]").append(getSessionStatus(session)).append(ex.getMessage()).toString(), ex);
			ctx.reset();
			return MessageDecoderResult.NOT_OK;
		}
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer input, ProtocolDecoderOutput protocolDecoderOutput) throws Exception {
		DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);
		// Waits until the whole frame computed by decodable is buffered, keeping the cached
		// length.
		if (input.remaining() < ctx.getMessageLength()) {
			return MessageDecoderResult.NEED_DATA;
		}
		try {
			byte[] bytes = new byte[ctx.getMessageLength()];
			input.get(bytes, 0, ctx.getMessageLength());
			protocolDecoderOutput.write(bytes);
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			Log.severe(getLogger(), this.getClass().getName(), new StringBuilder("[").append("decode#ERROR]").append(getSessionStatus(session)).append(ex.getMessage()).toString(), ex);
			throw ex;
		} finally {
			// Runs on success or failure, so the next frame's length is computed afresh.
			ctx.reset();
		}
	}

	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
		session.removeAttribute(DECODE_CONTEXT_NAME);
	}

	/**
	 * Drains all remaining bytes into a string in the platform default charset for error text,
	 * leaving the buffer empty; returns an empty string when nothing remains.
	 */
	private String getRemainData(IoBuffer input) {
		byte[] buf = null;
		if (input.remaining() > 0) {
			buf = new byte[input.remaining()];
			input.get(buf);
		}
		return buf == null ? "" : new String(buf);
	}
}
