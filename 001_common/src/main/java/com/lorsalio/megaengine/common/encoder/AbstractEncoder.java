package com.lorsalio.megaengine.common.encoder;

import com.mobicware.core.util.encoder.Encoder;
import com.mobicware.core.util.encoder.EncoderContext;
import com.mobicware.core.util.encoder.EncoderException;

/**
 * Common.xml 의 /megaengine/encoding 에 등록되는 인코더의 기반 클래스.
 */
public abstract class AbstractEncoder implements Encoder {

	private String type;

	public AbstractEncoder() {
	}

	public AbstractEncoder(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public abstract String encode(String msg) throws EncoderException;

	/**
	 * 컨텍스트를 쓰지 않는 인코더는 encode(msg) 와 같다.
	 */
	public String encode(EncoderContext encoderContext, String msg) throws EncoderException {
		return encode(msg);
	}
}
