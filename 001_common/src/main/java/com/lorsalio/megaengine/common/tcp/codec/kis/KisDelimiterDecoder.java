/*
 * Pulls STX-framed messages out of a cumulative MINA buffer. doDecode requires the byte at the
 * position to be STX, then scans for the two-byte CR ETX pair. It emits only the bytes between STX
 * and CR and advances past ETX; returning false leaves the buffer as it was until the terminator
 * arrives. The logger comes in through the LoggerHandler methods and is used only for fine-level
 * hex dumps.
 */
package com.lorsalio.megaengine.common.tcp.codec.kis;

import com.lorsalio.megaengine.common.logger.LoggerHandler;
import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.log.Log;

import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * KisDelimiterEncoder 의 짝. STX, body, CR, ETX 로 된 프레임에서 body 만 byte[] 로 넘긴다.
 */
public class KisDelimiterDecoder extends CumulativeProtocolDecoder implements LoggerHandler {

	private Logger logger = null;

	private static final byte STX = 0x02;
	private static final byte CR = 0x0d;
	private static final byte ETX = 0x03;

	public KisDelimiterDecoder(Logger logger) {
		setLogger(logger);
	}

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		int start = in.position();
		// Any other first byte fails the decode with ProtocolDecoderException, which shows that
		// byte in hex.
		if (in.get(start) != STX) {
			throw new ProtocolDecoderException("Invalid STX [" + HexaUtil.byteArrayToHex(new byte[] { in.get(start) }, true) + "]");
		}
		// Stops one short of limit so that i + 1 can still be read for the ETX check.
		for (int i = start + 1; i < in.limit() - 1; i++) {
			if (in.get(i) == CR && in.get(i + 1) == ETX) {
				// The body excludes STX and CR: STX at 0 and CR at 5 give 4 bytes, indexes 1 to 4.
				byte[] body = new byte[i - start - 1];
				in.position(start + 1);
				in.get(body);
				// Two past CR is just after ETX, where the next frame's STX is expected.
				in.position(i + 2);
				if (Log.isFineEnabled(getLogger()))
					Log.fine(getLogger(), this.getClass(), "Decoder Received HEX MSG\n[" + HexaUtil.byteArrayToHex(body, true) + "]");
				out.write(body);
				return true;
			}
		}
		return false;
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
