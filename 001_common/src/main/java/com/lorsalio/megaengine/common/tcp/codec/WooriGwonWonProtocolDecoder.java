/*
 * Splits an incoming TCP byte stream into length-prefixed frames for MINA's demultiplexing
 * decoder. decodable reads the ASCII decimal length field once per frame, adds 4 and stores the
 * result in a per-session DecodeContext. decode then waits until that many bytes plus a header
 * allowance are buffered, emits them as one byte array and resets the context. The layout comes
 * from the property map: common header length, length field offset and width, and whether the
 * length already covers the length field.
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
 * TCP 전문의 부분처리를 위한 Decoder.<br>
 * 헤더의 데이터 길이 필드값(+4)을 기반으로 메세지 길이를 구하여 메세지를 분리한다.
 * <br>
 */
public class WooriGwonWonProtocolDecoder extends AbstractTcpDecoder implements MessageDecoder {


    protected int buffSize;	//하나의 버퍼의 사이즈
    protected int dataLenOffset;
    private int dataLenLength;	//데이터 길이를 나타내는 필드 길이
    private int commonHeaderLength = 0;
    private boolean isIncludeDataLength = true;
    /** ByteBuffer 저장 Session attribute key */
    static final String DECODE_CONTEXT_NAME = TcpDecoder.class.getSimpleName() + ".Context";
    private String charset = "UTF-8";


    /**
     * Class Constructor.<br>
     *
     * @param	propertyMap	전문구조 Property
     * @param	logger	로거
     */
    public WooriGwonWonProtocolDecoder(Map<String, String> propertyMap, Logger logger) {

        setLogger(logger);

        // Missing properties fall back to 0, 0 and 4; isincludedatalength becomes false when
        // absent even though the field initializer is true.
        this.commonHeaderLength = NumberUtil.toInt(propertyMap.get("commonheaderlength"), 0);
        this.dataLenOffset = NumberUtil.toInt(propertyMap.get("datalenoffset"), 0);
        this.dataLenLength = NumberUtil.toInt(propertyMap.get("datalenlength"), 4);
        this.isIncludeDataLength = propertyMap.get("isincludedatalength") == null ? false : Boolean.parseBoolean(propertyMap.get("isincludedatalength"));
        this.charset = propertyMap.get("charset") != null ? propertyMap.get("charset") : this.charset;
    }


    /* (non-Javadoc)
     * @see org.apache.mina.filter.codec.demux.MessageDecoder#decodable(org.apache.mina.core.session.IoSession, org.apache.mina.core.buffer.IoBuffer)
     */
    public MessageDecoderResult decodable(IoSession session, IoBuffer input) {

        DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);

        try {

            // A length of -1 means no header has been parsed for the current frame yet; once a
            // length is set, later calls return OK without touching the buffer.
            if(ctx.getMessageLength() == -1) { //메세지의 길이 구하기

                // When the common header extends past the length field's offset, the whole header
                // is required; otherwise enough bytes for the header plus the offset plus the
                // field width are required.
                if(this.commonHeaderLength > this.dataLenOffset) {
                    if(input.remaining() < this.commonHeaderLength) return MessageDecoderResult.NEED_DATA;
                } else {
                    if(input.remaining() < this.commonHeaderLength + (this.dataLenOffset + this.dataLenLength)) return MessageDecoderResult.NEED_DATA;
                }

                byte[] data = new byte[this.dataLenLength];

                // DataLen정보를 얻기위해 offset수치 만큼 이동한다.
                if(this.dataLenOffset > 0) input.position(input.position() + this.dataLenOffset);
                input.get(data, 0, this.dataLenLength);

                // Example: a 4-byte field of "0096" trims and parses to 96, giving a stored length
                // of 100; non-digit content throws NumberFormatException and lands in the outer
                // catch.
                String lenStr = String.valueOf(Integer.valueOf(new String(data).trim()).intValue() + 4);

                if(Log.isFineEnabled(getLogger())) {
                    Log.fine(getLogger(), this.getClass().getName(), "MESSAGE HEADER LEN [" + lenStr + "]");
                }

                if (lenStr == null || lenStr.length() <= 0) {

                    String remainData = this.getRemainData(input);

                    throw new IllegalStateException(remainData + "session info " + this.getSessionStatus(session) +  " #Invalid message length - must be number type and more than 0");
                }

                try {
                    ctx.setMessageLength(Integer.parseInt(lenStr));

                    if (ctx.getMessageLength() <= 0) {

                        String remainData = this.getRemainData(input);

                        throw new IllegalStateException(remainData + "session info  " + this.getSessionStatus(session) +  " #Invalid message length - must be more than 0");
                    }

                } catch (Exception ex) {

                    String remainData = this.getRemainData(input);

                    throw new IllegalStateException(remainData + "session info  "+ this.getSessionStatus(session) +  " #Invalid message length - must be number type : '" + lenStr + "'");
                }
            }

            return MessageDecoderResult.OK;

        } catch (Exception ex) {

            Log.severe(getLogger(), this.getClass().getName(),ex.getLocalizedMessage(), ex);
            // Resetting clears a partial length so the next attempt rereads the header; NOT_OK
            // tells the demux decoder that this decoder cannot handle the data.
            ctx.reset(); // decodable function의 실패 처리이므로 decode method를 사용하지 않아도 무방함.
            return MessageDecoderResult.NOT_OK;
        }
    }


    /* (non-Javadoc)
     * @see org.apache.mina.filter.codec.demux.MessageDecoder#decode(org.apache.mina.core.session.IoSession, org.apache.mina.core.buffer.IoBuffer, org.apache.mina.filter.codec.ProtocolDecoderOutput)
     */
    public MessageDecoderResult decode(IoSession session, IoBuffer input,
            ProtocolDecoderOutput out) throws Exception {

        // Example: with the defaults (header 0, offset 0, width 4, include false) the allowance is
        // 4, so a stored length of 100 reads 104 bytes; with header 10, offset 2, width 4 and
        // include true it is 10 - 4 = 6.
        int headerLength = ( (this.isIncludeDataLength)? 0 : this.dataLenLength) + this.commonHeaderLength;

        if(this.commonHeaderLength > this.dataLenOffset) headerLength = headerLength - this.dataLenLength;

        DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);

        // Returning NEED_DATA here keeps the context, so the stored length is reused when more
        // bytes arrive.
        if(input.remaining() < ctx.getMessageLength() + headerLength) return MessageDecoderResult.NEED_DATA;

        try {

            byte[] bytes = new byte[ctx.getMessageLength() + headerLength];
            input.get(bytes, 0, ctx.getMessageLength() + headerLength);
            out.write(bytes);

            return MessageDecoderResult.OK;

        } catch (Exception ex) {

            Log.severe(getLogger(), this.getClass().getName(),"[" + "decode#ERROR]" + session, ex);
            throw ex;
        } finally {
            // Runs on success and on failure, so each frame starts with a fresh length parse.
            ctx.reset();
        }
    }

    /* (non-Javadoc)
     * @see org.apache.mina.filter.codec.demux.MessageDecoder#finishDecode(org.apache.mina.core.session.IoSession, org.apache.mina.filter.codec.ProtocolDecoderOutput)
     */
    public void finishDecode(IoSession session, ProtocolDecoderOutput out)
            throws Exception {
        session.removeAttribute(DECODE_CONTEXT_NAME);
    }

    /**
     * 버퍼에 남은 데이터를 모두 읽어 HEX 문자열로 반환한다.
     *
     * @param input 입력 버퍼
     * @return 남은 데이터의 HEX 표현, 없으면 빈 문자열
     */
    private String getRemainData(IoBuffer input) {
        // Consumes every remaining byte; used only to attach a HEX dump to error messages, and
        // returns an empty string when nothing is left.
        byte[] buf = null;

        if (input.remaining() > 0) {
            buf = new byte[input.remaining()];
            input.get(buf);
        }

        return buf != null ? "Remained HEX data [" + HexaUtil.byteArrayToHex(buf, true) + "]\n" : "";
    }
}
