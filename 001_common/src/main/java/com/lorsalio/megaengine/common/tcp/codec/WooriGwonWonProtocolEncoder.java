/*
 * Prepares outgoing frames by overwriting the first bytes of each message with a zero-padded
 * decimal length field, then passes the result to the MINA output. String messages are encoded
 * with the configured charset, IoBuffer messages contribute their remaining bytes, and byte arrays
 * are patched directly. The value written is the total message length minus 8, and it is always
 * placed at byte 0. Callers must therefore leave room for the field at the start of the message.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.common.logger.AbstractLoggerHandler;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * TCP 전문 송신용 Encoder.<br>
 * 메세지 앞부분에 (메세지 길이 - 8) 값을 0으로 채운 데이터 길이 필드로 기록한다.
 * <br>
 */
public class WooriGwonWonProtocolEncoder extends AbstractLoggerHandler implements
ProtocolEncoder {

    protected int buffSize; //하나의 버퍼의 사이즈
    protected int dataLenOffset;
    private int dataLenLength; //데이터 길이를 나타내는 필드 길이
    private int commonHeaderLength = 0;
    private boolean isIncludeDataLength = true;
    /** ByteBuffer 저장 Session attribute key */
    static final String DECODE_CONTEXT_NAME = TcpDecoder.class.getSimpleName() + ".Context";

    private String charset = "UTF-8";

    /**
     * Class Constructor with Property and Logger
     *
     * @param	propertyMap	전문구조 Property
     * @param	logger	로거
     */
    public WooriGwonWonProtocolEncoder(Map<String, String> propertyMap, Logger logger) {

        // Parsed with the same defaults as the decoder; of these values, only dataLenLength and
        // charset affect what encode writes.
        this.commonHeaderLength = NumberUtil.toInt(propertyMap.get("commonheaderlength"), 0);
        this.dataLenOffset = NumberUtil.toInt(propertyMap.get("datalenoffset"), 0);
        this.dataLenLength = NumberUtil.toInt(propertyMap.get("datalenlength"), 4);
        this.isIncludeDataLength = propertyMap.get("isincludedatalength") == null ? false : Boolean.parseBoolean(propertyMap.get("isincludedatalength"));
        this.charset = propertyMap.get("charset") != null ? propertyMap.get("charset") : this.charset;
    }

    /* (non-Javadoc)
     * @see org.apache.mina.filter.codec.ProtocolEncoder#encode(org.apache.mina.core.session.IoSession, java.lang.Object, org.apache.mina.filter.codec.ProtocolEncoderOutput)
     */
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {

        IoBuffer convertedMsg = null;

        byte[] _tempLength;

        if (message != null) {

            if (message instanceof String) {
                String msg = (String)message;
                byte[] chgMsg = msg.getBytes(this.charset);

                // Example: a 108-byte encoding with dataLenLength 4 gives 100, padded to "0100",
                // whose bytes replace bytes 0 to 3; a message shorter than the padded field makes
                // arraycopy throw.
                _tempLength = StringUtil.fillZero(String.valueOf(chgMsg.length - 8), dataLenLength).getBytes();

                if(Log.isFineEnabled(getLogger())) {
                    Log.fine(getLogger(), this.getClass().getName(), "String MESSAGE HEADER LEN [" + new String(_tempLength) + "]");
                }

                System.arraycopy(_tempLength, 0, chgMsg, 0, _tempLength.length);

                convertedMsg = IoBuffer.wrap(chgMsg);

            } else if(message instanceof IoBuffer) {
                IoBuffer srcBuf = (IoBuffer)message;
                byte[] chgMsg = new byte[srcBuf.remaining()];
                // The duplicate keeps the source buffer's position unchanged while its remaining
                // bytes are copied.
                srcBuf.duplicate().get(chgMsg);

                _tempLength = StringUtil.fillZero(String.valueOf(chgMsg.length - 8), dataLenLength).getBytes();

                if(Log.isFineEnabled(getLogger())) {
                    Log.fine(getLogger(), this.getClass().getName(), "IoBuffer MESSAGE HEADER LEN [" + new String(_tempLength) + "]");
                }

                System.arraycopy(_tempLength, 0, chgMsg, 0, _tempLength.length);

                convertedMsg = IoBuffer.wrap(chgMsg);

            } else if(message instanceof byte[]) {
                byte[] chgMsg = (byte[])message;

                _tempLength = StringUtil.fillZero(String.valueOf(chgMsg.length - 8), dataLenLength).getBytes();

                if(Log.isFineEnabled(getLogger())) {
                    Log.fine(getLogger(), this.getClass().getName(), "byte[] MESSAGE HEADER LEN [" + new String(_tempLength) + "]");
                }

                // The length is written into the caller's own array, which is then wrapped without
                // copying, so the caller sees the patched header.
                System.arraycopy(_tempLength, 0, message, 0, _tempLength.length);

                convertedMsg = IoBuffer.wrap((byte[])message);
            }
        }

        out.write(convertedMsg);
    }

    /* (non-Javadoc)
     * @see org.apache.mina.filter.codec.ProtocolEncoder#dispose(org.apache.mina.core.session.IoSession)
     */
    public void dispose(IoSession session) throws Exception {
    }

}
