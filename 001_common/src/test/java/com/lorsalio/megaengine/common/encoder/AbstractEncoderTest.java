/*
 * Registers BASE64Encoder and BASE64Decoder in EncoderManagement under names. It checks that
 * encoding through the registry with an empty EncoderContext matches calling the encoder directly,
 * and that decoding restores the input.
 */
package com.lorsalio.megaengine.common.encoder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mobicware.core.util.encoder.EncoderContext;
import com.mobicware.core.util.encoder.EncoderManagement;

import org.junit.jupiter.api.Test;

class AbstractEncoderTest {

	@Test
	void registeredEncoderWithoutContextRuleEncodesTheSameWithAContext() throws Exception {
		EncoderManagement.set("base64", BASE64Encoder.class.getName());
		EncoderManagement.set("unbase64", BASE64Decoder.class.getName());

		String encoded = EncoderManagement.encode("base64", new EncoderContext(), "megaengine");

		assertEquals(new BASE64Encoder().encode("megaengine"), encoded);
		assertEquals("megaengine", EncoderManagement.encode("unbase64", new EncoderContext(), encoded));
	}
}
