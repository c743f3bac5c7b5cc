package com.lorsalio.megaengine.util.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

public class FormParser2 {
	String methodName;

	/**
	 * 解析传入的Http.InputStream，将以multipart/form-data传入的值放到Map中
	 * @param is 请求的inputStream
	 * @return Map<String,InputStream>键：参数名，值：参数name的键值
	 */
	public static Map<String, InputStream> parse(InputStream is)
			throws Exception {
		Map<String, InputStream> formStreamMap = new LinkedHashMap<String, InputStream>();
		String dataLine = null;
		String keyName = null;

		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		// Any line containing a double quote is taken as a part header. The key is the text
		// between the first and second quote, e.g. form-data; name="id" gives id.
		while ((dataLine = br.readLine()) != null)
			if (dataLine.indexOf('"') > -1) {
				keyName = dataLine.substring(dataLine.indexOf('"') + 1,
						dataLine.indexOf('"', dataLine.indexOf('"') + 1));
				formStreamMap.put(keyName, readValue(br));
			}

		return formStreamMap;
	}

	static InputStream readValue(BufferedReader br) throws IOException {
		String dataLine = null;
		int lineNo = 0;

		// Skips one line, the blank separator, and returns the next line trimmed, so each value is
		// a single line. Input that ends before the value gives null.
		while (lineNo < 2) {
			dataLine = br.readLine();
			if (dataLine == null)
				return null;
			if (lineNo == 1)
				return (new ByteArrayInputStream(dataLine.trim().getBytes()));
			lineNo++;
		}
		return null;
	}

}
