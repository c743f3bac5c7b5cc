/*
 * Frames outgoing MINA messages for a length-prefixed protocol. String and byte[] messages get
 * their first dataLength bytes replaced by a decimal length header, plus a trailing 0x0d. An
 * IoBuffer is passed through unchanged. A null message writes nothing.
 */
package com.lorsalio.megaengine.common.tcp.codec.ssg;

import com.lorsalio.megaengine.common.logger.LoggerHandler;
import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.nio.charset.Charset;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class SSGMoneyEncoder  extends ProtocolEncoderAdapter implements LoggerHandler {

	/**
	 * Logger of this SSGMoneyEncoder instance.
	 */
	private Logger logger = null;
	/**
	 * Header width, which is also how many leading message bytes get overwritten, so messages must
	 * begin with a placeholder of this size.
	 */
	private int dataLength = 4;
	private byte[] ETX = {0x0d};
	Charset charset = Charset.forName("MS949");

	public SSGMoneyEncoder(Charset charset, Logger inLogger, int length) {
		setLogger(inLogger);	//Put logger
		this.charset = charset;
		this.dataLength = length;
	}
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {

		IoBuffer convertedMsg = null;

		if(message != null) {
			byte[] chgMsg = null;

			 if(message instanceof String) {
				String msg = (String) message;

				chgMsg=msg.getBytes(charset);
				// The header value n+1 is the whole frame size. With dataLength 4 and 10 bytes,
				// the header is 11 filled to width 4, followed by bytes 4..9 and then 0x0d, giving
				// 11 bytes. The header uses the platform default charset.
				chgMsg=ArrayUtils.addAll(StringUtil.fillZero(String.valueOf(chgMsg.length + 1) , this.dataLength).getBytes(), ArrayUtils.subarray(chgMsg,this.dataLength,chgMsg.length));
				chgMsg=ArrayUtils.addAll(chgMsg, this.ETX);

			} else if(message instanceof IoBuffer) {

				 // Sends the readable content (position to limit) as it is.
				 IoBuffer buf = ((IoBuffer)message).duplicate();
				 // duplicate() keeps the caller's position intact, and no header or 0x0d is added.
				 chgMsg = new byte[buf.remaining()];
				 buf.get(chgMsg);

			} else if(message instanceof byte[]){

				chgMsg = (byte[])message;
				// Same framing as the String branch, with no charset conversion.
				chgMsg=ArrayUtils.addAll(StringUtil.fillZero(String.valueOf(chgMsg.length + 1) , this.dataLength).getBytes(), ArrayUtils.subarray(chgMsg,this.dataLength,chgMsg.length));
				chgMsg=ArrayUtils.addAll(chgMsg, this.ETX);
			 }

			 convertedMsg = IoBuffer.wrap(chgMsg);

             if(Log.isFineEnabled(getLogger())) {
                 Log.fine(getLogger(), this.getClass(), "Sent Msg -----\n[" + HexaUtil.byteArrayToHex(convertedMsg.array(),true) + "]" + "\nSent Msg -----");
             }

			 out.write(convertedMsg);

		}

	}

	@Override
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	@Override
	public Logger getLogger() {
		return this.logger;
	}
}
