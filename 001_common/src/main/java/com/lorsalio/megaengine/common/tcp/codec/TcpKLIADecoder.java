/*
 * Frames KLIA messages for a MINA demuxing codec by working out each message's total length from a
 * transaction code in its header. decodable waits for commonHeaderLength bytes, reads the code at
 * txLenOffset and stores the computed length in a per-session DecodeContext. decode then waits
 * until that many bytes are buffered, emits them as one byte array and resets the context. An
 * unknown code or a bad length field makes decodable log, reset and answer NOT_OK.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

/**
 * <pre>
 * client, 중계 
 * KLIA
 * DECODER
 * </pre>
 */
public class TcpKLIADecoder extends AbstractTcpDecoder implements MessageDecoder {

	/**
	 * Context
	 * 
	 * @see {@link DecodeContext}
	 */
	final static String DECODE_CONTEXT_NAME = TcpKLIADecoder.class.getSimpleName() + ".Context";
	private String charset = "UTF-8";
	/**
	 * Minimum number of buffered bytes before the tx code is read; below it decodable answers
	 * NEED_DATA without touching the context.
	 */
	private int commonHeaderLength;  // hex(6e) [110]
	/**
	 * Distance from the message start to the tx code. Reading the code leaves the position at
	 * txLenOffset+txLenLength, so the branches below subtract that sum to reach their fixed
	 * offsets from the message start.
	 */
	private int txLenOffset;
	private int txLenLength;
	protected int dataLenOffset;
	protected int buffSize;

	/**
	 * constructor 
	 * @param propertyMap 설정값 (charset, commonheaderlength[Default 110], txlenoffset[Default 15], txlenlength[Default 3])
	 * @param logger logger
	 */
	public TcpKLIADecoder(Map<String, String> propertyMap, Logger logger) {
		super();
		//	logger 가 넘어와야함
		setLogger(logger);
		this.charset = propertyMap.get("charset")!=null?propertyMap.get("charset"):this.charset;
		// Defaults of 110, 15 and 3 are the fallback values given to NumberUtil.toInt.
		this.commonHeaderLength = NumberUtil.toInt(propertyMap.get("commonheaderlength"), 110);
		this.txLenOffset = NumberUtil.toInt(propertyMap.get("txlenoffset"), 15);
		this.txLenLength = NumberUtil.toInt(propertyMap.get("txlenlength"), 3);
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
 
			// A length of -1 means this session's header has not been parsed yet. Once a length is
			// set, later calls return OK at once, and decode itself waits for the full message.
			if (ctx.getMessageLength() == -1) {				
				byte req[] = new byte[this.txLenLength];
				if (this.txLenOffset > 0) input.position(input.position()+this.txLenOffset); //offset이 있으면 위치를 이동
				input.get(req, 0, this.txLenLength);	//TX 코드 읽어오기 
				String txCd = new String(req).trim();
				if (Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass().getName(), "MESSAGE TX CODE [" + txCd + "]");
				switch(txCd){
				// Codes 001 to 004 and 620 have fixed total lengths of 133 and 121 bytes.
				case "001":
				case "002":
				case "003":
				case "004":
					ctx.setMessageLength(Integer.parseInt("133"));
					break;
				case "620":
					ctx.setMessageLength(Integer.parseInt("121"));	
					break;	
				case "300":
					{
						// 115 offset 의 3 byte 길이값 + 고정부(115+3+3) 가 전문 전체 길이
						int bizBuffLen = 3;
						// The position is now at 18 with the defaults, so the check below needs
						// 115+3-18 = 100 more bytes, meaning the message must hold at least 118
						// bytes.
						int tempPosition = 115;
						
						// 버퍼 가져오기
						byte[] tmpBizBuff = new byte[bizBuffLen];
						if (input.remaining() < tempPosition + bizBuffLen - (this.txLenOffset+this.txLenLength)) return MessageDecoderResult.NEED_DATA;
						input.position(input.position() + (tempPosition - (this.txLenOffset+this.txLenLength)));
						input.get(tmpBizBuff, 0, bizBuffLen);
						String tmpBizBuffStr = new String(tmpBizBuff).trim();
						int bizLen = Integer.parseInt(tmpBizBuffStr);
						if (bizLen < 0) {
							String remainData = getRemainData(input);
							throw new IllegalStateException(remainData+ "session info  " + getSessionStatus(ioSession) + " #Invalid message length - [" + tmpBizBuffStr + "]");
						}
						// The total is the body length plus the 121-byte fixed part; for example,
						// a length field of "050" gives 171.
						int tail = bizLen+(tempPosition+bizBuffLen+3);
						ctx.setMessageLength(tail);
					}					
					break;	
				case "310":
				case "320":
				case "330":
					{
						int ieBuffLen = 4; // 1개 레코드길이 length
						int ieBuffSeq = 51;
						// 버퍼 가져오기
						byte[] dataBuff = new byte[ieBuffLen];
						// This read of bytes 51 to 54 has no length check of its own; it relies on
						// commonHeaderLength (110 by default) already guaranteeing that those
						// bytes are present.
						input.position(input.position() + (ieBuffSeq- (this.txLenOffset+this.txLenLength)));
						input.get(dataBuff, 0, ieBuffLen);
						String ieBuff = new String(dataBuff).trim();
						
						int bizBuffLen = 3; // 반복횟수 length
						int countSeq = 118;
						// 버퍼 가져오기
						byte[] dataBuff2 = new byte[bizBuffLen];
						// At least 118-55+3 = 66 more bytes are needed, so the message must hold
						// at least 121 bytes before the count at offset 118 can be read.
						if (input.remaining() < countSeq - (ieBuffSeq+ieBuffLen) + bizBuffLen) return MessageDecoderResult.NEED_DATA;
						input.position(input.position() + (countSeq-(ieBuffSeq+ieBuffLen)));
						input.get(dataBuff2, 0, bizBuffLen);
						String recordCountStr = new String(dataBuff2).trim();
						
						// 전문 전체 길이: 1개 레코드길이 * 반복횟수 + 전문 고정길이(121)
						int dataLen = 0;
						// After trimming, both fields must keep their full widths of 4 and 3
						// characters, so space padding is rejected even if the digits are valid.
						if (StringUtils.isNotEmpty(ieBuff) == false || ieBuff.length() != ieBuffLen || StringUtils.isNotEmpty(recordCountStr) == false || recordCountStr.length() != bizBuffLen) {
							String remainData = getRemainData(input);
							throw new IllegalStateException(remainData+ "session info  " + getSessionStatus(ioSession) + " #Invalid message length - must be more than 0");
						}
						int recordLen = Integer.parseInt(ieBuff);
						int recordCount = Integer.parseInt(recordCountStr);
						if (recordLen < 0 || recordCount < 0) {
							String remainData = getRemainData(input);
							throw new IllegalStateException(remainData+ "session info  " + getSessionStatus(ioSession) + " #Invalid message length - [" + ieBuff + "][" + recordCountStr + "]");
						}
						dataLen = recordLen * recordCount;
						// For example, a record length of "0020" and a count of "005" give 121+100
						// = 221. The largest fields, 9999 × 999, still fit in an int.
						ctx.setMessageLength(Integer.parseInt("121")+dataLen);
					}
					break;
				default:
					//이곳까지 오면 무조건 Reset처리
					String remainData = getRemainData(input);
					// The thrown exception is caught below, so an unknown code resets the context
					// and yields NOT_OK.
					throw new IllegalStateException(remainData+ "session info  " + getSessionStatus(ioSession) + " #Invalid TxCode - [" + txCd + "]" );
				}				
			}
			//데이터 길이가 정의된 길이보다 길거나 같으면 데이터 있다고 처리 
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			// Any failure, such as a bad number, clears the partial state so
			// the next attempt parses the header again.
			Log.severe(getLogger(), this.getClass().getName(), ex.getLocalizedMessage(), ex);
			ctx.reset();
			return MessageDecoderResult.NOT_OK;
		}
	}

	@Override
	public MessageDecoderResult decode(final IoSession ioSession, final IoBuffer input, final ProtocolDecoderOutput output) throws Exception {
		final DecodeContext ctx = getDecodeContext(ioSession, DECODE_CONTEXT_NAME);
		// This return is outside the try, so the finally reset does not run and the computed
		// length survives until enough bytes arrive.
		if (input.remaining() < ctx.getMessageLength() ) return MessageDecoderResult.NEED_DATA; // 모자라니까 기다려해달래
		// The finally block resets the context after each copy or failure, so the next message
		// parses its own header.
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

	/**
	 * Reads every remaining byte to build a hex dump for error messages, which consumes the
	 * buffer; it returns an empty string when nothing is left.
	 */
	private String getRemainData(IoBuffer in) {
		byte remain[] = null;
		if (in.remaining() > 0) {
			remain = new byte[in.remaining()];
			in.get(remain);
		}
		String remainData = remain != null ? "Remained HEX data [" + HexaUtil.byteArrayToHex(remain, true) + "]\n" : "";
		Log.warn(getLogger(), this.getClass().getName(), "remainData [" +  remainData + "]");
		return remainData;
	}
}
