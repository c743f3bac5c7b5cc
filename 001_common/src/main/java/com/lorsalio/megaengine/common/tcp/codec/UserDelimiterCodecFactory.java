/*
 * Builds a codec whose encoder and decoder use delimiter byte sequences from the encoderdelimiter
 * and decoderdelimiter properties, each written as hex pieces joined by '|'. The charset, MS949
 * unless set, goes only to the encoder. The constructor also marks the shared property map with
 * userencodec=true, and every session gets the same encoder and decoder instances.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * <pre>
 * 설정된 encoderdelimiter / decoderdelimiter 구분자를 사용하는 CodecFactory
 * </pre>
 */
public class UserDelimiterCodecFactory extends AbstractCodecFactory {

	private final ProtocolEncoder encoder;
	private final ProtocolDecoder decoder;

	public UserDelimiterCodecFactory(Map<String, String> propertyMap, Logger logger) throws Exception {
		super(propertyMap,logger);
		Charset _charset = Charset.forName("MS949");
		String charsetName = propertyMap.get("charset");
		if(StringUtil.isNotEmpty(charsetName)){
			_charset = Charset.forName(charsetName);
		}
		String encoderDelimiter = propertyMap.get("encoderdelimiter");
		// Stays null when the property is empty, and the encoder then receives null as its
		// delimiter.
		byte[] encoderBytes = null;
		if(StringUtil.isNotEmpty(encoderDelimiter)){
			encoderBytes = this.getBytesDelimiter(encoderDelimiter);
		}
		this.encoder = new UserDelimiterEncoder(_charset, encoderBytes);
		String decoderDelimiter = propertyMap.get("decoderdelimiter");
		byte[] decoderDelimiters = null;
		if(StringUtil.isNotEmpty(decoderDelimiter)){
			decoderDelimiters = this.getBytesDelimiter(decoderDelimiter);
		}
		this.decoder = new UserDelimiterDecoder(decoderDelimiters);
		// This changes the map passed in, so other code holding the same map will see the added
		// key.
		propertyMap.put("userencodec", "true");
	}
	/**
	 * '|' 로 구분된 16진수 문자열들을 이어 붙인 Byte 배열로 리턴
	 */
	@Override
	public byte[] getBytesDelimiter(String encoderDelimiter) {
		byte[] encodersBytes = null;
		// StringUtils.split drops empty tokens, so "0D||0A" yields two pieces. A value made only
		// of '|' yields none, which leaves the result null.
		String[] encoders = StringUtils.split(encoderDelimiter, '|');
		for (String encoder : encoders) {
			if(encodersBytes == null){
				encodersBytes = HexaUtil.hexToByteArray(encoder);
			}else{
				// Each piece is converted on its own and appended in order, so the delimiter is
				// the pieces' bytes concatenated.
				encodersBytes = ArrayUtils.addAll(encodersBytes, HexaUtil.hexToByteArray(encoder));
			}
		}
		return encodersBytes;
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return this.encoder;
	}
	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return this.decoder;
		
	}

}
