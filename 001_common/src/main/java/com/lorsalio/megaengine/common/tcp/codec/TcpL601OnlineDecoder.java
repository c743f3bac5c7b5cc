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
 * 고정길이 100 - L601 기반
 * 공통헤더길이 100
 * TX 코드 0210:고정길이 4096 / 그 외:고정길이 100
 * Decoder
 * </pre>
 */
public class TcpL601OnlineDecoder extends AbstractTcpDecoder implements MessageDecoder {

	/**
	 * Context
	 * 
	 * @see {@link DecodeContext}
	 */
	final static String DECODE_CONTEXT_NAME = TcpL601OnlineDecoder.class.getSimpleName() + ".Context";
	private String charset = "UTF-8";
	private int commonHeaderLength = 0;// default length
	protected int dataLenOffset;
	protected int buffSize;
	private int txLenOffset;
	private int txLenLength;

	/**
	 * 
	 * @param propertyMap 설정값 (commonheaderlength[Default 100], charset, txlenoffset[Default 12], txlenlength[Default 4])
	 * @param logger logger
	 */
	public TcpL601OnlineDecoder(Map<String, String> propertyMap, Logger logger) {
		super();
		//	logger 가 넘어와야함
		setLogger(logger);
		// Defaults: a 100-byte header and a 4-byte TX code at offset 12 (bytes 12 to 15). The
		// header length must cover txlenoffset + txlenlength, or the read below runs past the
		// buffered bytes and ends in NOT_OK.
		this.commonHeaderLength = NumberUtil.toInt(propertyMap.get("commonheaderlength"), 100);
		this.charset = propertyMap.get("charset")!=null?propertyMap.get("charset"):this.charset;
		this.txLenOffset = NumberUtil.toInt(propertyMap.get("txlenoffset"), 12);//TX 코드 OFFSET
		this.txLenLength = NumberUtil.toInt(propertyMap.get("txlenlength"), 4);//TX 코드 Length
	}

	/**
	 * 데이터 해더로 실제 데이터 길이를 구한다. -- Calculate final data length from data header info 
	 */
	@Override
	public MessageDecoderResult decodable(IoSession ioSession, IoBuffer input) {
		DecodeContext ctx = getDecodeContext(ioSession, DECODE_CONTEXT_NAME);
		try {
			// 설정된 “공통헤더길이” 만큼 수신되지 않은 경우에는 무처리(다음 패킷이 올때까지 대기한다.)
			if (input.remaining() < this.commonHeaderLength ) { // HEADER에 기록된 사이즈만큼 확보되지 않티만 return 
				return MessageDecoderResult.NEED_DATA; // 모자라니까 기다려해달래
			}
			// 기다리지않고 바로 읽는다.
			if (ctx.getMessageLength() == -1) {				
				byte req[] = new byte[this.txLenLength];
				// This moves the buffer position. decode copies from the current position, so it
				// relies on the demuxing caller restoring the position after decodable returns.
				if (this.txLenOffset > 0) input.position(input.position()+this.txLenOffset); //offset이 있으면 위치를 이동
				input.get(req, 0, this.txLenLength);	//TX 코드 읽어오기
				String txCd = new String(req).trim();
				if (Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass().getName(), "MESSAGE TYPE CODE [" + txCd + "]");
				// Every code maps to a length, so no TX code is rejected. 0210 means 4096 bytes,
				// and every other code, including 0207, means 100.
				switch(txCd){
				case "0210":	//FIXED 4096
					ctx.setMessageLength(Integer.parseInt("4096"));				
					break;
				case "0207":
				default:	//Default FIXED 100
					ctx.setMessageLength(Integer.parseInt("100"));
					break;
				}				
			}
			//데이터 길이가 정의된 길이보다 길거나 같으면 데이터 있다고 처리 
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			// Only exceptions lead here, such as a header shorter than the TX code field.
			Log.severe(getLogger(), this.getClass().getName(), ex.getLocalizedMessage(), ex);
			ctx.reset();
			return MessageDecoderResult.NOT_OK;
		}
	}

	/**
	 * A 4096-byte message is reported decodable once 100 header bytes are present. This method
	 * then waits with NEED_DATA until the rest arrives.
	 */
	@Override
	public MessageDecoderResult decode(final IoSession ioSession, final IoBuffer input, final ProtocolDecoderOutput output) throws Exception {
		final DecodeContext ctx = getDecodeContext(ioSession, DECODE_CONTEXT_NAME);
		// Returning before the try keeps the stored length while more bytes arrive.
		if (input.remaining() < ctx.getMessageLength() ) return MessageDecoderResult.NEED_DATA; // 모자라니까 기다려해달래
		try {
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
