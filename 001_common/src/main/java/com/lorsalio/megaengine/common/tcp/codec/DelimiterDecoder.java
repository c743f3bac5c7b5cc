/*
 * Implements MINA's ProtocolDecoder with empty bodies for decode, finishDecode and dispose, so
 * decode consumes nothing from the buffer and writes nothing to the output.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class DelimiterDecoder implements ProtocolDecoder {

	@Override
	public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {

		
	}

	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {

		
	}

	@Override
	public void dispose(IoSession session) throws Exception {

		
	}

}
