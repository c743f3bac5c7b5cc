/*
 * Decompresses gzip data through Apache Commons Compress, behind the Compress interface, and is
 * handed out as one shared instance by getInstance. The only deCompress overload that does work is
 * deCompress(File, File), which streams the gzip file through a buffered input and
 * GzipCompressorInputStream into a plain output file. The shorter compress overloads fill in the
 * platform default charset name, or the source's parent directory, and pass the call on to a
 * fuller overload.
 */
package com.lorsalio.megaengine.util.compress.impl;

import com.lorsalio.megaengine.util.compress.Compress;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class GZipCompress implements Compress {
    private static GZipCompress gZipCompress = null;

    /**
     * Creates the instance lazily on the first call. The second null check inside the lock stops
     * two threads that both saw null from each building one, so later calls return the same
     * object.
     */
    public static GZipCompress getInstance() {
        if (gZipCompress == null) {
            synchronized (ZCompress.class) {
                if (gZipCompress == null) {
                    gZipCompress = new GZipCompress();

                }
            }
        }

        return gZipCompress;
    }

    @Override
    public void deCompress(File zippedFile) throws IOException {

    }

    @Override
    public void deCompress(File zippedFile, String charsetName) throws IOException {

    }

    /**
     * destDir is opened with FileOutputStream, so it must name the output file itself, not a
     * directory. An existing file there is truncated before the gzip header is read, so a non-gzip
     * input ends in an IOException after the destination has already been emptied.
     */
    @Override
    public void deCompress(File gZippedFile, File destDir) throws IOException {
        // gzip로 압축된 파일을 입력받는다.
        try (FileInputStream fin = new FileInputStream(gZippedFile);
             // gzip파일 InputStream을 BufferedInputStream으로 감싼다.
             BufferedInputStream in = new BufferedInputStream(fin);

             // 압축을 푼 파일을 보낼 OutputStream을 설정한다.
             FileOutputStream out = new FileOutputStream(destDir);
             // 압축을 해제할 StreamReader를 생성한다.
             GzipCompressorInputStream gzIn = new GzipCompressorInputStream(in)) {
            // Uses the interface's 2048-byte buffer. Only the n bytes of each read are written
            // because a read can fill the buffer partly; for example, a 5000-byte payload could
            // arrive as reads of 2048, 2048 and 904 bytes.
            final byte[] buffer = new byte[BUFFER_SIZE];
            int n = 0;
            // 압축을 해제하는 파일 byte 수를 파일 끝이 나올 때까지 Reading한다.
            while (-1 != (n = gzIn.read(buffer))) {
                out.write(buffer, 0, n);
            }
        }

    }

    @Override
    public void deCompress(File zippedFile, File destDir, String charsetName) throws IOException {

    }

    @Override
    public void deCompress(InputStream inStream, File destDir, String charsetName, FileOutputStream backupFileStream) throws IOException {

    }

    @Override
    public void deCompress(InputStream is, File destDir) throws IOException {

    }

    @Override
    public void deCompress(InputStream is, File destDir, String charsetName) throws IOException {

    }

    @Override
    public void compress(File src) throws IOException {

    }

    @Override
    public File compress(File src, boolean includeSrc) throws IOException {
        return compress(src, Charset.defaultCharset().name(), includeSrc);
    }

    @Override
    public File compress(File src, String charSetName, boolean includeSrc) throws IOException {
        return compress(src, src.getParentFile(), charSetName, includeSrc);
    }

    @Override
    public void compress(File src, OutputStream os) throws IOException {
        compress(src, os, Charset.defaultCharset().name(), true);
    }

    @Override
    public File compress(File src, File destDir, String charSetName, boolean includeSrc) throws IOException {
        return null;
    }

    @Override
    public void compress(File src, OutputStream os, String charsetName, boolean includeDir) throws IOException {

    }

    @Override
    public File compress(InputStream fis, File compressFile, String charsetName) throws IOException {
        return null;
    }

    @Override
    public File compress(InputStream fis, File compressFile, String entryName, String charsetName, FileOutputStream srcBackupOutStream) throws IOException {
        return null;
    }

    @Override
    public String generateCompressFileName(File src) {
        return null;
    }

    @Override
    public String generateCompressAbsoluteFileName(File src) {
        return null;
    }
}
