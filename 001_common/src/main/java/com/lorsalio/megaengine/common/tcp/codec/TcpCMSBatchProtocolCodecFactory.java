/*
 * Demuxing codec factory that registers one decoder, the batch decoder, built from the property
 * map and logger it receives.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

public class TcpCMSBatchProtocolCodecFactory extends DemuxingProtocolCodecFactory {

	public TcpCMSBatchProtocolCodecFactory(Map<String, String> propertyMap, Logger logger) {
		this.addMessageDecoder(new TcpCMSBatchDecoder(propertyMap, logger)); //append cms batch decoder
	}
}
