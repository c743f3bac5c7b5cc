package com.lorsalio.megaengine.util.bytes;

public class HexaUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 바이트 배열을 소문자 16진 문자열로 바꾼다.
	 * @param withSpace true 면 바이트 사이에 공백을 넣는다(로그 출력용).
	 */
	public static String byteArrayToHex(byte[] bytes, boolean withSpace) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			if (withSpace && i > 0) {
				sb.append(' ');
			}
			sb.append(HEX[(bytes[i] >> 4) & 0x0f]).append(HEX[bytes[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * 16진 문자열(대소문자, 공백 허용)을 바이트 배열로 바꾼다.
	 */
	public static byte[] hexToByteArray(String hex) {
		if (hex == null) {
			return null;
		}
		String s = hex.replaceAll("\\s", "");
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd hex length [" + hex + "]");
		}
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
