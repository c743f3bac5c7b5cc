/*
 * Decodes length-prefixed frames on a MINA demux chain and checks them against configured KFTC
 * rules. decodable reads the ASCII length header found after dataLenOffset bytes and stores the
 * value in a per-session DecodeContext. decode then takes the whole frame, validates its length
 * and 3-byte code, and writes the raw bytes. The context carries the length between the two calls,
 * is cleared after each decode attempt and on header errors, and is removed from the session by
 * finishDecode.
 */
package com.lorsalio.megaengine.common.tcp.codec.kftc;

import com.lorsalio.megaengine.common.tcp.codec.AbstractTcpDecoder;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class KftcRealTimeTcpDecoder extends AbstractTcpDecoder implements MessageDecoder {
	protected int buffSize;
	protected int dataLenOffset;
	private int dataLenLength;
	private boolean isIncludeDataLength = true;

	static final String DECODE_CONTEXT_NAME = KftcRealTimeTcpDecoder.class
			.getSimpleName() + ".Context";
	// 금결원 체크 정보 
	// 허용 길이는 DATALENGTH(4) 보다 큰 값만 사용
	// 길이 헤더 뒤 3자리 코드를 추출하여 비교
	private String validChkCode = null;
	private ArrayList<Integer> validSizeList = new ArrayList<Integer>(1);

	public KftcRealTimeTcpDecoder(Map<String, String> propertyMap, Logger logger) {
		super();
		setLogger(logger);
		dataLenOffset = NumberUtil.toInt(propertyMap.get("datalenoffset"), 0);
		dataLenLength = NumberUtil.toInt(propertyMap.get("datalenlength"), 4);
		// An absent "isincludedatalength" property yields false, replacing the field's initial
		// true, so by default the header bytes are added on top of the declared length.
		isIncludeDataLength = (propertyMap.get("isincludedatalength") == null) ? false : Boolean
				.parseBoolean(propertyMap.get("isincludedatalength"));

		validChkCode = propertyMap.containsKey("validchkcode") ? propertyMap.get("validchkcode") : null;
		
		// "validlength" is a comma list of accepted message lengths. An entry that fails to parse
		// becomes -1 and is dropped, as is any value not above the header width, so "300,abc,4"
		// with a 4-byte header keeps only 300.
		StringTokenizer validMsgSize = propertyMap.containsKey("validlength") ? 
				new StringTokenizer(propertyMap.get("validlength"), ",") : null;
		
		int size = -1;
		while (validMsgSize != null && validMsgSize.hasMoreElements()) {
			size = NumberUtil.toInt((String) validMsgSize.nextElement(), -1);
			if (size > dataLenLength) validSizeList.add(size);
		}
	}

	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer input) {
		DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);

		try {
			// A length already held in the context means the header was parsed on an earlier call,
			// so the buffer is not read again.
			if (ctx.getMessageLength() == -1) {
				// 길이 헤더가 모두 도착할 때까지 대기
				if (input.remaining() < dataLenOffset + dataLenLength) {
					return MessageDecoderResult.NEED_DATA;
				}
				byte[] data = new byte[dataLenLength];

				// 데이터 오프셋 길이 만큼 강제 이동
				if (dataLenOffset > 0)
					input.position(input.position() + dataLenOffset);

				input.get(data, 0, dataLenLength);

				// The header is decoded with the platform default charset and trimmed, so "0120"
				// or " 120" parses to 120.
				String lenStr = new String(data).trim();
				if (Log.isFineEnabled(getLogger()))
					Log.fine(getLogger(), this.getClass().getName(), "MESSAGE HEADER LEN [" + lenStr + "]");

				if (lenStr == null || lenStr.length() <= 0) {
					throw new IllegalStateException("session info " + getSessionStatus(session)
							+ " #Invalid message length - must be number type and more than 0");
				}
				try {
					ctx.setMessageLength(Integer.parseInt(lenStr));
					if (ctx.getMessageLength() <= 0) {
						throw new IllegalStateException("session info  " + getSessionStatus(session)
								+ " #Invalid message length - must be more than 0");
					}

				} catch (Exception ex) {
					throw new IllegalStateException("session info  " + getSessionStatus(session)
							+ " #Invalid message length - must be number type : '" + lenStr + "'");
				}

			} // End if

		} catch (Exception ex) {
			// Any header error, including non-numeric text, clears the context and reports the
			// data as not decodable by this decoder.
			Log.severe(getLogger(), this.getClass().getName(),
					ex.getLocalizedMessage(), ex);
			ctx.reset();
			return MessageDecoderResult.NOT_OK;

		}
		return MessageDecoderResult.OK;
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer input,
			ProtocolDecoderOutput out) throws Exception {

		DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);

		// The offset bytes come first. When the header is not counted in the length, its bytes are
		// added: a length of 100 with a 4-byte header and no offset needs 104 bytes.
		if (input.remaining() < dataLenOffset + ctx.getMessageLength() + (isIncludeDataLength ? 0 : dataLenLength)) {
			return MessageDecoderResult.NEED_DATA;
		}

		try {
			byte[] bytes = new byte[dataLenOffset + ctx.getMessageLength()
					+ (isIncludeDataLength ? 0 : dataLenLength)]; // 길이 헤더가 길이에 포함되지 않으면
																	// 헤더 길이만큼 추가

			input.get(bytes, 0, bytes.length);

			// The check code is the 3 bytes right after the header, read with the default charset.
			// A validation failure is logged and rethrown below, after the frame's bytes have
			// already been taken from the buffer.
			validateKftc(ctx.getMessageLength(), new String(bytes, dataLenOffset + dataLenLength, 3));
			
			out.write(bytes);

			return MessageDecoderResult.OK;

		} catch (Exception ex) {
			Log.severe(
					getLogger(),
					this.getClass().getName(),
					new StringBuilder().append("[").append("decode#ERROR]")
							.append(session).toString(), ex);
			throw ex;

		} finally {
			// The context is reset even on failure, so the next frame starts with a fresh header
			// parse.
			ctx.reset();
		}
	}
	
	/**
	 * Throws when msgSize is not in validSizeList, so with no valid lengths configured every frame
	 * is rejected. The code is compared only when "validchkcode" is set and non-empty.
	 */
	private void validateKftc(int msgSize, String chkCode) throws KftcFormatException {

		boolean validLength = false;

		Iterator<Integer> iterator = validSizeList.iterator();
		while (iterator.hasNext()) {
			Integer msglen = iterator.next();
			if (msgSize == msglen.intValue()) {
				validLength = true;
				break;
			}
		}

		if (!validLength) {
			throw new KftcFormatException("Invalid Kftc Msg Size Error [" + msgSize + "]");
		}

		if (StringUtil.isNotEmpty(validChkCode) && !validChkCode.equals(chkCode)) {
			throw new KftcFormatException("Invalid Kftc Code Error [" + chkCode + "]");
		}
	}
	
	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out)
			throws Exception {
		session.removeAttribute(DECODE_CONTEXT_NAME);

	}

	/**
	 * Closes the session at once if it is still connected; a null or already closed session is
	 * left alone.
	 */
	public void dispose(IoSession session) throws Exception {
		if (session != null && session.isConnected())
			session.closeNow();

	}
	
	class KftcFormatException extends Exception {
		private static final long serialVersionUID = 1L;

		public KftcFormatException() {
		}

		public KftcFormatException(String errMsg, Throwable throwable) {
			super(errMsg, throwable);
		}

		public KftcFormatException(String errMsg) {
			super(errMsg);
		}
	}
}
