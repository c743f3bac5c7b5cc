/*
 * Supplies a single MINA text-line encoder and decoder, both using the configured charset, or
 * MS949 when none is set. Outgoing lines end with the Unix line feed, while incoming lines are
 * split on any of the usual line endings.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.codec.textline.TextLineDecoder;
import org.apache.mina.filter.codec.textline.TextLineEncoder;

/**
 * <pre>
 * TEXT, LINE CODEC
 * ProtocolCodecFactory
 * </pre>
 */
public class TcpTextLineCodecFactory extends TextLineCodecFactory {
	final static Logger logger = LoggerFactory.getLogger(TcpTextLineCodecFactory.class);
	private final TextLineEncoder encoder;
	private final TextLineDecoder decoder;
	Charset charset = null;

	public TcpTextLineCodecFactory(Map<String, String> propertyMap, Logger logger) throws Exception {
		// Charset.forName throws for an unknown or unsupported name, so a bad charset property
		// makes construction fail.
		this.charset = Charset.forName(propertyMap.get("charset")==null?"MS949":propertyMap.get("charset"));
		this.encoder = new TextLineEncoder(this.charset, LineDelimiter.UNIX);
		this.decoder = new TextLineDecoder(this.charset, LineDelimiter.AUTO);
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		// Every session receives this same encoder instance.
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}
}
