/*
 * Frames length-prefixed messages whose length field may sit inside a fixed common header.
 * decodable waits for enough bytes to see the field, parses its trimmed decimal text into the
 * session's DecodeContext, and rejects empty, non-numeric or non-positive values. decode adds a
 * header size derived from the configuration to that length and waits until the whole frame is
 * buffered. It then emits the frame as a byte[] and resets the context; finishDecode removes the
 * context from the session.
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

/**
 * 본전문외 부가 전문의 길이도 포함하는 프로토콜
 *
 */
public class TcpDecoder extends AbstractTcpDecoder implements MessageDecoder {
	protected int buffSize;
	protected int dataLenOffset;
	private int dataLenLength; 
	private int commonHeaderLength = 0;
	private boolean isIncludeDataLength = true;
	static final String DECODE_CONTEXT_NAME = TcpDecoder.class.getSimpleName() + ".Context";
	
	private String charset = "UTF-8";

	public TcpDecoder(Map<String, String> propertyMap, Logger logger) {
		this.setLogger(logger);
		this.commonHeaderLength = NumberUtil.toInt(propertyMap.get("commonheaderlength"), 0);
		this.dataLenOffset = NumberUtil.toInt(propertyMap.get("datalenoffset"), 0);
		this.dataLenLength = NumberUtil.toInt(propertyMap.get("datalenlength"), 4);
		// When the property is absent the flag is false, which replaces the true initializer.
		this.isIncludeDataLength = propertyMap.get("isincludedatalength")==null?false:Boolean.parseBoolean(propertyMap.get("isincludedatalength"));
		this.charset = propertyMap.get("charset") != null ? propertyMap.get("charset") : charset;
	}

	@Override
	public MessageDecoderResult decodable(IoSession ioSession, IoBuffer input) {
		DecodeContext ctx = this.getDecodeContext(ioSession, DECODE_CONTEXT_NAME);

		try {
			
			if (ctx.getMessageLength() == -1) {
				//유효성 체크에 필요한 헤더 길이를 확보하지 못한 상태인 경우 바로 NEED_DATA를 리턴하여 더 수신하도록 유도한다.
				if(this.commonHeaderLength>this.dataLenOffset){
					if(input.remaining() < this.commonHeaderLength){
						return MessageDecoderResult.NEED_DATA;
					}
				}else{
					if (input.remaining() < (this.dataLenOffset+this.dataLenLength)) {
						return MessageDecoderResult.NEED_DATA;
					}
				}
				
				byte[] data = new byte[this.dataLenLength];

				if (this.dataLenOffset > 0) {
					input.position(input.position() + this.dataLenOffset);
				}

				input.get(data, 0, this.dataLenLength);

				// Trimming lets space-padded values such as " 120" parse; blank text is rejected
				// just below.
				String lenStr = new String(data).trim();

				if (Log.isFineEnabled(this.getLogger())) {
					Log.fine(this.getLogger(), this.getClass().getName(),
							"MESSAGE HEADER LEN [" + lenStr + "]");
				}

				if (lenStr == null || lenStr.length() <= 0) {
					// The message is built by draining the rest of the buffer, so those bytes are
					// consumed before NOT_OK is returned.
					String remainData = getRemainData(input);
					throw new IllegalStateException(remainData +"session info "+getSessionStatus(ioSession)+" #Invalid message length - must be number type and more than 0");
				}

				try {
					ctx.setMessageLength(Integer.parseInt(lenStr));

					
					if (ctx.getMessageLength() <= 0) {
						String remainData = getRemainData(input);
						throw new IllegalStateException(remainData +"session info  " + getSessionStatus(ioSession) + " #Invalid message length - must be more than 0");
					}
				} catch (Exception ex) {
					String remainData = getRemainData(input);
					throw new IllegalStateException(remainData +"session info  " + getSessionStatus(ioSession) + " #Invalid message length - must be number type : '" + lenStr + "'");
				}
			}

			// A length stored by an earlier call is reused without reading the field again.
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			// no hope to decode ever...
			Log.severe(this.getLogger(), this.getClass().getName(), ex.getLocalizedMessage(), ex);
			// Any rejection is logged, drops the pending length and answers NOT_OK.
			ctx.reset();
			return MessageDecoderResult.NOT_OK;
		}
	}

	@Override
	public MessageDecoderResult decode(IoSession ioSession, IoBuffer input, ProtocolDecoderOutput decoderOutput)
			throws Exception {
		//길이 필드가 공통 헤더 안에 있으면 헤더 길이에서 길이 필드를 뺀다.
		int headerLength = (this.isIncludeDataLength?0:this.dataLenLength)+this.commonHeaderLength;
		// Example: header 20, offset 8, field 4, flag false gives 4 + 20 - 4 = 20, so a field of
		// "0100" yields a 120-byte frame; with the flag true it is 0 + 20 - 4 = 16, so 116 bytes.
		// With header 0 and offset 0 the subtraction is skipped: 4 + 0 = 4.
		if(this.commonHeaderLength>this.dataLenOffset) headerLength = headerLength-this.dataLenLength;  
			
		DecodeContext ctx = this.getDecodeContext(ioSession, DECODE_CONTEXT_NAME);

		//데이터 부족시 데이터를 더 모으기 위해 NEED_DATA를 리턴
		if (input.remaining() < ctx.getMessageLength()+ headerLength) {
			// Returning before the try keeps the stored length for the next round.
			return MessageDecoderResult.NEED_DATA;
		}

		try {
			byte[] bytes = new byte[ctx.getMessageLength()+ headerLength];

			//데이터를 가져온다.
			input.get(bytes, 0, ctx.getMessageLength()+ headerLength);
		    
			decoderOutput.write(bytes);
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			Log.severe(this.getLogger(), this.getClass().getName(), "[" + "decode#ERROR]" + ioSession, ex);
			throw ex;
		} finally {
			// Reset runs whether the frame was written or reading failed, so the next call reads a
			// fresh length field.
			ctx.reset();
		}
	}

	@Override
	public void finishDecode(IoSession ioSession, ProtocolDecoderOutput decoderOutput) throws Exception {
		// Discards this decoder's per-session context, including any length still pending.
		ioSession.removeAttribute(DECODE_CONTEXT_NAME);
	}
	
	/**
	 * Consumes every remaining byte and returns it as a hex string for error messages, or an empty
	 * string when the buffer is empty.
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
