/*
 * Checks whether a remote address string has the form of an HTTP, JDBC, file, java or shell
 * address. Every check trims the input first, accepts no null, and needs at least one character
 * after the scheme prefix.
 */
package com.lorsalio.megaengine.util.validator;

/**
 * 원격지(remote) 주소 문자열의 형식을 판별한다.
 */
public class Routine {

	public static boolean isValidHttpUrl(String url) {
		String s = trim(url);
		return s != null && ((s.startsWith("http://") && s.length() > 7) || (s.startsWith("https://") && s.length() > 8));
	}

	public static boolean isValidJdbcUrl(String url) {
		String s = trim(url);
		return s != null && s.startsWith("jdbc:") && s.length() > 5;
	}

	public static boolean isValidFileUrl(String url) {
		return hasHostAndPath(url, "file://");
	}

	public static boolean isValidJavaUrl(String url) {
		return hasHostAndPath(url, "java://");
	}

	public static boolean isValidShellUrl(String url) {
		return hasHostAndPath(url, "shell://");
	}

	/**
	 * prefix 다음에 호스트와 '/' 로 시작하는 경로가 있어야 한다. 예: file://host/path
	 */
	private static boolean hasHostAndPath(String url, String prefix) {
		String s = trim(url);
		return s != null && s.startsWith(prefix) && s.indexOf('/', prefix.length()) > prefix.length();
	}

	private static String trim(String s) {
		return s == null ? null : s.trim();
	}
}
