package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.classloader.ClassUtil;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.filter.codec.demux.MessageDecoder;

/**
 * TcpProtocolCodecFactory
 *  송수신 프로토콜 디코더 지정  
 *  <pre>
 *  propertyMap 의 codecclassname 에 MessageDecoder 구현 클래스가 지정되었으면
 *  생성자 인자 Map&lt;String, String&gt; propertyMap, Logger logger 넘겨서 instance 생성하여 등록함.
 *  지정되지 않았으면 기본 TcpDecoder 를 등록함.
 *  </pre>
 *
 */
public class TcpProtocolCodecFactory extends DemuxingProtocolCodecFactory {

	public TcpProtocolCodecFactory(Map<String, String> propertyMap, Logger logger) throws Exception {
		String codecClassName = propertyMap.get("codecclassname"); // CODEC_CLASSNAME
		if(StringUtils.isNotEmpty(codecClassName )) {// 지정된 디코더 클래스를 동적으로 생성하여 등록
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("CODEC_CLASSNAME ::::::::::::: " + codecClassName);	
			}
			// The class is built with (Map, Logger) arguments, so it needs a matching constructor.
			// It must also implement MessageDecoder, or the cast throws ClassCastException.
			// Failures propagate out of this constructor.
			MessageDecoder decoder = (MessageDecoder)ClassUtil.newInstance(codecClassName, new Class[]{Map.class, Logger.class}, new Object[]{propertyMap, logger}); 
			addMessageDecoder( decoder );
		} else {// Default decoder
			// A missing or empty codecclassname falls back to TcpDecoder.
			addMessageDecoder( new TcpDecoder(propertyMap, logger) );
		}
	}
}
