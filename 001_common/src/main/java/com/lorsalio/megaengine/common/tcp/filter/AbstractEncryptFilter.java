package com.lorsalio.megaengine.common.tcp.filter;

import com.lorsalio.megaengine.util.log.Log;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;

/**
 * Filter that decrypts incoming byte[] and encrypts outgoing IoBuffer data, with optional Base64
 * wrapping around the ciphertext.
 */
public abstract class AbstractEncryptFilter extends AbstractIoFilter {

    protected static final String PROPERTY_WRAPPED_BASE64 = "wrappedBase64";    // 암호화된 바이트 데이터를 base64 로 감싸서 보내는지 여부, Used in filter properties and optional
    protected static final String PROPERTY_CHARSET = "charset";  // 인코딩 방식, Used in filter properties and optional

    protected String charset = System.getProperty("file.encoding");  // default charset in Java

    protected boolean wrappedBase64 = false;// : true - wrapped base64


    /**
     * The charset and wrappedBase64 values are looked up first as "<filterName>.<key>", then as
     * "<key>". They must be Strings in the map or the cast fails.
     */
    public AbstractEncryptFilter(String filterName, Map propertyMap, Logger logger) {
        super(filterName, propertyMap, logger);

        // set properties
        charset = (String) getFilterProperty(PROPERTY_CHARSET, System.getProperty("file.encoding"));
        // Any value other than "true" (case-insensitive) leaves wrapping off.
        wrappedBase64 = Boolean.parseBoolean((String) getFilterProperty(PROPERTY_WRAPPED_BASE64, "false"));
    }


    /**
     * 수신한 데이터를 복호화하여 다음으로 넘김
     * @param nextFilter
     * @param session
     * @param message Encrypted message.
     * @throws Exception
     */
    @Override
    public void messageReceived(IoFilter.NextFilter nextFilter, IoSession session, Object message) throws Exception {
        // The incoming message must already be a byte[] when it reaches this filter, or the cast
        // fails.
        byte[] dec = decrypt((byte[]) message, session);
        super.messageReceived(nextFilter, session, dec);
    }

    /**
     * 발신할 데이터를 암호화하여 다음으로 넘김
     * @param nextFilter
     * @param session
     * @param writeRequest
     * @throws Exception
     */
    @Override
    public void filterWrite(IoFilter.NextFilter nextFilter, IoSession session, WriteRequest writeRequest) throws Exception {
        IoBuffer buffer = (IoBuffer) writeRequest.getMessage();
        // Only the bytes between the buffer's position and limit are encrypted.
        byte[] plain = new byte[buffer.remaining()];
        buffer.duplicate().get(plain);
        byte[] enc = encrypt(plain, session);   //암호화를 하고
        // Keeps the original future and destination so the caller's write completion still reports
        // on this request.
        super.filterWrite(nextFilter, session, new DefaultWriteRequest(IoBuffer.wrap(enc), writeRequest.getFuture(), writeRequest.getDestination())); //암호화 한 것을 보낸다.
    }

    protected byte[] encrypt(byte[] plain, IoSession session) throws Exception {
        if(Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass(), getLogPrefix() + "Encrypt before length[" + plain.length + "], charset[" + charset + "], data[" + new String(plain, charset) + "]");

        byte[] enc = doEncrypt(plain, session);

        if(Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass(), getLogPrefix() + "Encrypt after length[" + enc.length + "]");

        // Base64 is applied after encryption. decrypt undoes it in the reverse order.
        if(wrappedBase64) {
            byte[] encWidthBase64 = encodeBase64(enc);
            if(Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass(), getLogPrefix() + "Encrypt base64 encoded length[" + encWidthBase64.length + "]");
            return encWidthBase64;
        }

        return enc;
    }

    protected byte[] decrypt(byte[] enc, IoSession session) throws Exception {
        byte[] encData = enc;
        if(Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass(), getLogPrefix() + "Decrypt before length[" + encData.length + "]");

        // Base64 decoding must come before doDecrypt, mirroring encrypt.
        if(wrappedBase64) {
            encData = decodeBase64(enc);
            if(Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass(), getLogPrefix() + "Decrypt base64 decoded length[" + encData.length + "]");
        }

        byte[] decData = doDecrypt(encData, session);

        if(Log.isFineEnabled(getLogger())) Log.fine(getLogger(), this.getClass(), getLogPrefix() + "Decrypt after length[" + decData.length + "], charset[" + charset + "], data[" + new String(decData, charset) + "]");

        return decData;
    }


    protected abstract byte[] doEncrypt(byte[] plain, IoSession session) throws Exception;
    protected abstract byte[] doDecrypt(byte[] enc, IoSession session) throws Exception;


    /**
     * base64 encode
     * The implementation may replace this method.
     * @param data
     * @return
     */
    protected byte[] encodeBase64(byte[] data) {
        return Base64.encodeBase64(data);
    }


    /**
     * base64 decode
     * The implementation may replace this method.
     * @param data
     * @return
     */
    protected byte[] decodeBase64(byte[] data) {
        return Base64.decodeBase64(data);
    }

}
