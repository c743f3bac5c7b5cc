/*
 * Frames outgoing messages for the link. A String is encoded in the configured charset and, like a
 * byte array, wrapped between STX (0x02) and CR plus ETX (0x0d 0x03). An IoBuffer is sent as it
 * stands, with no framing added. For example, "AB" becomes the five bytes 02 41 42 0D 03, and a
 * null message writes nothing.
 */
package com.lorsalio.megaengine.common.tcp.codec.kis;

import com.lorsalio.megaengine.common.logger.LoggerHandler;
import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.log.Log;

import java.nio.charset.Charset;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class KisDelimiterEncoder extends ProtocolEncoderAdapter implements LoggerHandler {
	private Logger logger = null;
	
	private static final byte[] STX = {0x02};
	private static final byte[] CR_ETX = {0x0d, 0x03};

	/**
	 * The constructor replaces this with its argument; MS949 is only the initial value.
	 */
	Charset charset = Charset.forName("MS949");
	
	
	public KisDelimiterEncoder(Charset charset, Logger logger) {
		setLogger(logger);
		this.charset = charset;
	}

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		IoBuffer convertedMsg = null;
		if (message != null) {
			byte[] chgMsg = null;

			if (message instanceof String) {
				String msg = (String)message;
				chgMsg = msg.getBytes(charset);
				chgMsg = ArrayUtils.addAll(ArrayUtils.addAll(STX, chgMsg), CR_ETX);
			} else if(message instanceof IoBuffer) {
				// Copying from a duplicate takes the remaining bytes while leaving the caller's
				// buffer position unchanged.
				IoBuffer buf = ((IoBuffer)message).duplicate();
				chgMsg = new byte[buf.remaining()];
				buf.get(chgMsg);
			} else if(message instanceof byte[]) {
				chgMsg = ArrayUtils.addAll(ArrayUtils.addAll(STX, (byte[])message), CR_ETX);
			}

			convertedMsg = IoBuffer.wrap(chgMsg);

			if (Log.isFineEnabled(getLogger()))
				Log.fine(getLogger(), this.getClass(), "Encoder Sent HEX MSG\n[" + HexaUtil.byteArrayToHex(convertedMsg.array(), true) + "]");
			
			out.write(convertedMsg);
		}
	}

	@Override
	public void setLogger(Logger logger) {
		this.logger = logger;		
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

}
