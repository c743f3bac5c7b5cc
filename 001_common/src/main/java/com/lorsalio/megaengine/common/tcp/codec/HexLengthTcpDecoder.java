package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.nio.charset.Charset;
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
 * Length Encoder Protocol Decoder
 * length기반으로 Decoder 
 * Protocol Decoder
 * </pre>
 * Class Name    : com.lorsalio.megaengine.common.tcp.codec.HexLengthTcpDecoder
 */
public class HexLengthTcpDecoder extends AbstractTcpDecoder implements
		 MessageDecoder {

	/**
	 * Decodes the whole frame into the String passed on, including the two header bytes.
	 */
	private Charset charset = Charset.forName("MS949");

	/**
	 * The header is two bytes, high byte first, and counts only the body. decodable adds these two
	 * bytes to get the frame length.
	 */
	private static final int HEX_LEN_LENGTH = 2;

	/* 
	 * session에 DecodeContext를 저장할 때 사용하는 attribute 이름 
	 */
	private static final String DECODE_CONTEXT_NAME = HexLengthTcpDecoder.class.getSimpleName() + ".Context";

	/**
	 * 
	 * <pre>
	 * @param propertyMap
	 * @param logger
	 * </pre>
	 */
	public HexLengthTcpDecoder(Map<String, String> propertyMap, Logger logger) {

		setLogger(logger);

		String charsetName = propertyMap.get("charset");
		if (StringUtil.isNotEmpty(charsetName)) {
			charset = Charset.forName(charsetName);
		}
	}

	/**
	 * 현재 Decoder가 Decodable한 Message의 Byte를 포함하고 있는지 확인 
	 *  1. ByteBuffer를 읽어온다.
	 *  2. Header의 길이만큼 데이터가 없다면 NEED_DATA를 반환
	 *  3. Header의 길이만큼 데이터가 존재한다면 session의 context에 Header에서 알아낸 길이를 등록
	 *  4. 예외시 session의 Context를 reset하고 Exception Message를 로그로 출력한다.
	 */
	public MessageDecoderResult decodable(IoSession session, IoBuffer input) {
		// The context persists between calls, so a length read once is kept until decode consumes
		// that frame.
		DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);

		try {
			// -1 means no header has been parsed for the pending frame. Otherwise the length is
			// already known and the header is not read again.
			if(ctx.getMessageLength() == -1 ){
				/* hex length header 만큼의 data bytes 확인 */
				if (input.remaining() < HEX_LEN_LENGTH)
					return MessageDecoderResult.NEED_DATA;

				/*
				 * hex length header byte 크기 2byte
				 * */
				byte[] hexLength = new byte[HEX_LEN_LENGTH];
				// Saved so the header can be un-read, because decode expects the buffer to start
				// at the header.
				int position = input.position();
				
				input.get(hexLength, 0, HEX_LEN_LENGTH);

				/*
				 * HEX data length 계산 
				 */

				int length = -1;
				try {

					// Example: header 01 2C gives 1*256+44 = 300 body bytes, which is 302 with the
					// header.
					length = calcuteLength(hexLength);

					/* HEX Length Header bytes 길이 추가 */
					length += HEX_LEN_LENGTH;

					if (getLogger().isLoggable(Level.FINE)) {

						getLogger().fine(
								HexLengthTcpDecoder.class.getName() + " Request Message HexLength [" + HexaUtil.byteArrayToHex(hexLength, true) + "]");

						getLogger().fine(
								HexLengthTcpDecoder.class.getName() + " Request Message Length [" + length + "]");
					}

				} catch (Exception ex) {

					throw new IllegalStateException("[HexLengthDecoder]session info  " + getSessionStatus(session) + " #Invalid message length - must be number type : '" + length + "'");
				}

				/*
				 * 추출한 HEX data length가 0이하일 경우 : 알수없는 Protocol로 간주
				 */
				if (length <= 0) {
					byte[] buf = null;
					if (input.remaining() > 0) {

						buf = new byte[ input.remaining() ];

						input.get(buf);
					}

					String remainData = buf != null ? "Remained HEX data [" + HexaUtil.byteArrayToHex(buf, true) + "]\n" : "";

					throw new IllegalStateException(remainData + "session info " + getSessionStatus(session) + " #Invalid message length - must be number type and more than 0");
				}

				// Stores the total frame length, header included; decode waits for this many
				// bytes.
				ctx.setMessageLength(length);
				/*
				 * data length header byte만큼 다시 position을 앞으로 되돌림  
				 */
				input.position(position);
			}

			/* ProtocolDecoderOutput 에 추가되는 실제 data를 분석하는 곳에 전달 되기때문에 MessageDecoderResult.OK 를 주어 돌려 보낸다 */
			return MessageDecoderResult.OK;
		} catch(Exception e) {

			// Any failure clears the context so the next call starts from a fresh header. NOT_OK
			// reports that this decoder cannot handle the input.
			Log.severe(getLogger(), this.getClass().getName(), e.getLocalizedMessage(), e);

			ctx.reset();

			return MessageDecoderResult.NOT_OK;
		}
	}

	/* 
	 * byteBuffer의 byte를 가져온다.
	 * 만약 가져올 데이터가 없다면 NEED_DATA return
	 */
	public MessageDecoderResult decode(IoSession session, IoBuffer input, ProtocolDecoderOutput out) throws Exception {

		DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);
		int length = -1;
		try {

			// This is the length set by decodable, with the header included.
			length = ctx.getMessageLength();

			// Waits without consuming anything until the whole frame has arrived; the context
			// keeps its length across these calls.
			if (input.remaining() < length) {

				return MessageDecoderResult.NEED_DATA;
			}

		} catch (Exception ex) {

			throw new IllegalStateException("[HexLengthDecoder]session info  " + getSessionStatus(session) + " #Invalid message length - must be number type : '" + length + "'");
		}

		try {

			/* HEX Length Header를 포함한 message bytes */
			byte[] bytes = new byte[length];
			// The header bytes are read too, so the downstream string starts with the two length
			// bytes.
			input.get(bytes, 0, length);

			if (getLogger().isLoggable(Level.FINE)) {

				getLogger().fine(
						HexLengthTcpDecoder.class.getName() + " Response Message HEX [" + HexaUtil.byteArrayToHex(bytes, true) + "]");
			}

			/* HEX Length Header bytes를 포함한 문자열 */
			String decodeStr = new String(bytes, charset);

			out.write(decodeStr);

			return MessageDecoderResult.OK;

		} catch (Exception ex) {
			Log.severe(getLogger(), this.getClass().getName(), "[" + "decode#ERROR]" + session, ex);

			throw ex;

		} finally {

			// Cleared after every decode attempt, whether it succeeds or fails, so the next
			// decodable parses a new header.
			ctx.reset();
		}
	}

	/**
	 * A partial frame left over when the session finishes is never emitted.
	 */
	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {


	}

	/*
	 * 2byte hex length header값으로 부터 data section length를 unsigned bit연산을 통해 계산한다. 
	 */
	private static int calcuteLength(byte[] hexLength) {

		// Reads as unsigned big-endian; the masking stops 0xFF being read as -1. Example: bytes FF
		// 01 give 255*256+1 = 65281.
		return ((hexLength[0] & 0xff ) * 256 ) + ((hexLength[1] & 0xff ));
	}
}
