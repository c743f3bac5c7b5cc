/*
 * Builds a demuxing codec factory that registers a single TcpL601OnlineDecoder and passes it the
 * property map and logger unchanged.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

/**
 *  Dec - TcpL601OnlineDecoder 사용
 */
public class TcpL601OnlineProtocolCodecFactory extends DemuxingProtocolCodecFactory {

	public TcpL601OnlineProtocolCodecFactory(Map<String, String> propertyMap, Logger logger) {
		addMessageDecoder( new TcpL601OnlineDecoder(propertyMap, logger) ); 
	}
}
