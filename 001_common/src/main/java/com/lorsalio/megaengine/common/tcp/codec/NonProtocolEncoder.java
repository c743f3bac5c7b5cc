/*
 * Encodes outgoing messages as raw bytes with no framing added. Strings become MS949 bytes, and a
 * byte array is wrapped as it is. An IoBuffer has its remaining bytes copied through a duplicate,
 * which leaves the caller's buffer position unchanged.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Class Name    : com.lorsalio.megaengine.common.tcp.codec.NonProtocolEncoder
 */
public class NonProtocolEncoder extends ProtocolEncoderAdapter {

	Charset charset = Charset.forName("MS949");
	
	/* (non-Javadoc)
	 * @see org.apache.mina.filter.codec.ProtocolEncoder#encode(org.apache.mina.core.session.IoSession, java.lang.Object, org.apache.mina.filter.codec.ProtocolEncoderOutput)
	 */
	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {

		IoBuffer convertedMsg = null;
		if (message != null) {

			if (message instanceof String) {

				String msg = (String)message;
				byte[] chgMsg = msg.getBytes(charset);
				convertedMsg = IoBuffer.wrap(chgMsg);
				
			} else if (message instanceof IoBuffer) {

				// Copies only the bytes between the buffer's position and limit.
				IoBuffer srcMsg = ((IoBuffer)message).duplicate();
				byte[] chgMsg = new byte[srcMsg.remaining()];
				srcMsg.get(chgMsg);
				convertedMsg = IoBuffer.wrap(chgMsg);
				
			} else if(message instanceof byte[]) {
				convertedMsg = IoBuffer.wrap((byte[])message);
			}
		}

		// For a null message, or a message of any other type, convertedMsg stays null, and that
		// null is what gets written.
		out.write(convertedMsg);
	}
}
