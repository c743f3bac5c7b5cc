/*
 * Builds a MINA demultiplexing codec factory whose one registered decoder is a KSD3InBoundDecoder
 * configured from the given properties and logger.
 */
package com.lorsalio.megaengine.common.tcp.codec.ksd;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

public class KSD3InBoundCodecFactory extends DemuxingProtocolCodecFactory {

	public KSD3InBoundCodecFactory(Map<String, String> props, Logger pLogger) {
		super();
		addMessageDecoder(new KSD3InBoundDecoder(props, pLogger));
	}
}
