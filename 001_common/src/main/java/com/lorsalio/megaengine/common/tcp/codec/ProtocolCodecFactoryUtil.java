/*
 * Chooses a ProtocolCodecFactory and installs it at the end of a MINA filter chain as a
 * ProtocolCodecFilter named "codec". createCodecFactory takes the factory class name from
 * "codecfactoryclassname" and uses TcpProtocolCodecFactory when that key is absent. It installs
 * nothing for an empty name or for "nonprotocolcodec" in any letter case, and otherwise creates
 * the class through its (Map, Logger) constructor. createX25CodecFactory always builds an
 * X25TcpProtocolCodecFactory, installs it and returns it.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.classloader.ClassUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;

/**
 * 
 * <pre>
 * ProtocolCodecFactory를 생성하여 IoFilterChainBuilder에 등록하는 Utility Class
 * </pre>
 * Class Name    : com.lorsalio.megaengine.common.tcp.codec.ProtocolCodecFactoryUtil
 */
public class ProtocolCodecFactoryUtil {
	
	/**
	 * nonprotocolcodec이 아닐 경우 설정된 ProtocolCodecFactory를 IoFilterChainBuilder에 추가한다.
	 * 
	 * <pre>
	 * @param filterChain
	 * @param propertyMap
	 * @param logger
	 * @throws Exception
	 * </pre>
	 */
	public static void createCodecFactory(DefaultIoFilterChainBuilder filterChain, Map propertyMap, Logger logger) throws Exception {

		String codecFactoryClassName = propertyMap.get("codecfactoryclassname") == null ?
										"com.lorsalio.megaengine.common.tcp.codec.TcpProtocolCodecFactory" :
										(String)propertyMap.get("codecfactoryclassname") ;

		// A key present with an empty value differs from a missing key, because it means no codec
		// at all.
		if(StringUtil.isEmpty(codecFactoryClassName)){
			
			return;
		}
		
		/* 
		 * ProtocolCodecFactory를 로딩해 오는 부분 
		 * 1. nonprotocolcodec일 경우 return
		 */
		if(codecFactoryClassName.toLowerCase().equals("nonprotocolcodec")){

			return;
		}

		// The named class needs a constructor taking Map and Logger, and it receives the caller's
		// map, which factories such as the delimiter ones modify by adding userencodec.
		ProtocolCodecFactory protocolCodecFactory = (ProtocolCodecFactory)ClassUtil.newInstance(
						codecFactoryClassName, 
						new Class[] {Map.class, Logger.class}, 
						new Object[] {propertyMap, logger});

		if(protocolCodecFactory != null){

			filterChain.addLast("codec", new ProtocolCodecFilter(protocolCodecFactory));
		}
	}

	/* X25CodecFactory 추가*/
	public static ProtocolCodecFactory createX25CodecFactory(DefaultIoFilterChainBuilder filterChain, Map propertyMap, Logger logger) throws Exception {
		ProtocolCodecFactory protocolCodecFactory = new X25TcpProtocolCodecFactory(propertyMap, logger);
		if(protocolCodecFactory != null){
			filterChain.addLast("codec", new ProtocolCodecFilter(protocolCodecFactory));
		}
		return protocolCodecFactory;
	}
}
