/*
 * Reduces endpoint URLs to their scheme plus host part. Each parser trims the input and rejects a
 * null or empty value with a NullPointerException. It then strips a known scheme, cuts at the
 * first slash and puts the scheme back. The JDBC variant only trims.
 */
package com.lorsalio.megaengine.common.monitor;

public abstract class AbstractMonitorUtil {
	
	private static String[] URL_PREFIX = {"http://", "https://"};
	private static String JDBCURL_PREFIX = "jdbc://";
	private static String JDBCH2URL_PREFIX = "jdbc:h2:";
	private static String JDBCOracleURL_PREFIX = "jdbc:oracle:";
	private static String JDBCMysqlURL_PREFIX = "jdbc:mysql:";
	
	protected static String parseRemoteForUrl(String url) {
		String s = null;
		if (url == null || url.length() == 0) {
			throw new NullPointerException("Url is null.");
		}
		s = url.trim();
		String urlPrefix = s.substring(0, getUrlPrefixLength(s));
		s = s.substring(urlPrefix.length(), s.length());
		int endIndex = s.indexOf("/");
		if (endIndex > 0) {
			s = s.substring(0, endIndex);
		}
		return urlPrefix + s;
	}
	
	private static int getUrlPrefixLength(String s) {
		for (String urlPrefix : URL_PREFIX) {
			if (s.indexOf(urlPrefix) == 0) {
				return urlPrefix.length();
			}
		}
		throw new IllegalStateException("Not found UrlPrefix. " + s);
	}
	
	private static int getJdbcUrlPrefixLength(String s) {
		if (s.indexOf(JDBCURL_PREFIX) == 0) {
			return JDBCURL_PREFIX.length();
		}
		throw new IllegalStateException("Not found JdbcUrlPrefix. " + s);
	}
	
	protected static String parseRemoteForJdbcUrl(String url) {
		return url.trim();
	}
	
	
	private static String FILE_INVOKER_PREFIX = "file://";
	
	protected static String parseRemoteForFileUrl(String url) {
		String s = null;
		if (url == null || url.length() == 0) {
			throw new NullPointerException("Url is null.");
		}
		s = url.trim();
		s = s.substring(FILE_INVOKER_PREFIX.length(), s.length());
		s = s.substring(0, s.indexOf("/"));
		s = FILE_INVOKER_PREFIX + s;
		return s;
	}
	
	private static String JAVA_INVOKER_PREFIX = "java://";
	
	protected static String parseRemoteForJavaUrl(String url) {
		String s = null;
		if (url == null || url.length() == 0) {
			throw new NullPointerException("Url is null.");
		}
		s = url.trim();
		s = s.substring(JAVA_INVOKER_PREFIX.length(), s.length());
		int slash = s.indexOf("/");
		s = s.substring(0, slash < 0 ? s.length() : slash);
		s = JAVA_INVOKER_PREFIX + s;
		return s;
	}
	
	private static String SHELL_INVOKER_PREFIX = "shell://";
	
	protected static String parseRemoteForShellUrl(String url) {
		String s = null;
		if (url == null || url.length() == 0) {
			throw new NullPointerException("Url is null.");
		}
		s = url.trim();
		s = s.substring(SHELL_INVOKER_PREFIX.length(), s.length());
		int slash = s.indexOf("/");
		s = s.substring(0, slash < 0 ? s.length() : slash);
		s = SHELL_INVOKER_PREFIX + s;
		return s;
	}
	
	
	public static void main(String[] args) throws Exception {
		String url = "jdbc:oracle:thin:@//localhost:1521/orcl";
		System.out.print(parseRemoteForUrl(url));
	}

}
