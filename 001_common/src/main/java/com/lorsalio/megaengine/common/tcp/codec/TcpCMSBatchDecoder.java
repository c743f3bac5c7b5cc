/*
 * Frames a batch protocol where the message size is not sent in the stream. Instead it is chosen
 * from a fixed-width type code and, for one type, from a second kind code. decodable reads those
 * codes once per message, stores the chosen length in a per-session DecodeContext, and answers OK,
 * NEED_DATA or NOT_OK. decode then copies exactly that many bytes out as a byte[] and resets the
 * context, so a stored length carries over any decode call that has to wait for more data.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class TcpCMSBatchDecoder extends AbstractTcpDecoder implements MessageDecoder {
	protected int buffSize;
	protected int dataLenOffset;
	private int commonHeaderLength = 0;
	private boolean isIncludeDataLength = true;
	/**
	 * Session attribute key for this decoder's DecodeContext; it is built from the class name, so
	 * each decoder class keeps its own context on a shared session.
	 */
	static final String DECODE_CONTEXT_NAME = TcpCMSBatchDecoder.class.getSimpleName() + ".Context";

	private String charset = "UTF-8";

	private int txLenOffset;
	private int txLenLength;	
	private int kindLenOffset;
	private int kindLenLength;	

	/**
	 * Property keys are lowercase and the second argument of each toInt is the default, so with no
	 * properties the type code is read at offset 12 for 4 bytes and the kind code at offset 118
	 * for 4 bytes.
	 */
	public TcpCMSBatchDecoder(Map<String, String> propertyMap, Logger logger) {
		this.setLogger(logger);
		this.commonHeaderLength = NumberUtil.toInt(propertyMap.get("commonheaderlength"), 115);
		this.charset = propertyMap.get("charset") != null ? propertyMap.get("charset") : charset;
		this.txLenOffset = NumberUtil.toInt(propertyMap.get("txlenoffset"), 12);
		this.txLenLength = NumberUtil.toInt(propertyMap.get("txlenlength"), 4);
		this.kindLenOffset = NumberUtil.toInt(propertyMap.get("kindlenoffset"), 118);
		this.kindLenLength = NumberUtil.toInt(propertyMap.get("kindlenlength"), 4);
	}

	@Override
	public MessageDecoderResult decodable(IoSession ioSession, IoBuffer input) {
		DecodeContext ctx = this.getDecodeContext(ioSession, DECODE_CONTEXT_NAME);
		try {			
			// Every call first waits for a whole common header, 115 bytes by default, even when
			// the length is already known from an earlier call.
			if (input.remaining() < this.commonHeaderLength) {
				return MessageDecoderResult.NEED_DATA;
			}
			
			// -1 means no length has been chosen yet for the pending message; once set, the codes
			// are not read again until the context is reset.
			if (ctx.getMessageLength() == -1) {
				byte[] data = new byte[this.txLenLength];

				if (this.txLenOffset > 0) {
					input.position(input.position() + this.txLenOffset);
				}
				input.get(data, 0, this.txLenLength);

				// Trimmed so spaces around the code do not spoil the exact matches below; a code
				// matching none of them leaves the length at -1, which yields NOT_OK.
				String txStr = new String(data).trim();

				if (Log.isFineEnabled(this.getLogger())) {
					Log.fine(this.getLogger(), this.getClass().getName(),
							"MESSAGE TYPE CODE [" + txStr + "]");
				}
				
				if("0600".equals(txStr)) {
					ctx.setMessageLength(Integer.parseInt("115"));
				} else if("0620".equals(txStr)) {
					ctx.setMessageLength(Integer.parseInt("125"));
				} else if("0300".equals(txStr)) {
					ctx.setMessageLength(Integer.parseInt("228"));
				} else if("0310".equals(txStr)) {
					ctx.setMessageLength(Integer.parseInt("4096"));
				} else if("0320".equals(txStr)) {
					byte[] kindData = new byte[this.kindLenLength];

					// The position is now just past the type code, so the bytes still needed are
					// counted from there: with defaults 118 + 4 - (12 + 4) = 106. Returning
					// NEED_DATA here leaves the length unset, so the type code is read again next
					// time.
					if (input.remaining() < this.kindLenOffset + this.kindLenLength - (this.txLenOffset + this.txLenLength)) {
						return MessageDecoderResult.NEED_DATA;
					}
					if (this.kindLenOffset > 0) {
						// Skips from the end of the type code to the kind code, 118 - 16 = 102
						// bytes with defaults.
						input.position(input.position() + (this.kindLenOffset-(this.txLenOffset+this.txLenLength)) );
					}
					
					input.get(kindData, 0, this.kindLenLength);
					String kindStr = new String(kindData).trim();
					
					if (Log.isFineEnabled(this.getLogger())) {
						Log.fine(this.getLogger(), this.getClass().getName(),
								"HEADER[0000]orDATA[0001~9998]orTRAILER CODE[9999][" + kindStr + "]");
					}					
					
					// Kinds 0000 and 9999 both give 122 bytes, which equals kindLenOffset +
					// kindLenLength with defaults; any other kind gives 4096.
					if("0000".equals(kindStr)) {
						ctx.setMessageLength(Integer.parseInt("122"));
					} else if("9999".equals(kindStr)) {
						ctx.setMessageLength(Integer.parseInt("122"));
					} else {
						ctx.setMessageLength(Integer.parseInt("4096"));
					}	
				} 
			}
			if (ctx.getMessageLength() == -1) {
				return MessageDecoderResult.NOT_OK;
			}
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			// no hope to decode ever...
			Log.severe(this.getLogger(), this.getClass().getName(), ex.getLocalizedMessage(), ex);
			// Any failure while reading, such as moving past the buffer limit, is logged, drops
			// the pending length and rejects the input.
			ctx.reset();
			return MessageDecoderResult.NOT_OK;
		}
	}

	@Override
	public MessageDecoderResult decode(IoSession ioSession, IoBuffer input, ProtocolDecoderOutput decoderOutput)
			throws Exception {

		DecodeContext ctx = this.getDecodeContext(ioSession, DECODE_CONTEXT_NAME);		

		//데이터 부족시 데이터를 더 모으기 위해 NEED_DATA를 리턴
		if (input.remaining() < ctx.getMessageLength()) {
			// Returning before the try keeps the stored length, so the next round only waits for
			// more bytes.
			return MessageDecoderResult.NEED_DATA;
		}

		try {
			byte[] bytes = new byte[ctx.getMessageLength()];

			//데이터를 가져온다.
			input.get(bytes, 0, ctx.getMessageLength());
			// The whole frame, header included, goes out as a raw byte[]; the finally block resets
			// the context on success and on failure alike.
			decoderOutput.write(bytes);
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			Log.severe(this.getLogger(), this.getClass().getName(), "[" + "decode#ERROR]" + ioSession, ex);
			throw ex;
		} finally {
			ctx.reset();
		}
	}

	/**
	 * Leaves the session's decode context in place.
	 */
	@Override
	public void finishDecode(IoSession ioSession, ProtocolDecoderOutput decoderOutput) throws Exception {
		// nothing
	}
	
	/**
	 * Drains every remaining byte from the buffer and renders it as hex for an error message, or
	 * returns an empty string when nothing is left.
	 */
	private String getRemainData(IoBuffer input){
		byte[] buf = null;
		
		if (input.remaining() > 0) {
			buf = new byte[input.remaining()];
			input.get(buf);
		}
		return buf!=null?"Remained HEX data ["+HexaUtil.byteArrayToHex(buf, true)+"]\n":"";
	}
}
