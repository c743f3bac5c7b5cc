package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

/**
 * Class description<br>
 *
 * <br>
 */
public class WooriGwonWonProtocolCodecFactory extends DemuxingProtocolCodecFactory {

    private final ProtocolEncoder encoder;
    private static final Logger logger = LoggerFactory.getLogger(WooriGwonWonProtocolCodecFactory.class);

    /**
     * Class Constructor with Property and Logger
     *
     * @param	propertyMap	전문구조 Property
     * @param	logger	로거 (사용되지 않으며 클래스 로거가 사용됨)
     */
    public WooriGwonWonProtocolCodecFactory(Map<String, String> propertyMap	, Logger logger)
            throws Exception {

        // 송신용과 수신용 클래스 분리
        this.encoder = new WooriGwonWonProtocolEncoder(propertyMap, WooriGwonWonProtocolCodecFactory.logger);
        this.addMessageDecoder(new WooriGwonWonProtocolDecoder(propertyMap, WooriGwonWonProtocolCodecFactory.logger));

        // 사용자정의 encodec 사용 여부 표시
        propertyMap.put("userencodec", "true");
    }

    /* (non-Javadoc)
     * @see org.apache.mina.filter.codec.demux.AbstractProtocolCodecFactory#getEncoder(org.apache.mina.core.session.IoSession)
     */
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return encoder;
    }
}
