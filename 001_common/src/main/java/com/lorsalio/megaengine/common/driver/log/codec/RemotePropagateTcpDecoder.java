/*
 * Frames a TCP byte stream into whole messages for MINA's demuxing decoder. decodable reads and
 * parses the fixed-width length header once per message and keeps it in a per-session
 * DecodeContext. decode then waits until that many bytes remain and emits them as one byte array.
 * Resetting the context after each frame makes the next call read a fresh header.
 */
package com.lorsalio.megaengine.common.driver.log.codec;

import com.lorsalio.megaengine.common.tcp.codec.AbstractTcpDecoder;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class RemotePropagateTcpDecoder extends AbstractTcpDecoder implements MessageDecoder {

	static final String DECODE_CONTEXT_NAME = RemotePropagateTcpDecoder.class.getSimpleName() + ".Context";

	/**
	 * Bytes to skip before the length header; 0 unless "datalenoffset" is set.
	 */
	protected int dataLenOffset;
	/**
	 * Width of the ASCII length header; 6 unless "datalenlength" is set.
	 */
	private int dataLenLength;

  
	public RemotePropagateTcpDecoder(Map<String, String> propertyMap, Logger logger) {
		setLogger(logger);
		dataLenOffset = NumberUtil.toInt(propertyMap.get("datalenoffset"), 0);
		dataLenLength = NumberUtil.toInt(propertyMap.get("datalenlength"), 6);
	}

	public MessageDecoderResult decodable(IoSession session, IoBuffer input) {

		DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);
		try {

			// A length of -1 means no header has been parsed yet for the current frame; once it is
			// set, later calls return OK without reading the buffer again.
			if (ctx.getMessageLength() == -1) {
				if (input.remaining() < dataLenOffset + dataLenLength) {
					return MessageDecoderResult.NEED_DATA;
				} else {
					byte[] data = new byte[dataLenLength];

					if (dataLenOffset > 0) {
						input.position(input.position() + dataLenOffset);
					}
					input.get(data, 0, dataLenLength);

					// trim allows the header to be padded with spaces, so " 120  " parses as 120.
					String lenStr = new String(data).trim();
					if (Log.isFineEnabled(getLogger())) {
						Log.fine(getLogger(),getClass().getName(), "MESSAGE HEADER LEN [" + lenStr + "]");
					}
					if (lenStr != null && lenStr.length() > 0) {

						try {
							ctx.setMessageLength(Integer.parseInt(lenStr));
							if (ctx.getMessageLength() <= 0) {
								throw new IllegalStateException("session info  "+getSessionStatus(session) + " #Invalid message length - must be more than 0");
							}
						} catch (Exception ex) {
							throw new IllegalStateException("session info  "+getSessionStatus(session) + " #Invalid message length - must be number type : '" + lenStr + "'");
						}
					} else {
						throw new IllegalStateException("session info "+getSessionStatus(session) +" #Invalid message length - must be number type and more than 0");
					}
				}
			}
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			Log.severe(getLogger(),getClass().getName(), ex.getLocalizedMessage(), ex);
			// The reset clears any partly set length so that the session's next frame starts from
			// a fresh header.
			ctx.reset();
			return MessageDecoderResult.NOT_OK;
		}
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer input, ProtocolDecoderOutput out)
			throws Exception {
		DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);

		// The message length counts every byte of the frame taken from the current position. For
		// example, a header "000120" makes this wait until 120 bytes remain.
		if (input.remaining() < ctx.getMessageLength()) {
			return MessageDecoderResult.NEED_DATA;
		} else {
			try {
				if (Log.isFineEnabled(getLogger())) {
					Log.fine(getLogger(),getClass().getName(), "MESSAGE HEADER LEN [" + ctx.getMessageLength() + "]");
				}
				byte[] bytes = new byte[ctx.getMessageLength()];
				input.get(bytes, 0, ctx.getMessageLength());
				out.write(bytes);

				return MessageDecoderResult.OK;
			} catch (Exception ex) {
				Log.severe(getLogger(),getClass().getName(),
						new StringBuilder("[decode#ERROR][messageLength:" + ctx.getMessageLength() + "]").append(session).toString());
				throw ex;
			} finally {
				// Runs on success and on failure, so each frame's length is used only once.
				ctx.reset();
			}
		}
	}

	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
		// The context is removed when decoding ends, so a later session does not inherit a stale
		// length.
		session.removeAttribute(DECODE_CONTEXT_NAME);
	}
}
