/*
 * Splits a TCP byte stream into frames that start with 0x02 and end with 0x03, and emits the bytes
 * between them. decodable scans byte by byte and records three counts in a per-session
 * StxEtxDecodeContext: matched start bytes, data bytes seen and matched end bytes. decode uses
 * those counts to skip the start marker, copy the data and skip the end marker. The counts are
 * reset after each emitted frame or rejected start byte, and finishDecode removes the context from
 * the session.
 */
package com.lorsalio.megaengine.common.tcp.codec.klia;

import com.lorsalio.megaengine.common.tcp.codec.AbstractTcpDecoder;
import com.lorsalio.megaengine.util.binary.BinaryUtil;
import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.log.Log;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

/**
* frame start : STX(0x02)
* frame end : ETX(0x03)
*/
public class TcpKLIAStxEtxDecoder extends AbstractTcpDecoder implements MessageDecoder, TcpConstant {
	
	static final String DECODE_CONTEXT_NAME = TcpKLIAStxEtxDecoder.class.getSimpleName() + ".Context";
	
	/**
	 * The markers are held in arrays, so the matching loops run over their lengths.
	 */
	protected byte[] STX = new byte[1];
	protected byte[] ETX = new byte[1];
	
	/**
	 * propertyMap is not read; the markers are fixed.
	 */
	public TcpKLIAStxEtxDecoder(Map<String,String> propertyMap, Logger logger) {
		setLogger(logger);
		STX[0] = 0x02;
		ETX[0] = 0x03;
	}
	
	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer input) {
		StxEtxDecodeContext context = (StxEtxDecodeContext)getDecodeContext(session, DECODE_CONTEXT_NAME);
		try {
			// STX
			if (context.getStx_match_count() > 0) {
				// Each call is expected to start at the frame start, so bytes matched or counted
				// by an earlier NEED_DATA call are skipped using the stored counts instead of
				// being scanned again.
				input.position(input.position() + context.getStx_match_count());
			}
			while (context.getStx_match_count() < STX.length) {
				if (input.remaining() == 0) {
					return MessageDecoderResult.NEED_DATA;
				}
				byte b = input.get();
				if (b == STX[context.getStx_match_count()]) {
					if (Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass(), "READ STX[0x02] - STARTED");
					context.increaseStx_match_count();
				} else {
					// A frame that does not begin with 0x02 is rejected; the catch below resets
					// the counts and returns NOT_OK.
					throw new IllegalStateException(
							"Invalid stx byte[" + context.getStx_match_count() + "], must be 0x" + BinaryUtil.byte1ToInt(STX[context.getStx_match_count()]) + " : " + BinaryUtil.byte1ToInt(b)
							);
				}
			}
			
			// Data Length
			if (context.getMsg_len() > 0) {
				input.position(input.position() + context.getMsg_len());
			}
			
			// ETX
			if (context.getEtx_match_count() > 0) {
				input.position(input.position() + context.getEtx_match_count());
			}
			while (context.getEtx_match_count() < ETX.length) {
				if (input.remaining() == 0) {
					return MessageDecoderResult.NEED_DATA;
				}
				byte b = input.get();
				if (b == ETX[context.getEtx_match_count()]) {
					context.increaseEtx_match_count();
					if (Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass(), "READ ETX[0x03] - ENDED. DATA_LENGTH[" + context.getMsg_len() + "]");
				} else {
					// On a mismatch, the partly matched end bytes plus this byte count as data and
					// end matching restarts. For example, 02 41 42 03 gives msg_len 2 and one end
					// match, and any 0x03 inside the data ends the frame.
					context.increaseMsg_len(context.getEtx_match_count() + 1);
					context.setEtx_match_count(0);
				}
			}
			
			return MessageDecoderResult.OK;
			
		} catch (Exception ex) {
			context.reset();
			Log.severe(getLogger(), getClass().getName(), new StringBuilder("[").append(getClass().getSimpleName()).append("decodable#ERROR]").append(getSessionStatus(session)).toString(), ex);
			return MessageDecoderResult.NOT_OK;
		}
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer input, ProtocolDecoderOutput protocolDecoderOutput) throws Exception {
		StxEtxDecodeContext context = (StxEtxDecodeContext)getDecodeContext(session, DECODE_CONTEXT_NAME);
		// Needs both markers plus the counted data, e.g. 1 + 2 + 1 = 4 for the example above,
		// before consuming anything.
		if (input.remaining() < STX.length + context.getMsg_len() + ETX.length) {
			return MessageDecoderResult.NEED_DATA;
		}
		
		byte[] data = new byte[context.getMsg_len()];
		
		try {
			input.position(input.position() + STX.length);
			input.get(data, 0, context.getMsg_len());
			input.position(input.position() + ETX.length);
			
			protocolDecoderOutput.write(data);
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			Log.severe(getLogger(), getClass().getName(), new StringBuilder("[").append(getClass().getSimpleName()).append("decodable#ERROR]").append(getSessionStatus(session)).toString(), ex);
			throw ex;
		} finally {
			// Resetting on success or failure gives the next frame zero counts.
			context.reset();
		}
	}

	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
		session.removeAttribute(DECODE_CONTEXT_NAME);
	}
	
	@Override
	protected DecodeContext getDecodeContext(IoSession iosession, String contextName) {
		DecodeContext context = (AbstractTcpDecoder.DecodeContext)iosession.getAttribute(contextName);
		if (context == null) {
			context = new StxEtxDecodeContext();
			iosession.setAttribute(contextName, context);
		}
		return context;
	}
	
	/**
	 * Per-frame scan state: msg_len is the number of data bytes found so far, and the two match
	 * counts say how much of each marker has been matched.
	 */
	protected class StxEtxDecodeContext extends DecodeContext {

		private int msg_len;
		private int stx_match_count;
		private int etx_match_count;
		
		protected StxEtxDecodeContext() {
			super();
		}
		
		public int getMsg_len() {
			return msg_len;
		}
		
		public void setMsg_len(int msg_len) {
			this.msg_len = msg_len;
		}
		
		public void increaseMsg_len(int increase) {
			this.msg_len += increase;
		}
		
		public int getStx_match_count() {
			return stx_match_count;
		}
		
		public void setStx_match_count(int stx_match_count) {
			this.stx_match_count = stx_match_count;
		}
		
		public void increaseStx_match_count() {
			this.stx_match_count++;
		}
		
		public int getEtx_match_count() {
			return etx_match_count;
		}
		
		public void setEtx_match_count(int etx_match_count) {
			this.etx_match_count = etx_match_count;
		}
		
		public void increaseEtx_match_count() {
			this.etx_match_count++;
		}
		
		@Override
		public void reset() {
			msg_len = 0;
			etx_match_count = 0;
			stx_match_count = 0;
		}
	}
}
