/*
 * Builds a demuxing codec factory whose only decoder is a TcpKLIADecoder configured from the given
 * properties and logger.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

public class TcpKLIAProtocolCodecFactory extends DemuxingProtocolCodecFactory {

	public TcpKLIAProtocolCodecFactory(Map<String, String> propertyMap, Logger logger) {
		addMessageDecoder( new TcpKLIADecoder(propertyMap, logger) );
	}
}
