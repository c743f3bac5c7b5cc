/*
 * Builds a MINA demultiplexing codec factory whose single registered decoder is TcpK702Decoder,
 * configured from the given properties and logger.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

/** 
 * 
 * TCP Factory
 * 
 * 
 */
public class TcpK702ProtocolCodecFactory extends DemuxingProtocolCodecFactory {
    public TcpK702ProtocolCodecFactory(Map<String, String> propertyMap, Logger logger) {
        addMessageDecoder(new TcpK702Decoder(propertyMap, logger));
    }
}
