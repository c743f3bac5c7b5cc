/*
 * Splits a URL-encoded form body into an ordered map from decoded field name to a stream over its
 * decoded value. The body is read byte by byte, and parse alternates a name read and a value read
 * until a name read reaches end of input.
 */
package com.lorsalio.megaengine.util.http;

import com.mobicware.core.io.EndOfStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class FormParser {

	public static Map<String, InputStream> parse(InputStream is)
			throws IOException {
		Map<String, InputStream> formStreamMap = new LinkedHashMap<String, InputStream>();
		try {
			do {
				String name = readFormName(is);
				InputStream value = readFormValue(is);
				// A repeated name replaces its earlier value but keeps its first position.
				// Example: a=1&b=2 gives a→1 and b→2, then the next name read hits end of input
				// and ends the loop.
				formStreamMap.put(name, value);
			} while (true);
		} catch (EndOfStream e) {
			// end of input ends the form
		}
		return formStreamMap;
	}

	public static String readFormName(InputStream is) throws EndOfStream,
			IOException {
		StringBuffer sb = new StringBuffer();
		int chr = is.read();
		if (chr == -1)
			throw new EndOfStream();
		// A trailing name with no '=' reaches end of input here and is dropped.
		while (chr != '=') {
			sb.append((char) chr);
			chr = is.read();
			if (chr == -1)
				throw new EndOfStream();
		}
		return URLDecoder.decode(sb.toString(), "utf-8");
	}

	public static InputStream readFormValue(InputStream is)
			throws IOException {
		StringBuffer sb = new StringBuffer();
		int chr = is.read();
		if (chr == -1)
			return new ByteArrayInputStream(sb.toString().getBytes());
		while (chr != '&') {
			sb.append((char) chr);
			chr = is.read();
			if (chr == -1)
				break;
		}
		String data = URLDecoder.decode(sb.toString(), "utf-8");
		return new ByteArrayInputStream(data.getBytes());
	}
}
