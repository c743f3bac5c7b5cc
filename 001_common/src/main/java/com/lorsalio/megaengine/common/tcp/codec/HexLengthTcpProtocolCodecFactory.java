/*
 * Demultiplexing codec factory that pairs a single HexLengthTcpEncoder with a registered
 * HexLengthTcpDecoder, both built from the same property map. The logger argument goes unused, and
 * both parts receive this class's own static logger instead. Construction also writes
 * userencodec=true into the caller's map, and getEncoder returns the one encoder for every
 * session.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

/**
 * 
 * <pre>
 * HexLengthTcpProtocol Codec Factory 클래스
 * </pre>
 * Class Name    : com.lorsalio.megaengine.common.tcp.codec.HexLengthTcpProtocolCodecFactory
 */
public class HexLengthTcpProtocolCodecFactory extends DemuxingProtocolCodecFactory {
		
	private final ProtocolEncoder encoder;

	private static final Logger logger = LoggerFactory.getLogger( HexLengthTcpProtocolCodecFactory.class );
	
	/**
	 * 		
	 * <pre>
	 * @param propertyMap
	 * @param logger
	 * @throws Exception
	 * </pre>
	 */
	public HexLengthTcpProtocolCodecFactory(Map<String, String> propertyMap, Logger logger) throws Exception {
		
		// The encoder and decoder both read "charset" from the same map, so they agree on the text
		// encoding.
		this.encoder = new HexLengthTcpEncoder(propertyMap, HexLengthTcpProtocolCodecFactory.logger);

		/* MessageDecoder 등록 */
		addMessageDecoder(new HexLengthTcpDecoder(propertyMap, HexLengthTcpProtocolCodecFactory.logger));
		
		propertyMap.put("userencodec", "true");
	}
	
	/* (non-Javadoc)
	 * @see org.apache.mina.filter.codec.ProtocolCodecFactory#getEncoder(org.apache.mina.core.session.IoSession)
	 */
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {

		return this.encoder;
	}
}
