/*
 * Serializes a XOM extensible element to a string, to pretty text, or to UTF-8 bytes. Plain output
 * is the element's own toString. Pretty output runs that text through an identity JAXP transformer
 * with indenting on.
 */
package com.lorsalio.megaengine.util.xml;

import com.mobicware.core.xom.extensible.ElementExtensible;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * XOM 엘리먼트(이벤트 포함)를 XML 문자열/바이트로 바꾼다.
 */
public class XomUtil {

	public static String toString(ElementExtensible element) {
		return toString(element, false);
	}

	/**
	 * @param pretty true 면 들여쓰기 한 XML. 들여쓰기에 실패하면 그대로 돌려준다.
	 */
	public static String toString(ElementExtensible element, boolean pretty) {
		if (element == null) {
			return null;
		}
		// The element's toString is the serialized XML. Both branches start from it, and the
		// transformer re-parses it.
		String xml = element.toString();
		if (!pretty) {
			return xml;
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Leaving out the declaration keeps the pretty form starting with the element, like
			// the plain form.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets the indent to two spaces for transformers that recognise this output key.
			// Others ignore it and keep their default.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter out = new StringWriter();
			transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			return xml;
		}
	}

	public static String toPrettyString(ElementExtensible element) {
		return toString(element, true);
	}

	/**
	 * UTF-8 로 직렬화한 엘리먼트(XML 선언 없음).
	 */
	public static byte[] toByteArray(ElementExtensible element) {
		return element == null ? null : element.toString().getBytes(StandardCharsets.UTF_8);
	}
}
