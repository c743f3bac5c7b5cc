/*
 * Builds a demuxing codec factory with one TcpNonLenDecoder, for streams that carry neither a
 * length field nor a delimiter.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

/**
 * 길이 정보가 없는 메시지를 TcpNonLenDecoder 로 처리하는 CodecFactory
 */
public class TcpNonLenProtocolCodecFactory extends DemuxingProtocolCodecFactory {

	public TcpNonLenProtocolCodecFactory(Map<String, String> propertyMap, Logger logger) {
		addMessageDecoder( new TcpNonLenDecoder(propertyMap, logger) ); 
	}
}
