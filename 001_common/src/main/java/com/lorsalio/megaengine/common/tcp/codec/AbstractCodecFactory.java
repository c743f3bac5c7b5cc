/*
 * Base for codec factories. Its constructor binds the given logger and writes userencodec=true
 * into the caller's property map. It also offers a helper that turns a '|'-separated list of hex
 * strings into one byte array.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.common.logger.AbstractLoggerHandler;
import com.lorsalio.megaengine.util.bytes.HexaUtil;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.mina.filter.codec.ProtocolCodecFactory;

/**
 * Class Name : com.lorsalio.megaengine.common.tcp.codec.AbstractCodecFactory
 */
public abstract class AbstractCodecFactory extends AbstractLoggerHandler
		implements ProtocolCodecFactory {

	public AbstractCodecFactory(Map<String, String> propertyMap, Logger logger) {

		setLogger(logger);

		propertyMap.put("userencodec", "true");
	}

	/**
	 * @param encoderDelimiter
	 *            (ex - 0D0A|2A3A)
	 * @return '|'로 구분된 hex 값들을 이어 붙인 byte 배열
	 */
	public byte[] getBytesDelimiter(String encoderDelimiter) {

		byte[] encodersBytes = null;

		// Pieces are converted and appended in order, so "0D0A|2A3A" gives the bytes of 0D0A
		// followed by those of 2A3A. An empty string, or one holding only separators, leaves the
		// result null.
		String[] encoders = StringUtils.split(encoderDelimiter, '|');

		for (String encoder : encoders) {

			if (encodersBytes == null) {

				encodersBytes = HexaUtil.hexToByteArray(encoder);
			} else {

				encodersBytes = ArrayUtils.addAll(encodersBytes,
						HexaUtil.hexToByteArray(encoder));
			}

		}

		return encodersBytes;
	}

}
