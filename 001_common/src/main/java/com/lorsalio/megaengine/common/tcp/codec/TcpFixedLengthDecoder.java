/*
 * Splits a byte stream into messages of one configured size for a MINA demultiplexing decoder. The
 * size comes from the "fixeddatalength" property, with 2048 passed as the default. decodable waits
 * until that many bytes are buffered and records the size in the session's decode context. decode
 * then copies that many bytes, writes them after ByteUtils.trimNULL and resets the context.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.bytes.ByteUtils;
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
 * 고정길이 전문 Decoder.
 *
 */
public class TcpFixedLengthDecoder extends AbstractTcpDecoder implements MessageDecoder {
	protected int buffSize;
	
	/** 고정길이 데이터 사이즈 */
	private int fixedDataLength = 2048;
	
    final static String DECODE_CONTEXT_NAME = TcpFixedLengthDecoder.class.getSimpleName() + ".Context";

    public TcpFixedLengthDecoder(Map<String, String> propertyMap, Logger logger) {
        setLogger(logger);

        this.fixedDataLength = NumberUtil.toInt(propertyMap.get("fixeddatalength"), 2048);
    }

    public MessageDecoderResult decodable(IoSession ioSession, IoBuffer input) {
    	DecodeContext ctx = getDecodeContext(ioSession, DECODE_CONTEXT_NAME);
        try {
            // The size is recorded once per message; after decode resets the context to -1, the
            // next message is checked again.
            if (ctx.getMessageLength() == -1) {
                // Wait until the whole fixed-length message is available.
                if (input.remaining() < this.fixedDataLength) return MessageDecoderResult.NEED_DATA;

                if(Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass().getName(), "MESSAGE HEADER LEN [" + this.fixedDataLength + "]");

            	try {
            		ctx.setMessageLength(this.fixedDataLength);
            	} catch (Exception ex) {
            		throw new IllegalStateException("session info  " +getSessionStatus(ioSession)
            				+" #Invalid message length - must be number type : '"+this.fixedDataLength+"'");
            	}
            }
            return MessageDecoderResult.OK;
        } catch (Exception ex)  {
        	Log.severe(getLogger(), this.getClass().getName(), ex.getLocalizedMessage(), ex);
            ctx.reset();
            return MessageDecoderResult.NOT_OK;
        }
    }

    /**
     * Checks against the configured size rather than the context; e.g. with 2048 configured and
     * 3000 bytes buffered, one message is written and 952 bytes stay for the next call.
     */
    public MessageDecoderResult decode(IoSession ioSession, IoBuffer input, ProtocolDecoderOutput decoderOutput) throws Exception {
    	DecodeContext ctx = getDecodeContext(ioSession, DECODE_CONTEXT_NAME);
        if (input.remaining() < this.fixedDataLength) {
            return MessageDecoderResult.NEED_DATA;
        }

        try {
            byte[] bytes = new byte[this.fixedDataLength];
            input.get(bytes, 0, this.fixedDataLength);
            decoderOutput.write(ByteUtils.trimNULL(bytes));
            return MessageDecoderResult.OK;
        } catch (Exception ex) {
        	Log.severe(getLogger(), this.getClass().getName(), "[decode#ERROR]" + ioSession, ex);
            throw ex;
        } finally {
            // Resets even when the copy or write fails, so the next message is measured from
            // scratch.
            ctx.reset();
        }
    }

    /**
     * Dropping the attribute means a later decode on this session gets a newly created context.
     */
    public void finishDecode(IoSession session, ProtocolDecoderOutput decoderOutput) throws Exception {
    	session.removeAttribute(DECODE_CONTEXT_NAME);
    }
}
