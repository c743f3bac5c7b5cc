/*
 * Creates the KIS VAN codec pair once per factory: a KisDelimiterEncoder using the configured
 * charset, or MS949 when "charset" is empty or absent, and a KisDelimiterDecoder sharing the
 * logger. The same two instances are returned for every session. "userencodec" is set to "true" in
 * the caller's map after both are built.
 */
package com.lorsalio.megaengine.common.tcp.codec.kis;

import com.lorsalio.megaengine.common.tcp.codec.AbstractCodecFactory;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class KisVanCodecFactory extends AbstractCodecFactory {

	private final ProtocolEncoder encoder;
	
	private final ProtocolDecoder decoder;

	public KisVanCodecFactory(Map<String, String> propertyMap, Logger logger) throws Exception {
		super(propertyMap, logger);

		Charset charset = Charset.forName("MS949"); //default
		String charsetName = propertyMap.get("charset");
		if (StringUtil.isNotEmpty(charsetName))
			charset = Charset.forName(charsetName);

		encoder = new KisDelimiterEncoder(charset, logger);
		decoder = new KisDelimiterDecoder(logger);
		propertyMap.put("userencodec", "true");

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
