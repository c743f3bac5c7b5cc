/*
 * Stand-in for the engine core's message encoder contract (not served by any registry).
 */
package com.mobicware.core.util.encoder;

public interface Encoder {

    String encode(String msg) throws EncoderException;

    String encode(EncoderContext encoderContext, String msg) throws EncoderException;
}
