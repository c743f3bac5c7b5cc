/*
 * Frames messages that carry their own body length as a text number in the header, for a MINA
 * demultiplexing decoder. The constructor reads the common header length, the length field's
 * offset and width, and whether the header counts the length field. decodable reads and parses the
 * length field into the session's decode context. decode adds a header length derived from the
 * settings and copies that many bytes. A missing, non-numeric or negative length drains the rest
 * of the buffer into the error text and answers NOT_OK.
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
 * 온라인 Decoder.
 */
public class TcpK702OnlineDecoder extends AbstractTcpDecoder implements MessageDecoder {
		
        /** 전문 전체길이에 전문길이 자체를 포함 여부 */
        private boolean isIncludeDataLength = true ;

		protected int buffSize;

		/** datalen offset */
		protected int dataLenOffset;

		/** datalen length */
		private int dataLenLength;
		
		/** 공통부 길이 */
    	private int commonHeaderLength = 0 ;

		final static String DECODE_CONTEXT_NAME = TcpK702OnlineDecoder.class.getSimpleName() + ".Context";
		
		/** character set */
		private String charset = "UTF-8";

		public TcpK702OnlineDecoder(Map<String, String> propertyMap, Logger logger) {
			super();
	
			setLogger(logger);

			// 공통부 길이
			this.commonHeaderLength = NumberUtil.toInt(propertyMap.get("commonheaderlength"),0);
			
			// Data length offset
			this.dataLenOffset = NumberUtil.toInt(propertyMap.get("datalenoffset"),0);
			
			// Data length length
			this.dataLenLength = NumberUtil.toInt(propertyMap.get("datalenlength"),4);
			
            // The field starts as true, but a missing property sets it to false, so the declared
            // initial value never survives construction.
            this.isIncludeDataLength = propertyMap.get("isincludedatalength") == null ? false : Boolean.parseBoolean(propertyMap.get("isincludedatalength")); 
			
			charset = propertyMap.get("charset") != null ? propertyMap.get("charset") : charset;
			
		}

		public MessageDecoderResult decodable( IoSession session, IoBuffer input ) {
			
			DecodeContext ctx = getDecodeContext( session, DECODE_CONTEXT_NAME );
			try {
				if ( ctx.getMessageLength() == -1 ) {
					// commonHeaderLength > dataLenOffset checking
					if(this.commonHeaderLength > this.dataLenOffset) {
						if( input.remaining() < this.commonHeaderLength )
						{ return MessageDecoderResult.NEED_DATA; }
					}else{
						if( input.remaining() < (this.commonHeaderLength + (this.dataLenOffset + this.dataLenLength ) ) )
						{ return MessageDecoderResult.NEED_DATA; }						
					}
					
					byte[] data = new byte[this.dataLenLength];
					if(this.dataLenOffset>0) input.position( input.position() + this.dataLenOffset );
					input.get( data, 0, this.dataLenLength );
					// The default width is 4, so with offset 0 a stream starting "0100" yields a
					// body length of 100.
					String lenStr = new String(data).trim();
			         if(Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass().getName(), "MESSAGE HEADER LEN [" + lenStr + "]");
					if ( lenStr != null && lenStr.length() > 0 )
					{
						try
						{
							int messageLength = Integer.parseInt( lenStr );
							// A negative value is turned into the same error as text that is not a
							// number, so both drain the buffer and answer NOT_OK.
							if ( messageLength < 0 ) throw new NumberFormatException( lenStr );
							ctx.setMessageLength( messageLength );
						}
						catch ( Exception ex )
						{
							String remainData = getRemainData( input );
							throw new IllegalStateException( remainData + "session info  " +getSessionStatus(session)
											+" #Invalid message length - must be number type : '" + lenStr + "'" );
						}
					}
					else
					{
						String remainData = getRemainData( input );
						throw new IllegalStateException( remainData + "session info " +getSessionStatus(session)
										+" #Invalid message length - must be number type and more than 0" );
					}
				}
				return MessageDecoderResult.OK;
			} catch ( Exception ex ) {
				Log.severe( getLogger(), this.getClass().getName(), ex.getLocalizedMessage(), ex );
				ctx.reset();
				return MessageDecoderResult.NOT_OK;
			}
		}

		/**
		 * With the defaults (no header, offset 0, width 4, flag false), headerLength is 4, so
		 * "0100" makes decode read 104 bytes: the prefix plus 100 body bytes. With header 30,
		 * offset 10 and flag false it becomes 30 + 4 - 4 = 30; with flag true it is 30 - 4 = 26.
		 */
		public MessageDecoderResult decode( IoSession session, IoBuffer input, ProtocolDecoderOutput decoderOutput ) throws Exception {
			int headerLength = 0;
			if(this.isIncludeDataLength) {
				headerLength = this.commonHeaderLength ;
			}else {
				headerLength = this.commonHeaderLength + this.dataLenLength ;
			}
			
			if ( this.commonHeaderLength > this.dataLenOffset ){
				headerLength = headerLength - this.dataLenLength;				
			}
			
			DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);
			
			// Counted from the buffer position decode is given, so the length prefix and header
			// are part of the written message.
			if ( input.remaining() < ctx.getMessageLength() + headerLength ) { return MessageDecoderResult.NEED_DATA; }
			try
			{
				byte[] bytes = new byte[ctx.getMessageLength() + headerLength];
				input.get( bytes, 0, ctx.getMessageLength() + headerLength );
				decoderOutput.write( bytes );
				return MessageDecoderResult.OK;
			}
			catch ( Exception ex )
			{
				Log.severe( getLogger(), this.getClass().getName(), "[decode#ERROR]" + session, ex );
				throw ex;
			}
			finally
			{
				// Resetting to -1 makes the next decodable call read a new length field.
				ctx.reset();
			}
		}

	    public void finishDecode(IoSession session, ProtocolDecoderOutput decoderOutput) throws Exception {
	    	session.removeAttribute(DECODE_CONTEXT_NAME);
	    }
	    
		/**
		 * Consumes all remaining bytes so they can be put into the error message as hex; returns
		 * "" when the buffer is empty.
		 */
		private String getRemainData( IoBuffer input ) {
			byte[] buf = null;
			if ( input.remaining() > 0 )
			{
				buf = new byte[input.remaining()];
				input.get( buf );
			}
			return buf != null ? "Remained HEX data [" + HexaUtil.byteArrayToHex( buf, true ) + "]\n" : "";
		}		
}
