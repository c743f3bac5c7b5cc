/*
 * Holds one shared Woodstox StAX input factory, set up once when the class loads. Also drops
 * characters that XML 1.0 does not allow from a string.
 */
package com.lorsalio.megaengine.util.xml;

import javax.xml.stream.XMLInputFactory;

import org.codehaus.stax2.XMLInputFactory2;

import com.ctc.wstx.stax.WstxInputFactory;

public class XUtil {

	private static final XMLInputFactory2 inputFactory;

	static {
		inputFactory = new WstxInputFactory();
		inputFactory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
		// DTD support is turned off here, so DOCTYPE declarations are not processed by readers
		// made from this factory.
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	}

	/**
	 * 공용 StAX2 입력 팩토리(Woodstox). 팩토리는 스레드 안전하다.
	 */
	public static XMLInputFactory2 getXMLInputFactory2() {
		return inputFactory;
	}

	/**
	 * XML 1.0 에서 허용하지 않는 문자를 지운다.
	 */
	public static String stripNonValidXMLCharacters(String in) {
		if (in == null || in.isEmpty()) {
			return in;
		}
		StringBuilder out = new StringBuilder(in.length());
		for (int i = 0; i < in.length(); ) {
			int c = in.codePointAt(i);
			// These are the XML 1.0 Char ranges. An unpaired surrogate, for example 0xD800, comes
			// back from codePointAt as its own value and matches none of the ranges, so it is
			// dropped.
			if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
					|| (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF)) {
				out.appendCodePoint(c);
			}
			// A supplementary code point takes two chars, so the index moves by 2 for it and by 1
			// otherwise.
			i += Character.charCount(c);
		}
		return out.toString();
	}
}
