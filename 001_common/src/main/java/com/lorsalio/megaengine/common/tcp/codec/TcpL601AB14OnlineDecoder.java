package com.lorsalio.megaengine.common.tcp.codec;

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
 * <pre>
 * client 수신용 
 * L601 - 고정길이
 * Decoder
 * </pre>
 */
public class TcpL601AB14OnlineDecoder extends AbstractTcpDecoder implements MessageDecoder {

	protected int buffSize;
	/** Context */
	final static String DECODE_CONTEXT_NAME = TcpL601AB14OnlineDecoder.class.getSimpleName() + ".Context";
	private String charset = "MS949";
	private int fixedDataLength = 4096;
	private int nextOffset;
	private int nextLength;
	/**
	 * 
	 * @param propertyMap 설정값 (charset, fixeddatalength[Default 4096])
	 * @param logger logger
	 */
	public TcpL601AB14OnlineDecoder(Map<String, String> propertyMap, Logger logger) {
		super();
		//	logger 가 넘어와야함
		setLogger(logger);
		
		this.charset = propertyMap.get("charset")!=null?propertyMap.get("charset"):this.charset;
		// Every message has the same length, taken from "fixeddatalength" (4096 by default).
		this.fixedDataLength = NumberUtil.toInt(propertyMap.get("fixeddatalength"), 4096);
	}
	
	/**
	 * 데이터 해더로 실제 데이터 길이를 구한다. -- Calculate final data length from data header info 
	 */
	@Override
	public MessageDecoderResult decodable(IoSession ioSession, IoBuffer input) {
		DecodeContext ctx = getDecodeContext(ioSession, DECODE_CONTEXT_NAME);
		try {
			// no data
			if (input.remaining() < fixedDataLength ) { // HEADER에 기록된 사이즈만큼 확보되지 않티만 return 
				return MessageDecoderResult.NEED_DATA; // 모자라니까 기다려해달래
			}
			// 기다리지 않고 바로 읽는다.
			if (ctx.getMessageLength() == -1) {
				
				if (input.remaining() < fixedDataLength ) { // HEADER에 기록된 사이즈만큼 확보되지 않티만 return 
					return MessageDecoderResult.NEED_DATA; // 모자라니까 기다려해달래
				}
				
				// Set once per message. decode resets the context after each message.
				ctx.setMessageLength(fixedDataLength);
				
			}
			//데이터 길이가 정의된 길이보다 길거나 같으면 데이터 있다고 처리 
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			// Clears the stored length so the next attempt starts fresh.
			Log.severe(getLogger(), this.getClass().getName(), ex.getLocalizedMessage(), ex);
			ctx.reset();
			return MessageDecoderResult.NOT_OK;
		}
	}

	/**
	 * Emits exactly one fixed-size block per call. Extra bytes, including a trailing partial
	 * block, stay buffered for later calls.
	 */
	@Override
	public MessageDecoderResult decode(final IoSession ioSession, final IoBuffer input, final ProtocolDecoderOutput output) throws Exception {
		final DecodeContext ctx = getDecodeContext(ioSession, DECODE_CONTEXT_NAME);
		// Returning before the try keeps the stored length while more bytes arrive.
		if (input.remaining() < ctx.getMessageLength() ) return MessageDecoderResult.NEED_DATA; // 모자라니까 기다려해달래
		try {
			if (Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass().getName(), "MESSAGE Deocde Length[" + ctx.getMessageLength() + "]");
			final byte req[] = new byte[ctx.getMessageLength()];
			input.get(req, 0, ctx.getMessageLength());
			output.write(req);
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			Log.severe(getLogger(), this.getClass().getName(), "[" + "decode#ERROR]" + ioSession, ex);
			throw ex;
		} finally {	ctx.reset(); }
	}

	/** Nothing to do */
	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {}
}
