/*
 * Turns each outgoing message into bytes and appends a fixed delimiter before passing it down the
 * MINA filter chain, so a peer can split frames on that byte sequence. A String is encoded with
 * the configured charset, an IoBuffer contributes its remaining bytes, and a byte array is used as
 * is; a null message writes nothing.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import java.nio.charset.Charset;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Encoder that appends a user defined delimiter to each message.
 * @see #encode(IoSession, Object, ProtocolEncoderOutput)
 */
public class UserDelimiterEncoder extends ProtocolEncoderAdapter {

    /**
     * When null, no delimiter is appended and messages go out unchanged.
     */
    byte[] encodersDelimiter = null;
    /**
     * The constructor always assigns this field, so this default is replaced in every instance.
     */
    Charset charset = Charset.forName("MS949");

    /**
     * Class Constructor.
     *
     * @param charset Character set for string to byte
     * @param encoderBytes Delimiter byte array for encoding message
     */
    public UserDelimiterEncoder(Charset charset, byte[] encoderBytes ) {
        this.charset = charset;
        this.encodersDelimiter = encoderBytes;
    }

    /* (non-Javadoc)
     * @see org.apache.mina.filter.codec.ProtocolEncoderAdapter#encode(org.apache.mina.core.session.IoSession, java.lang.Object, org.apache.mina.filter.codec.ProtocolEncoderOutput)
     */
    public void encode(IoSession session, Object message,
            ProtocolEncoderOutput out) throws Exception {

        IoBuffer convertedMsg = null;

        if (message != null) {
            if (message instanceof String) {
                String msg = (String)message;
                byte[] chgMsg = msg.getBytes(this.charset);
                if(null != this.encodersDelimiter) chgMsg = ArrayUtils.addAll(chgMsg, this.encodersDelimiter);
                convertedMsg = IoBuffer.wrap(chgMsg);
            } else if(message instanceof IoBuffer) {
                // Reading through a duplicate copies the remaining bytes without moving the
                // caller's buffer position.
                IoBuffer srcBuf = ((IoBuffer)message).duplicate();
                byte[] chgMsg = new byte[srcBuf.remaining()];
                srcBuf.get(chgMsg);
                if(null != this.encodersDelimiter) chgMsg = ArrayUtils.addAll(chgMsg, this.encodersDelimiter);
                convertedMsg = IoBuffer.wrap(chgMsg);

            } else if(message instanceof byte[]) {
                byte[] chgMsg = (byte[])message;
                // ArrayUtils.addAll returns a new array, so the caller's array is left untouched;
                // without a delimiter the caller's own array is wrapped and shared.
                if(null != this.encodersDelimiter) chgMsg = ArrayUtils.addAll(chgMsg, this.encodersDelimiter);
                convertedMsg = IoBuffer.wrap(chgMsg);

            }

            out.write(convertedMsg);
        }
    }

}
