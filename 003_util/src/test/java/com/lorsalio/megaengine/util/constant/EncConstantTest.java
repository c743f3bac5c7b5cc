/*
 * Tests that a value encrypted by running AriaCipher's main comes back in plain form when it is
 * loaded as an ${ENC} constant. The test also reads an int constant and a default for a missing
 * name.
 */
package com.lorsalio.megaengine.util.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsalio.megaengine.util.cipher.aria.AriaCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class EncConstantTest {

	/**
	 * Captures what main prints by swapping System.out, and restores it in finally even if main
	 * throws.
	 */
	private static String runAriaCipher(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			AriaCipher.main(args);
		} finally {
			System.setOut(old);
		}
		// trim drops the line break that ends the printed line.
		return out.toString().trim();
	}

	@Test
	void encValueMadeByAriaCipherIsReadBackAsConstant() throws Exception {
		String line = runAriaCipher("dbPa$$word", "enc");
		assertTrue(line.startsWith("Input Data [dbPa$$word] ---> ${ENC}{"), line);
		String encValue = line.substring(line.indexOf("${ENC}"));
		// "${ENC}{" is 7 characters, so this cuts that prefix and the closing '}' and leaves only
		// the cipher text.
		String cipherText = encValue.substring(7, encValue.length() - 1);
		// In "dec" mode, main prints the cipher text, a colon and the plain text.
		assertEquals(cipherText + ":dbPa$$word", runAriaCipher(cipherText, "dec"));

		String xml = "<megaengine><constants><property name='u2.password' value='" + encValue + "'/>"
				+ "<property name='u2.retry' value='7'/></constants></megaengine>";
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		MegawareConstant.addConstant(root);

		// The stored ${ENC} value must come back decrypted.
		assertEquals("dbPa$$word", MegawareConstant.getValue("u2.password"));
		assertEquals(7, MegawareConstant.getIntValue("u2.retry", 0));
		assertEquals("fallback", MegawareConstant.getValue("u2.absent", "fallback"));
	}
}
