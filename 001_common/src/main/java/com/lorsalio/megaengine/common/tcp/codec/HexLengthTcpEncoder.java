package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.common.logger.AbstractLoggerHandler;
import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 
 * <pre>
 * Length Encoder Protocol Encoder
 * </pre>
 * Class Name    : com.lorsalio.megaengine.common.tcp.codec.HexLengthTcpEncoder
 */
public class HexLengthTcpEncoder extends AbstractLoggerHandler implements
		ProtocolEncoder {
	
	private Charset charset = Charset.forName("MS949");

	/**
	 * The number of leading bytes of each outgoing message that are dropped as its old length
	 * field, read from datalenlength.
	 */
	private int dataLenLength = 2; 
	
	/**
	 * 
	 * <pre>
	 * @param propertyMap
	 * @param logger
	 * </pre>
	 */
	public HexLengthTcpEncoder(Map<String, String> propertyMap, Logger logger) {
		
		setLogger(logger);
		
		String charsetName = propertyMap.get("charset");
		if(StringUtil.isNotEmpty(charsetName)){
			charset = Charset.forName(charsetName);
		}
		
		this.dataLenLength = NumberUtil.toInt(propertyMap.get("datalenlength"), 2);
	}
	
	/*
	 * Message Encoding작업을 수행한다.
	 * @see org.apache.mina.filter.codec.ProtocolEncoder#encode(org.apache.mina.core.session.IoSession, java.lang.Object, org.apache.mina.filter.codec.ProtocolEncoderOutput)
	 */
	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {

		if (message != null) {

			String sourceStr = null;
			byte[] sourceBytes = null;
			// Accepts String, IoBuffer and byte[]. Any other non-null type leaves sourceStr null
			// and fails at getBytes below.
			if (message instanceof String) {

				sourceStr = (String)message ;
			}
			else if (message instanceof IoBuffer) {
				
				// IoBuffer and byte[] contents are used as raw bytes; only String is encoded
				// below with charset.
				IoBuffer srcBuf = (IoBuffer)message;
				sourceBytes = new byte[srcBuf.remaining()];
				srcBuf.duplicate().get(sourceBytes);
			}
			else if (message instanceof byte[]) {
				
				sourceBytes = (byte[])message ;				
			}

			/* 기존 length 영역(dataLenLength)을 제외한 data section bytes */
			byte[] reqDataBytes = (sourceBytes != null) ? sourceBytes : sourceStr.getBytes(charset);
			// Drops the old length field. A message no longer than dataLenLength yields an empty
			// body and a 00 00 header.
			reqDataBytes = ArrayUtils.subarray(reqDataBytes, this.dataLenLength, reqDataBytes.length);
			/* data section hex Length header로 전환 */
			byte[] hexLength = makeHexLength(reqDataBytes.length);
			
			/* append */
			byte[] reqBytes = ArrayUtils.addAll(hexLength, reqDataBytes);
			
			if (getLogger().isLoggable(Level.FINE)) {
				getLogger().fine(
						HexLengthTcpEncoder.class.getName() + "Request Message Length [" + reqDataBytes.length + "]");
				getLogger().fine(
						HexLengthTcpEncoder.class.getName() + "Request Message HexLength [" + HexaUtil.byteArrayToHex(hexLength, true) + "]");
				getLogger().fine(
						HexLengthTcpEncoder.class.getName() + "Request Message HEX [" + HexaUtil.byteArrayToHex(reqBytes, true) + "]");
			}
			
			out.write(IoBuffer.wrap(reqBytes));
		}
	}

	@Override
	public void dispose(IoSession session) throws Exception {

	}
	
	/*
	 * 인수로 전달받은 length값을 data section의 길이로 하여 2Byte Hex Length Header를 생성한다.
	 * 상위 byte는 length / 256, 하위 byte는 length % 256 이다.
	 */
	private byte[] makeHexLength(int length) {

		// Example: 300 gives 01 2C. Only 0 to 65535 fit, because the casts keep the low bytes, so
		// 65536 becomes 00 00.
		byte[] hexLength = new byte[2];

		hexLength[0] = (byte) (length / 256);
		hexLength[1] = (byte) (length % 256);

		return hexLength;
	}
}
