package com.lorsalio.megaengine.util.base64;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * 문자열을 Base64 로 인코딩/디코딩한다. 문자열과 바이트 사이는 플랫폼 기본 문자셋으로 바꾼다.
 */
public class Base64Coder {

	public static String encodeString(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(Charset.defaultCharset()));
	}

	/**
	 * MIME 형식(줄바꿈 포함)의 입력도 받는다.
	 */
	public static String decodeString(String s) {
		return new String(Base64.getMimeDecoder().decode(s), Charset.defaultCharset());
	}
}
