/*
 * Gzips and gunzips whole byte arrays in memory. It also unpacks zip files through the shared
 * ZipCompress instance with the platform default charset.
 */
package com.lorsalio.megaengine.util.compress;

import com.lorsalio.megaengine.util.compress.impl.ZipCompress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 메모리 상의 바이트 압축(GZIP)과 zip 파일 해제.
 */
public class CompressUtil {

	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(32, data.length / 2));
		try (GZIPOutputStream gos = new GZIPOutputStream(bos)) {
			// Closing the GZIP stream before toByteArray writes the trailer; reading bos inside
			// the try block would return truncated output.
			gos.write(data);
		}
		return bos.toByteArray();
	}

	public static byte[] decompress(byte[] data) throws IOException {
		try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data))) {
			// Input must be a complete gzip stream; truncated data throws an IOException.
			return gis.readAllBytes();
		}
	}

	/**
	 * zip 파일을 destDir 디렉토리 아래에 푼다.
	 */
	public static void unzip(File zipFile, String destDir) throws IOException {
		ZipCompress.getInstance().deCompress(zipFile, new File(destDir));
	}
}
