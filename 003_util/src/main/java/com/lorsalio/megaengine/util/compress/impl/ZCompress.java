/*
 * Decompresses Unix compress (.Z, LZW) data through Apache Commons Compress, behind the Compress
 * interface, and is shared as one instance from getInstance. The only deCompress overload that
 * does work is deCompress(File, File), which reads the compressed file through a
 * BufferedInputStream and ZCompressorInputStream and copies the expanded bytes into an output file
 * until end of stream. The class holds no per-call fields, so every caller can use the same
 * object.
 */
package com.lorsalio.megaengine.util.compress.impl;

import com.lorsalio.megaengine.util.compress.Compress;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

import org.apache.commons.compress.compressors.z.ZCompressorInputStream;

public class ZCompress implements Compress {
    static Logger logger= LoggerFactory.getLogger(ZCompress.class);
    private static ZCompress zCompress = null;

    /**
     * Builds the instance on the first call only. The repeated null check inside the class lock
     * stops two racing callers from each creating one.
     */
    public static ZCompress getInstance() {
        if (zCompress == null) {
            synchronized (ZCompress.class) {
                if (zCompress == null) {
                    zCompress = new ZCompress();

                }
            }
        }
        return zCompress;
    }

    @Override
    public void deCompress(File compressFile) throws IOException {

    }

    @Override
    public void deCompress(File compressFile, String charsetName) throws IOException {

    }

    /**
     * The second argument is opened as the output file, so despite its name it must be a file
     * path. The resources close in reverse order of opening, ZCompressorInputStream first, whether
     * the copy finishes or throws.
     */
    @Override
    public void deCompress(File compressFile, File destDir) throws IOException {
        // Z로 압축된 파일을 입력받는다.
        try (FileInputStream fin = new FileInputStream(compressFile);
             // Z파일 InputStream을 BufferedInputStream으로 감싼다.
             BufferedInputStream in = new BufferedInputStream(fin);

             // 압축을 푼 파일을 보낼 OutputStream을 설정한다.
             FileOutputStream out = new FileOutputStream(destDir);
             // 압축을 해제할 StreamReader를 생성한다.
             ZCompressorInputStream zIn = new ZCompressorInputStream(in)) {
            // Copies in 2048-byte chunks taken from BUFFER_SIZE. read returns -1 only at end of
            // stream, and writing just n bytes keeps stale buffer contents out of the last chunk;
            // for example, a 3000-byte result could be written as 2048 bytes and then 952.
            final byte[] buffer = new byte[BUFFER_SIZE];
            int n = 0;
            // 압축을 해제하는 파일 byte 수를 파일 끝이 나올 때까지 Reading한다.
            while (-1 != (n = zIn.read(buffer))) {
                out.write(buffer, 0, n);
            }
        }
    }

    @Override
    public void deCompress(File compressFile, File destDir, String charsetName) throws IOException {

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
        return null;
    }

    @Override
    public File compress(File src, String charSetName, boolean includeSrc) throws IOException {
        return null;
    }

    @Override
    public void compress(File src, OutputStream os) throws IOException {

    }

    @Override
    public File compress(File src, File destDir, String charSetName, boolean includeSrc) throws IOException {
        return null;
    }

    @Override
    public void compress(File src, OutputStream os, String charsetName, boolean includeSrc) throws IOException {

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
