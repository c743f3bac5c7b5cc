/*
 * Builds one shared codec pair from the property map: an encoder that writes outgoing messages in
 * the configured charset, ended by the MINA MAC line delimiter (a carriage return), and a
 * NonProtocolDecoder for incoming data. MS949 is used when "charset" is empty or absent. Both
 * getters return the same two instances for every session, so neither may keep per-session state.
 */
package com.lorsalio.megaengine.common.tcp.codec.firstdata;

import com.lorsalio.megaengine.common.tcp.codec.AbstractCodecFactory;
import com.lorsalio.megaengine.common.tcp.codec.NonProtocolDecoder;
import com.lorsalio.megaengine.common.tcp.codec.TextLineBytesEncoder;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.textline.LineDelimiter;

/**
 *
 * FDS 수신용.
 *
 */
public class FirstDataInboundCodecFactory extends AbstractCodecFactory  {

	private final ProtocolEncoder encoder;

	private final ProtocolDecoder decoder;

	public FirstDataInboundCodecFactory(Map<String, String> propertyMap, Logger logger) throws Exception {
		super(propertyMap, logger);

		Charset charset = Charset.forName("MS949"); //default
		String charsetName = propertyMap.get("charset");
		if (StringUtil.isNotEmpty(charsetName))
			charset = Charset.forName(charsetName);

		// The flag is written into the caller's own map, so whoever holds that map sees
		// "userencodec" set to "true" after construction.
		propertyMap.put("userencodec", "true");

		encoder = new TextLineBytesEncoder(charset, LineDelimiter.MAC);
		decoder = new NonProtocolDecoder();
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}

}
