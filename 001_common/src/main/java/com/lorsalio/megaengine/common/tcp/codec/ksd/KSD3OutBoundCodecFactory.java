/*
 * Builds a MINA demultiplexing codec factory whose one registered decoder is a KSD3OutBoundDecoder
 * configured from the given properties and logger.
 */
package com.lorsalio.megaengine.common.tcp.codec.ksd;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

public class KSD3OutBoundCodecFactory extends DemuxingProtocolCodecFactory {

	public KSD3OutBoundCodecFactory(Map<String, String> props, Logger pLogger) {
		super();
		addMessageDecoder(new KSD3OutBoundDecoder(props, pLogger));
	}
}
