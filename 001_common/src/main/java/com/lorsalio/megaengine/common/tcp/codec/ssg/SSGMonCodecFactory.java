/*
 * Builds one SSGMoneyEncoder and one SSGMoneyDecoder, shared by every session. They use the same
 * charset and length-prefix rules as SSGCardCodecFactory but take no IV. The factory also writes
 * "userencodec" = "true" back into the caller's property map, so that map must be mutable, and the
 * flag is visible to anything that reads the map afterwards.
 */
package com.lorsalio.megaengine.common.tcp.codec.ssg;

import com.lorsalio.megaengine.common.tcp.codec.AbstractCodecFactory;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class SSGMonCodecFactory extends AbstractCodecFactory {

  private final ProtocolEncoder encoder;
  private final ProtocolDecoder decoder;

  public SSGMonCodecFactory(final Map<String, String> propertyMap, final Logger logger) throws Exception {
    super(propertyMap, logger);

    Charset _charset = Charset.forName("MS949");

    String charsetName = propertyMap.get("charset");
    if (StringUtil.isNotEmpty(charsetName)) {
      _charset = Charset.forName(charsetName);
    }

    int dataLength = NumberUtil.toInt(propertyMap.get("datalenlength"), 4);

    this.encoder = new SSGMoneyEncoder(_charset, logger, dataLength);
    this.decoder = new SSGMoneyDecoder(_charset, logger, dataLength);

    // The flag is put only after both codecs are built; an unmodifiable map would throw here and
    // fail construction.
    propertyMap.put("userencodec", "true");
  }

  @Override
  public ProtocolEncoder getEncoder(IoSession session) throws Exception {
    return encoder;
  }

  @Override
  public ProtocolDecoder getDecoder(IoSession session) throws Exception {
    return decoder;
  }

}
