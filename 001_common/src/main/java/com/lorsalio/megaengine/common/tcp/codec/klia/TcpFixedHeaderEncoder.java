/*
 * Prepares outgoing messages for the fixed-header framing. A String is encoded with the configured
 * charset and a byte[] is used as is. Then the length field at dataLenOffset is overwritten with
 * the zero-padded decimal length. The caller must already supply the full header with room for
 * that field.
 */
package com.lorsalio.megaengine.common.tcp.codec.klia;

import com.lorsalio.megaengine.common.logger.AbstractLoggerHandler;
import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class TcpFixedHeaderEncoder extends AbstractLoggerHandler implements ProtocolEncoder, TcpConstant {
	protected int commonHeaderLength = 110;
	protected int dataLenOffset = 51;
	protected int dataLenLength = 4; // Offset에 length가 몇 자리 숫자인지 정의함
	protected boolean isIncludeDataLength = false;
	protected String charset = "KSC5601";

	public TcpFixedHeaderEncoder(Map<String, String> propertyMap, Logger logger) {
		setLogger(logger);
		commonHeaderLength = NumberUtil.toInt(propertyMap.get("commonheaderlength"), 110);
		dataLenOffset = NumberUtil.toInt(propertyMap.get("datalenoffset"), 51);
		dataLenLength = NumberUtil.toInt(propertyMap.get("datalenlength"), 4);
		isIncludeDataLength = Boolean.parseBoolean(StringUtil.isEmpty(propertyMap.get("isincludedatalength")) ? "false" : propertyMap.get("isincludedatalength"));
		// An absent or empty charset property falls back to the JVM's file.encoding property.
		charset = StringUtil.isEmpty(propertyMap.get("charset")) ? System.getProperty("file.encoding") : propertyMap.get("charset");
	}

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput protocolEncoderOutput) throws Exception {
		if (message == null) {
			return;
		}
		try {
			byte[] original = null;
			if (message instanceof String) {
				original = ((String) message).getBytes(charset);
			} else if (message instanceof byte[]) {
				original = (byte[]) message;
			} else {
				throw new Exception("Not supported encode messageType[" + message.getClass() + "]");
			}
			// A zero dataLenLength means fixed-length frames, so no field is written.
			if (dataLenLength > 0) {
				int length = 0;
				if (commonHeaderLength > dataLenOffset) {
					// With the defaults, a 130-byte message gives 130 - 110 = 20, written as
					// "0020". With isIncludeDataLength it is 24, which the decoder maps back to
					// 130.
					length = isIncludeDataLength ? original.length - commonHeaderLength + dataLenLength : original.length - commonHeaderLength;
				} else {
					// With header 0, offset 0 and width 4, a 24-byte message gives 20, matching
					// the decoder's 20 + 4.
					length = isIncludeDataLength ? original.length - commonHeaderLength : original.length - commonHeaderLength - dataLenLength;
				}
				String dataLen = String.format("%0" + dataLenLength + "d", length);
				// A value with more digits than the field, such as 12345 for width 4, is rejected.
				if (dataLen.length() > dataLenLength) {
					throw new Exception("Data length[" + length + "] exceeds length field size[" + dataLenLength + "]");
				}
				byte[] dataLenBytes = dataLen.getBytes();
				// The field is written in place, so a byte[] message passed in is modified.
				System.arraycopy(dataLenBytes, 0, original, dataLenOffset, dataLenLength);
			}
			protocolEncoderOutput.write(IoBuffer.wrap(original));
		} catch (Exception ex) {
			Log.severe(getLogger(), this.getClass().getName(), new StringBuilder("[").append("encode#ERROR]").append(getSessionStatus(session)).append(ex.getMessage()).toString(), ex);
			throw ex;
		}
	}

	@Override
	public void dispose(IoSession session) throws Exception {
	}
}
