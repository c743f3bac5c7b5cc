/*
 * Splits a MINA byte stream into frames that carry a text length field at a configured offset, and
 * passes each whole frame on as a byte array. decodable parses the length into a DecodeContext
 * kept on the session under DECODE_CONTEXT_NAME. decode relies on that value: it waits for the
 * full frame, checks the length against the configured sizes and an optional three-byte code, and
 * then resets the context. finishDecode removes the context from the session.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

/***********************************************************************
 * <pre>
 * 1. 패키지명 : com.lorsalio.megaengine.common.tcp.codec
 * 2. 타입명 : KftcRealTimeTcpDecoder
 * </pre>
 *
 ***********************************************************************/
public class KftcRealTimeTcpDecoder extends AbstractTcpDecoder implements MessageDecoder {
	/**
	 * Number of bytes before the length field in each frame; decodable skips past them, and decode
	 * keeps them in the emitted frame.
	 */
	protected int buffSize;
	protected int dataLenOffset;
	/**
	 * Width in bytes of the text length field; the default is 4.
	 */
	private int dataLenLength;
	/**
	 * True when the parsed length already counts the length field itself; the constructor sets it
	 * to false when the key is absent.
	 */
	private boolean isIncludeDataLength = true;

	final static String DECODE_CONTEXT_NAME = KftcRealTimeTcpDecoder.class.getSimpleName() + ".Context";
	/**
	 * Held per instance, so every decoder uses the value set by its own constructor.
	 */
	private String validChkCode = null;
	private ArrayList<Integer> validSizeList = new ArrayList<Integer>(1);

	public KftcRealTimeTcpDecoder(Map<String, String> configs, Logger log) {
		setLogger(log);
		
		this.dataLenOffset = NumberUtil.toInt(configs.get("datalenoffset"), 0);
		this.dataLenLength = NumberUtil.toInt(configs.get("datalenlength"), 4);
		this.isIncludeDataLength = configs.get("isincludedatalength") == null ? false : Boolean.parseBoolean(configs.get("isincludedatalength"));
		validChkCode = (configs.containsKey("validchkcode")) ? configs.get("validchkcode") : null;

		// accepted message sizes, comma separated; only sizes above the length field width are kept
		StringTokenizer validSizeST = (configs.containsKey("validlength")) ? new StringTokenizer(configs.get("validlength"), ",") : null;
		// Non-numeric tokens parse to -1 and are dropped; with width 4, "300,4,x" keeps only 300.
		// Without a validlength key the list stays empty, and validateKftc then rejects every
		// frame.
		for (int size = -1; validSizeST != null && validSizeST.hasMoreElements(); ) {
			if ((size = NumberUtil.toInt(validSizeST.nextElement().toString(), -1)) > this.dataLenLength)
				validSizeList.add(size);
		}

	}

	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
		// read the message length header
		DecodeContext context = getDecodeContext(session, DECODE_CONTEXT_NAME);
		try {
			// A value of -1 means no length has been parsed yet; once set, it is kept across
			// NEED_DATA returns until decode resets the context.
			if (context.getMessageLength() == -1) {
				if (in.remaining() < this.dataLenOffset + this.dataLenLength)
					return MessageDecoderResult.NEED_DATA;

				byte[] readDataLength = new byte[this.dataLenLength];
				if (this.dataLenOffset > 0)
					in.position(in.position() + this.dataLenOffset);
				in.get(readDataLength, 0, this.dataLenLength);
				String messageHeader = new String(readDataLength).trim(); // message length as text

				if (Log.isFineEnabled(getLogger()))
					Log.fine(getLogger(), this.getClass().getName(), "MESSAGE HEADER LEN [" + messageHeader + "]");

				if (messageHeader == null || messageHeader.length() <= 0) {
					throw new IllegalStateException("session info " + getSessionStatus(session) + " #Invalid message length - must be number type and more than 0");
				}

				try {
					// The text was trimmed, so " 300" parses to 300. A parse failure or a
					// non-positive value falls through to the outer catch, which resets the
					// context and returns NOT_OK.
					context.setMessageLength(Integer.parseInt(messageHeader));
					if (context.getMessageLength() <= 0) {
						throw new IllegalStateException("session info  " + getSessionStatus(session) + " #Invalid message length - must be more than 0");
					}
				} catch (Exception e) {
					throw new IllegalStateException("session info  " + getSessionStatus(session) + " #Invalid message length - must be number type : '" + messageHeader + "'");
				}
			}

			return MessageDecoderResult.OK;
		} catch (Exception e) {
			Log.severe(getLogger(), this.getClass().getName(), e.getLocalizedMessage(), e);
			context.reset();
			return MessageDecoderResult.NOT_OK;
		}
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		DecodeContext context = getDecodeContext(session, DECODE_CONTEXT_NAME);

		// Frame size is the offset plus the message length, plus the field width when the length
		// excludes it. Example: offset 0, length 300 and width 4, not included, gives 304 bytes.
		if (in.remaining() < this.dataLenOffset + context.getMessageLength() + (isIncludeDataLength ? 0 : this.dataLenLength)) {
			// The parsed length stays in the context, so the next call checks against the same
			// frame size.
			return MessageDecoderResult.NEED_DATA;
		}

		try {
			byte[] buf = new byte[this.dataLenOffset + context.getMessageLength() + (isIncludeDataLength ? 0 : this.dataLenLength)];
			in.get(buf, 0, buf.length);
			// The three bytes right after the length field, decoded with the platform charset,
			// form the code compared with validchkcode.
			String strCode = new String(buf, this.dataLenOffset + this.dataLenLength, 3);
			// validate Format
			validateKftc(context.getMessageLength(), strCode);
			// The whole frame, offset bytes and length field included, is passed on as raw bytes.
			out.write(buf);

			return MessageDecoderResult.OK;
		} catch (Exception e) {
			Log.severe(getLogger(), this.getClass().getName(), "[" + "decode#ERROR]" + session, e);
			throw e;
		} finally {
			// Runs on success and on failure alike, so the next frame's length is parsed anew.
			context.reset();
		}
	}

	/**
	 * Compares the parsed length, not the buffer size, with validSizeList; the code check applies
	 * only when StringUtil.isNotEmpty accepts validChkCode.
	 */
	private void validateKftc(int length, String chkCode) throws KftcFormatException {
		boolean validSize = false;
		for (Integer sizeItem : validSizeList) {
			if (length == sizeItem.intValue()) {
				validSize = true;
				break;
			}
		}

		if (!validSize) {
			throw new KftcFormatException("Invalid Kftc Msg Size Error [" + length + "]");
		}

		if (StringUtil.isNotEmpty(validChkCode) && !validChkCode.equals(chkCode)) {
			throw new KftcFormatException("Invalid Kftc Code Error [" + chkCode + "]");
		}
	}

	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
		// Removes the session's context so that a later decode on this session does not start from
		// a stale length.
		session.removeAttribute(DECODE_CONTEXT_NAME);
	}

	/**
	 * Closes the session at once, without waiting for pending writes, and only if it is still
	 * connected.
	 */
	public void dispose(IoSession session) throws Exception {
		if (session != null && session.isConnected()) {
			session.close(true);
		}
	}

	/**
	 * Raised by validateKftc; decode logs it and rethrows it like any other failure.
	 */
	class KftcFormatException extends Exception {
		private static final long serialVersionUID = 1L;

		public KftcFormatException() {
			super();
		}

		public KftcFormatException(String message, Throwable cause) {
			super(message, cause);
		}

		public KftcFormatException(String message) {
			super(message);
		}
	}
}
