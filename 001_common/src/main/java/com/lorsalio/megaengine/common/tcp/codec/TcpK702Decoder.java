/*
 * Frames messages whose size depends on a three-character transaction code in the header, for a
 * MINA demultiplexing decoder. decodable reads the code at a configured offset and derives the
 * total length from it: 116 for 001 to 004, 76 for 620, 76 plus a last-sequence field for 300, and
 * 76 plus record size times record count for 310, 320 and 330. The length goes into the session's
 * decode context, and decode copies that many raw bytes and resets the context. An unknown code or
 * a bad length field drains and logs the rest of the buffer and answers NOT_OK.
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
 * K702 DECODER
 */
public class TcpK702Decoder extends AbstractTcpDecoder implements MessageDecoder {
	
	final static String DECODE_CONTEXT_NAME = TcpK702Decoder.class.getSimpleName() + ".Context";
	
	protected int buffSize;
	
	/** character set */
	private String charset = "UTF-8";
	
	/** 공통부 헤더 길이 */
	private int commonHeaderLength;
	
	/** 전문코드 offset */
	private int txLengOffset;	
	
	/** 전문코드 길이*/
	private int txLenLength;
	
	/** One Record size offset */
	private int oneRecordOffset;	
	
	/** One Record size length */
	private int oneRecordLength;
	
	/** Record Count offset */
	private int recordCountOffset;
	
	/** Record Count length */
	private int recordCountLength;

	protected int dataLenOffset;

	/**
	 * Defaults describe a layout with the code at bytes 17 to 19, the record size at bytes 58 to
	 * 61 and the record count at bytes 73 to 75, each offset counted from the message start.
	 */
	public TcpK702Decoder(Map<String, String> propertyMap, Logger logger) {

		setLogger(logger);
		
		charset = propertyMap.get("charset") != null ? propertyMap.get("charset") : charset;

		this.commonHeaderLength = NumberUtil.toInt(propertyMap.get("commonheaderlength"), 65);
		this.txLengOffset = NumberUtil.toInt(propertyMap.get("txlenoffset"), 17);
		this.txLenLength = NumberUtil.toInt(propertyMap.get("txlenlength"), 3);		
		this.oneRecordOffset = NumberUtil.toInt(propertyMap.get("onerecordoffset"), 58);
		this.oneRecordLength = NumberUtil.toInt(propertyMap.get("onerecordlength"), 4);
		this.recordCountOffset = NumberUtil.toInt(propertyMap.get("recordcountoffset"), 73);
		this.recordCountLength = NumberUtil.toInt(propertyMap.get("recordcountlength"), 3);
		
	}

	public MessageDecoderResult decodable(IoSession ioSession, IoBuffer input) {
	
		DecodeContext ctx = getDecodeContext(ioSession, DECODE_CONTEXT_NAME);
		
		try {
			// This check only guarantees the first 65 bytes by default; the branches below that
			// read past that point make their own remaining checks.
			if (input.remaining() < this.commonHeaderLength) return MessageDecoderResult.NEED_DATA;
				
			if (ctx.getMessageLength() == -1) {

				byte[] txData = new byte[this.txLenLength];
				// Reads advance the position, so later offsets are converted into skips relative
				// to the end of the code field, which is 20 bytes from the start with the
				// defaults.
				if (this.txLengOffset > 0) input.position( input.position() + this.txLengOffset );
				input.get(txData, 0, this.txLenLength);
				String txStr = new String(txData).trim();
				if(Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass().getName(), "MESSAGE TX CODE [" + txStr + "]");
			    
		    	/** Tx code 별 전문 Size
		    	 * 
		    	 * 001,002,003,004 ==> 116 Byte
		    	 * 310,320,330 ==> 공통부 76Byte + 1건 레코드크기 * 레코드 건수
		    	 * 300 ==> 공통부 76Byte + 마지막 Seq
		    	 * 620 ==> 공통부 Fixed 76Byte
		    	 */
				if("001".equals(txStr) ||  "002".equals(txStr)||"003".equals(txStr)|| "004".equals(txStr)){
					// Codes 001 to 004 always mean a 116-byte message and 620 a 76-byte message,
					// whatever the header holds.
					ctx.setMessageLength(Integer.parseInt("116"));
			    } else if("620".equals(txStr)){
				   ctx.setMessageLength(Integer.parseInt("76"));
			    } else if("300".equals(txStr)) {
			    	// Unlike the other branches, this one uses fixed numbers: after the code the
			    	// position is 20 bytes in, so skipping 50 reads the three-byte last sequence
			    	// at bytes 70 to 72; e.g. "040" gives 76 + 40 = 116.
			    	if (input.remaining() < 53 ) { return MessageDecoderResult.NEED_DATA; }
			    	byte[] lastSeq = new byte[3];
			    	input.position(input.position() + 50); 
			    	input.get(lastSeq, 0, 3);
			    	String lastSeqStr = new String(lastSeq).trim();
			    	int lastSeqLen = Integer.parseInt(lastSeqStr);
			    	if (lastSeqLen < 0) {
			    		String remainData = getRemainData( input );
			    		throw new IllegalStateException(remainData + "session info  " +getSessionStatus(ioSession)
							+" #Invalid message length - must not be negative : '" + lastSeqStr + "'");
			    	}
			    	ctx.setMessageLength(Integer.parseInt("76") + lastSeqLen);
			    } else if("310".equals(txStr) || "320".equals(txStr) || "330".equals(txStr)) {

			    	// 56 bytes past the code, i.e. through byte 75, covers both count fields with
			    	// the defaults.
			    	if (input.remaining() < 56 )
			    	{ return MessageDecoderResult.NEED_DATA; }
			    	
			    	byte[] oneRecordSize = new byte[this.oneRecordLength];
			    	// With the defaults the skip is 58 - (17 + 3) = 38, landing on byte 58; the
			    	// next skip is 73 - (58 + 4) = 11, landing on byte 73.
			    	if (this.oneRecordOffset > 0) input.position( input.position() + this.oneRecordOffset - (this.txLengOffset + this.txLenLength) );
			    	input.get(oneRecordSize, 0, this.oneRecordLength);
			    	String oneRecordStr = new String(oneRecordSize).trim();
			    	
			    	byte[] recordCount = new byte[this.recordCountLength];
			    	if (this.recordCountOffset > 0) input.position( input.position() + this.recordCountOffset - (this.oneRecordOffset + this.oneRecordLength) );
			    	input.get(recordCount, 0, this.recordCountLength);
			    	String recordCountStr = new String(recordCount).trim();
			    	
			    	int dataLen = 0;
			    	// Both fields must fill their full width after trimming, so space-padded
			    	// values are rejected.
			    	if (StringUtils.isNotEmpty(oneRecordStr) && oneRecordStr.length() == 4
			    	 && StringUtils.isNotEmpty(recordCountStr) && recordCountStr.length() == 3) {
			    		int oneRecordLen = Integer.parseInt(oneRecordStr);
			    		int recordCountNum = Integer.parseInt(recordCountStr);
			    		if (oneRecordLen < 0 || recordCountNum < 0) {
			    			String remainData = getRemainData( input );
			    			throw new IllegalStateException(remainData + "session info  " +getSessionStatus(ioSession)
								+" #Invalid message length - must not be negative");
			    		}
			    		// E.g. record size "0100" and count "005" give 500 data bytes and a
			    		// message length of 76 + 500 = 576.
			    		dataLen = oneRecordLen*recordCountNum ;
			    		ctx.setMessageLength(Integer.parseInt("76") + dataLen);
			    	} else {
			    		String remainData = getRemainData( input );
			    		throw new IllegalStateException(remainData + "session info  " +getSessionStatus(ioSession)
							+" #Invalid message length - must be more than 0");
			    	}
			    } else {
			    	// Reaching here consumes everything left in the buffer so it can be logged in
			    	// hex; the catch below then answers NOT_OK.
			    	String remainData = getRemainData( input );
		    		throw new IllegalStateException( remainData + "session info  " +getSessionStatus(ioSession)
							+" #Invalid TxCode - [" + txStr + "]");
			    }
			    
			}
            return MessageDecoderResult.OK;
        } catch (Exception ex) {
        	Log.severe(getLogger(), this.getClass().getName(), ex.getLocalizedMessage(), ex);
            ctx.reset();
            return MessageDecoderResult.NOT_OK;
        }
	}

	/**
	 * Unlike the fixed-length decoders, the bytes are written as read, with no NUL trimming.
	 */
	public MessageDecoderResult decode(IoSession ioSession, IoBuffer input, ProtocolDecoderOutput decoderOutput) throws Exception {
		DecodeContext ctx = getDecodeContext(ioSession, DECODE_CONTEXT_NAME);
        	if (input.remaining() < ctx.getMessageLength()) {
            		return MessageDecoderResult.NEED_DATA;
        	}
        	
        	try {
        		byte[] bytes = new byte[ctx.getMessageLength()];
        		input.get(bytes, 0, ctx.getMessageLength());
        		decoderOutput.write(bytes);
        		return MessageDecoderResult.OK;
        	} catch (Exception ex) {
        		Log.severe(getLogger(), this.getClass().getName(), "[decode#ERROR]" + ioSession, ex);
            	throw ex;
        	} finally {
            	ctx.reset();
        	}
	}

	public void finishDecode(IoSession session, ProtocolDecoderOutput decoderOutput) throws Exception {
	}
	
	/**
	 * Consumes every remaining byte of the buffer, returning them as a hex dump followed by a
	 * newline, or "" when nothing is left; the result is also logged at warning level.
	 */
	private String getRemainData( IoBuffer input ) {
		byte[] buf = null;
		if (input.remaining() > 0) {
    		buf = new byte[input.remaining()];
    		input.get(buf);
		}
    	String remainData = buf != null ? "Remained HEX data [" +HexaUtil.byteArrayToHex(buf, true)+"]\n" :"";
    	Log.warn(getLogger(), this.getClass().getName(), "remainData [" + remainData + "]");
    	return remainData;
	}
}
