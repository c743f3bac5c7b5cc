/*
 * Splits a byte stream into fixed-length messages for a MINA demultiplexing decoder, where each
 * message's length is chosen by a code read from a fixed slice of its header. The constructor
 * reads the slice position and a code-to-length table from the property map, and a bad setting
 * fails construction with IllegalArgumentException. decodable reads the code, looks up its length
 * and stores it in a per-session context kept as a session attribute. decode then cuts that many
 * bytes, writes them after ByteUtils.trimNULL and resets the context for the next message.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

/**
 * 고정길이 전문 Decoder.
 *
 */
public class TcpFixedLengthBaseInfoDecoder extends AbstractTcpDecoder implements MessageDecoder {
    /** BASE INFO 고정길이 시작 위치 */
    private int fixedBaseInfoOffset = -1;
    /** BASE INFO 고정길이 */
    private int fixedBaseInfoLength = -1;
    /**
     * Maps a header code, exactly as read from the wire, to the total byte length of a message
     * carrying that code; filled once by parseFixedLengthInfos.
     */
    private Map<String, Integer> fixedLengthMap = new HashMap<String, Integer>();


    /**
     * Per-session decode state that adds the looked-up message length to the base context; -1
     * means no length has been chosen yet.
     */
    protected class FixedLengthDecodeContext extends DecodeContext {
        private int fixedLength = -1;
        protected FixedLengthDecodeContext() {
            super();
        }
        public int getFixedLength() {
            return fixedLength;
        }
        public void setFixedLength(int fixedLength) {
            this.fixedLength = fixedLength;
        }
        /**
         * Clears the chosen length together with the base state, so a message after decode or a
         * failed decodable is looked up again.
         */
        @Override
        public void reset() {
            super.reset();
            this.fixedLength = -1;
        }
    }

	final static String DECODE_CONTEXT_NAME = TcpFixedLengthBaseInfoDecoder.class.getSimpleName() + ".Context";

	/**
	 * Overridden so the session attribute holds the subclass that has fixedLength; it is created
	 * on first use and the same instance is returned on later calls for the session.
	 */
	@Override
	protected FixedLengthDecodeContext getDecodeContext(IoSession session, String contextName) {
		FixedLengthDecodeContext context = (FixedLengthDecodeContext) session.getAttribute(contextName);
		if(context == null) {
			context = new FixedLengthDecodeContext();
			session.setAttribute(contextName, context);
		}
		return context;
	}

    /**
     * The base info must be parsed before the table; either parse throws IllegalArgumentException,
     * so no decoder is built from incomplete settings.
     */
    public TcpFixedLengthBaseInfoDecoder(Map<String, String> propertyMap, Logger logger) {
        setLogger(logger);

        parseFixedBaseInfo(propertyMap);
        parseFixedLengthInfos(propertyMap);
    }

    public MessageDecoderResult decodable(IoSession session, IoBuffer input) {
    	FixedLengthDecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);
        try {
            if(ctx.getMessageLength() == -1) {
                // The whole code slice must be buffered before it is read; e.g. with base info
                // "10,3" at least 13 bytes are needed.
                if (input.remaining() < (this.fixedBaseInfoOffset + this.fixedBaseInfoLength)) return MessageDecoderResult.NEED_DATA;

                byte[] bytes = new byte[this.fixedBaseInfoLength];
                int start = input.position();
                input.position(start + this.fixedBaseInfoOffset);
                input.get(bytes, 0, this.fixedBaseInfoLength);
                // Puts the position back at the message start so decode copies the message from
                // its first byte, header included.
                input.position(start);

                // Decoded with the platform default charset; the result is used as a map key as
                // is, so padding spaces are part of the code.
                String fixedInfo = new String(bytes);
                Log.info(getLogger(), this.getClass().getName(), "FIXED BASE INFO [" + fixedInfo + "]");

                // A code with no table entry fails on unboxing here; like the zero check below, it
                // ends in the catch, which logs, resets the context and answers NOT_OK.
                int fixedDataLength = this.fixedLengthMap.get(fixedInfo);
                if (fixedDataLength == 0) { throw new IllegalArgumentException("session info  " +getSessionStatus(session)
                        	                                                          +" #Invalid fixed base info : 'fixedInfo = "+fixedInfo+", fixedDataLength = " + fixedDataLength+"'"); }
                Log.info(getLogger(), this.getClass().getName(), "FIXED LENGTH INFO [" + fixedDataLength + "]");
                ctx.setFixedLength(fixedDataLength);
            }
            return MessageDecoderResult.OK;
        } catch (Exception ex)  {
            Log.severe(getLogger(), this.getClass().getName(), ex.getLocalizedMessage(), ex);
            ctx.reset();
            return MessageDecoderResult.NOT_OK;
        }
    }

    /**
     * Uses the length that decodable stored in the session context; e.g. for a code mapped to 200,
     * the call waits until 200 bytes are buffered and then consumes exactly those 200 bytes.
     */
    public MessageDecoderResult decode(IoSession session, IoBuffer input, ProtocolDecoderOutput decoderOutput) throws Exception {
    	FixedLengthDecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);

    	if (input.remaining() < ctx.getFixedLength()) return MessageDecoderResult.NEED_DATA;

        try {
            byte[] bytes = new byte[ctx.getFixedLength()];
            input.get(bytes, 0, ctx.getFixedLength());
            decoderOutput.write(ByteUtils.trimNULL(bytes));
            return MessageDecoderResult.OK;
        } catch (Exception ex) {
        	Log.severe(getLogger(), this.getClass().getName(), "[decode#ERROR]" + session, ex);
            throw ex;
        } finally {
            // Runs on success and failure alike, so every message starts with a fresh lookup.
            ctx.reset();
        }
    }

    public void finishDecode(IoSession session, ProtocolDecoderOutput decoderOutput) throws Exception {
    	session.removeAttribute(DECODE_CONTEXT_NAME);
    }

    /**
     * Expects "fixedlengthbaseinfo" as "offset,length", e.g. "10,3" reads the code from bytes 10
     * to 12; a missing value, a wrong part count or a non-number is rethrown as
     * IllegalArgumentException carrying the cause's stack trace.
     */
    private final void parseFixedBaseInfo(Map<String, String> propertyMap) {
        String fixedBaseInfo = propertyMap.get("fixedlengthbaseinfo");
        try {
            if (!StringUtil.isNotEmpty(fixedBaseInfo) || fixedBaseInfo.split(",").length != 2) {
                throw new IllegalArgumentException("Please set fixed base info. \n Usage : fixedBaseInfoOffset,fixedBaseInfoLength");
            }
            this.fixedBaseInfoOffset = Integer.parseInt(fixedBaseInfo.split(",")[0].trim());
            this.fixedBaseInfoLength = Integer.parseInt(fixedBaseInfo.split(",")[1].trim());
        } catch (Exception e) {
            throw new IllegalArgumentException("Please set fixed base info. \n Usage : fixedBaseInfoOffset,fixedBaseInfoLength \n " + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Expects "fixedlengthinfo" as "code:length|code2:length2", e.g. "A01:200|B02:350"; only the
     * length is trimmed, and a later duplicate code replaces the earlier entry.
     */
    private void parseFixedLengthInfos(Map<String, String> propertyMap) {
        try {
            String fixedLengthInfos = propertyMap.get("fixedlengthinfo");
            for (String fixedLengthInfo : fixedLengthInfos.split("\\|")) {
                String[] fixedLengthInfoDummy = fixedLengthInfo.split(":");
                this.fixedLengthMap.put(fixedLengthInfoDummy[0], Integer.parseInt(fixedLengthInfoDummy[1].trim()));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Please set fixed length infos. Usage : code:length|code2:length2 \n " + ExceptionUtils.getStackTrace(e));
        }
        if (this.fixedLengthMap.size() < 1) {
            throw new IllegalArgumentException("Please set fixed length infos. Usage : code:length|code2:length2");
        }
    }
}
