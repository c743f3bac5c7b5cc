/*
 * Builds a MINA text-line codec from a charset and a line delimiter, but which delimiter the
 * decoder uses depends on the constructor. The map-based constructor gives both sides the
 * configured values, or MS949 and LineDelimiter.MAC by default, and writes userencodec=true into
 * the caller's map. The no-argument and String constructors both end in the LineDelimiter
 * constructor, which applies the given delimiter only to the encoder and makes the decoder split
 * on NUL. One encoder and one decoder serve all sessions.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.string.StringUtil;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineDecoder;
import org.apache.mina.filter.codec.textline.TextLineEncoder;

/**
 * Class Name    : com.lorsalio.megaengine.common.tcp.codec.DelimiterEnCodecFactory
 */
public class DelimiterEnCodecFactory implements ProtocolCodecFactory {

	/**
	 * 실제 Encoding작업을 수행하는 Encoder 
	 */
	private final TextLineEncoder encoder;

	/**
	 * 실제 Decoding 작업을 수행하는 Decoder 
	 */
	private final TextLineDecoder decoder;
	
	/**
	 * <pre>
	 * @param propertyMap
	 * @param logger
	 * </pre>
	 */
	public DelimiterEnCodecFactory(Map<String, String> propertyMap, Logger logger) {

		if(logger.isLoggable(Level.FINE)){
			logger.fine("DelimiterEnCodecFactory charset [" + propertyMap.get("charset") + "] delimiter ["+ propertyMap.get("delimiter")+"]");
		}
		Charset charset = Charset.forName("MS949");
		LineDelimiter delimiter = LineDelimiter.MAC;
		// An unknown charset name makes Charset.forName throw, so construction fails.
		if(StringUtil.isNotEmpty(propertyMap.get("charset"))){
			
			charset = Charset.forName(propertyMap.get("charset"));
		}
		
		String delimit = propertyMap.get("delimiter");
		if(StringUtil.isNotEmpty(delimit)){
			// Escapes are resolved first, so a property written as \r\n yields the real
			// carriage-return and line-feed characters.
			delimit = StringEscapeUtils.unescapeJava(delimit);
			delimiter = new LineDelimiter(delimit);
		}

		this.encoder = new TextLineBytesEncoder(charset, delimiter);
		this.decoder = new TextLineDecoder(charset, delimiter);
		
		propertyMap.put("userencodec", "true");
	}

	public DelimiterEnCodecFactory() {

		this(
				Charset.forName("MS949"), 
				LineDelimiter.MAC
			);
	}
	
	/**
	 * <pre>
	 * @param charset
	 * @param delimiter
	 * </pre>
	 */
	public DelimiterEnCodecFactory(Charset charset, String delimiter) {

		// Wraps the raw string in a LineDelimiter and delegates, so the decoder from this path
		// still splits on NUL.
		this(
				charset, 
				new LineDelimiter(delimiter)
			);
	}

	/**
	 * Encoder는 지정한 delimiter를, Decoder는 NUL delimiter를 사용한다.
	 * <pre>
	 * @param charset
	 * @param delimiter
	 * </pre>
	 */
	public DelimiterEnCodecFactory(Charset charset, LineDelimiter delimiter) {

		this.encoder = new TextLineBytesEncoder(charset, delimiter);
		// Decoding therefore ends each message at a NUL character, whatever delimiter was passed
		// in.
		this.decoder = new TextLineDecoder(charset, LineDelimiter.NUL);
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.mina.filter.codec.ProtocolCodecFactory#getDecoder(org.apache.mina.core.session.IoSession)
	 */
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {

		return this.decoder;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.mina.filter.codec.ProtocolCodecFactory#getEncoder(org.apache.mina.core.session.IoSession)
	 */
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {

		return this.encoder;
	}
}
