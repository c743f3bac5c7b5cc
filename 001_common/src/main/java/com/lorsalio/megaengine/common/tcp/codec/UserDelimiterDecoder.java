/*
 * Splits an accumulated MINA byte stream into messages that end at a configured delimiter.
 * doDecode searches from the buffer position with indexOfDelimiter, emits the bytes before the
 * match and moves past the delimiter. Returning true makes CumulativeProtocolDecoder call it again
 * for further messages in the same buffer. Returning false keeps the unread bytes until more data
 * arrives.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * UserDelimiterEncoder 의 짝. 설정된 구분자까지를 한 메시지로 읽어, 구분자를 뺀 byte[] 로 넘긴다.
 * 구분자가 없으면 읽힌 바이트를 그대로 넘긴다.
 */
public class UserDelimiterDecoder extends CumulativeProtocolDecoder {

    byte[] decodersDelimiter = null;

    /**
     * @param decoderBytes Delimiter byte array for decoding message
     */
    public UserDelimiterDecoder(byte[] decoderBytes) {
        this.decodersDelimiter = decoderBytes;
    }

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        if (!in.hasRemaining()) {
            return false;
        }
        int start = in.position();
        // With a null or empty delimiter, everything currently buffered becomes one message.
        if (decodersDelimiter == null || decodersDelimiter.length == 0) {
            byte[] message = new byte[in.remaining()];
            in.get(message);
            out.write(message);
            return true;
        }
        int end = indexOfDelimiter(in, start);
        // No complete delimiter yet, so the position is left untouched and the partial frame waits
        // for more bytes.
        if (end < 0) {
            return false;
        }
        byte[] message = new byte[end - start];
        in.get(message);
        // Skips the delimiter so it belongs to neither this message nor the next. Example:
        // delimiter 0x0d0a and buffer 'AB\r\nC' at position 0 give end 2, message 'AB' and new
        // position 4, leaving 'C'.
        in.position(end + decodersDelimiter.length);
        out.write(message);
        return true;
    }

    private int indexOfDelimiter(IoBuffer in, int start) {
        // Last index at which a whole delimiter still fits before limit. A delimiter split across
        // reads is found once its remaining bytes arrive.
        int last = in.limit() - decodersDelimiter.length;
        for (int i = start; i <= last; i++) {
            int j = 0;
            while (j < decodersDelimiter.length && in.get(i + j) == decodersDelimiter[j]) {
                j++;
            }
            if (j == decodersDelimiter.length) {
                return i;
            }
        }
        return -1;
    }
}
