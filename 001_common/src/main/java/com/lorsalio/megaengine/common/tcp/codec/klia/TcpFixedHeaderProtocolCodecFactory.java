package com.lorsalio.megaengine.common.tcp.codec.klia;

import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

/**
* <b>TcpFixedHeaderProtocolCodecFactory</b> is a ProtocolCodecFactory that creates a decoder that splits the data that it receives
* into messages made of a fixed length header and the data length read from that header.
* <br/>
* Please refer to the following {@link org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory} class.
*/
public class TcpFixedHeaderProtocolCodecFactory extends DemuxingProtocolCodecFactory implements TcpConstant {
	
	/** encoder instance */
	protected ProtocolEncoder encoder;
	
	public TcpFixedHeaderProtocolCodecFactory(Map<String,String> propertyMap, Logger logger) {
		encoder = new TcpFixedHeaderEncoder(propertyMap, logger);
		addMessageDecoder(new TcpFixedHeaderDecoder(propertyMap, logger));
		propertyMap.put("userencodec", "true");
	}
	
	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}
}
