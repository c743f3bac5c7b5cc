package com.lorsalio.megaengine.util.string;

public class FormatUtil {

	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};

	/**
	 * 바이트 수를 읽기 쉬운 단위로 적는다. 예: 1536 -> "1.50 KB", 512 -> "512 B"
	 */
	public static String parseByteFormat(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
		return String.format("%.2f %s", bytes / (double) (1L << (unit * 10)), UNITS[unit]);
	}
}
