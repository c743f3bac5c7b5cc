package com.lorsalio.megaengine.common.tcp.codec.klia;

import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

/**
* <b>TcpKLIAStxEtxProtocolCodecFactory</b> is a ProtocolCodecFactory whose decoder splits the received data into
* frames enclosed by STX(0x02) and ETX(0x03), and whose encoder wraps outgoing messages with STX and ETX.
* <br/>
* Please refer to the following {@link org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory} class.
*/
public class TcpKLIAStxEtxProtocolCodecFactory extends DemuxingProtocolCodecFactory implements TcpConstant {
	
	/** encoder instance */
	protected ProtocolEncoder encoder;
	
	public TcpKLIAStxEtxProtocolCodecFactory(Map<String,String> propertyMap, Logger logger) {
		encoder = new TcpKLIAStxEtxEncoder(propertyMap, logger);
		addMessageDecoder(new TcpKLIAStxEtxDecoder(propertyMap, logger));
		propertyMap.put("userencodec", "true");
	}
	
	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}
}
