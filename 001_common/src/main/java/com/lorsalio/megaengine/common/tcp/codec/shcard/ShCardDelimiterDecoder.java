/*
 * Splits a TCP byte stream into messages that end with byte value 3 and emits each one as a byte
 * array without that byte. decodable scans for the terminator and records the message length in a
 * per-session context stored under DECODE_CONTEXT_NAME. decode then reads exactly that many bytes
 * and resets the context, so the next message is scanned afresh. finishDecode removes the context
 * when decoding for the session ends.
 */
package com.lorsalio.megaengine.common.tcp.codec.shcard;

import com.lorsalio.megaengine.common.tcp.codec.AbstractTcpDecoder;
import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.log.Log;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class ShCardDelimiterDecoder extends AbstractTcpDecoder implements MessageDecoder {

  /**
   * Terminator byte; the recorded message length counts up to and including it.
   */
  private byte endAsciiCode = 3;

  static final String DECODE_CONTEXT_NAME = ShCardDelimiterDecoder.class.getSimpleName() + ".Context";

  public ShCardDelimiterDecoder(final Map<String, String> propertyMap, final Logger logger) {
    setLogger(logger);
  }

  @Override
  public MessageDecoderResult decodable(IoSession session, IoBuffer input) {
    DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);
    try {
      // A length of -1 means no terminator has been found yet; once a length is set, later calls
      // return OK without rescanning until decode resets it.
      if (ctx.getMessageLength() == -1) {
        int dataLength = -1;
        for (int i = input.position(); i < input.limit(); i++) {
          if (input.get(i) == endAsciiCode) {
            // The length is measured from the current position and includes the terminator: with
            // position 10 and the terminator at index 14, the length is 5.
            dataLength = i - input.position() + 1;
            ctx.setMessageLength(dataLength);
            break;
          }
        }
        if (dataLength == -1) { // not enough
          return MessageDecoderResult.NEED_DATA;
        }

        if (Log.isFineEnabled(getLogger())) {
          Log.fine(getLogger(), this.getClass().getName(), "MESSAGE LEN [" + dataLength + "](Include ETX Code)");
        }
      }
      return MessageDecoderResult.OK;
    } catch (Exception ex) {
      Log.severe(getLogger(), this.getClass().getName(), ex.getLocalizedMessage(), ex);
      // Clearing the context on failure makes the next call scan from scratch.
      ctx.reset();
      return MessageDecoderResult.NOT_OK;
    }
  }

  @Override
  public MessageDecoderResult decode(final IoSession session, final IoBuffer in, final ProtocolDecoderOutput out) throws Exception {

    DecodeContext ctx = getDecodeContext(session, DECODE_CONTEXT_NAME);
    // This check runs before the try block, so the recorded length survives and the next call
    // retries once more data arrives.
    if (in.remaining() < ctx.getMessageLength()) {
      return MessageDecoderResult.NEED_DATA;
    }
    try {
      int messageLength = ctx.getMessageLength();
      byte[] bytes = new byte[messageLength];
      in.get(bytes, 0, messageLength);

      ByteUtils.trimNULL(bytes);
      // The last byte is the terminator counted in the recorded length, so the emitted array is
      // one byte shorter than messageLength.
      out.write(ArrayUtils.subarray(bytes, 0, bytes.length - 1));

      return MessageDecoderResult.OK;
    } catch (Exception ex) {
      Log.severe(getLogger(), this.getClass().getName(), "[" + "decode#ERROR]" + session, ex);
      throw ex;
    } finally {
      // Runs on success and on failure, so a failed read never leaves a stale length behind.
      ctx.reset();
    }

  }

  @Override
  public void finishDecode(final IoSession session, final ProtocolDecoderOutput out) throws Exception {
    session.removeAttribute(DECODE_CONTEXT_NAME);
  }
}
