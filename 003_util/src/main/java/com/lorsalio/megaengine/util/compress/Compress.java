package com.lorsalio.megaengine.util.compress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Common contract for the archive formats handed out by CompressFactory. Every method reports read
 * or write failures as IOException.
 */
public interface Compress {
    /**
     * Copy buffer size in bytes (2 * 1024 = 2048) used by the implementations' read/write loops.
     */
    int BUFFER_SIZE = 2 * 1024;

    /**
     * 지정한 파일을 압축 해제한다.
     *
     * @param compressFile 압축 해제할 파일
     * @throws IOException
     */
    void deCompress(File compressFile) throws IOException;

    /**
     * 지정한 파일을 압축 해제한다.
     *
     * @param compressFile 압축 해제할 파일
     * @param charsetName  문자셋
     * @throws IOException
     */
    void deCompress(File compressFile, String charsetName) throws IOException;

    /**
     * 지정한 파일을 압축 해제한다.
     *
     * @param compressFile 압축 해제할 파일
     * @param destDir      압축을 해제할 디렉토리
     * @throws IOException
     */
    void deCompress(File compressFile, File destDir) throws IOException;

    /**
     * 지정한 파일을 압축 해제한다.
     *
     * @param compressFile 압축 해제할 파일
     * @param destDir      압축을 해제할 디렉토리
     * @param charsetName  문자셋
     * @throws IOException
     */
    void deCompress(File compressFile, File destDir, String charsetName) throws IOException;

    /**
     * 지정한 파일을 압축 해제한다.
     *
     * @throws IOException
     */
    void deCompress(InputStream inStream, File destDir, String charsetName, FileOutputStream backupFileStream) throws IOException;

    /**
     * 지정한 파일을 압축 해제한다.
     *
     * @param is      압축 해제할 파일 스트림
     * @param destDir 압축을 해제할 디렉토리
     * @throws IOException
     */
    void deCompress(InputStream is, File destDir) throws IOException;

    /**
     * 지정한 파일을 압축 해제한다.
     *
     * @param is          압축 해제할 파일 스트림
     * @param destDir     압축을 해제할 디렉토리
     * @param charsetName 문자셋
     * @throws IOException
     */
    void deCompress(InputStream is, File destDir, String charsetName) throws IOException;

    /**
     * 압축을 수행한다.
     *
     * @param src 압축 대상 파일
     * @throws IOException
     */
    void compress(File src) throws IOException;

    /**
     * 지정한 파일을 압축한다.
     *
     * @param src        압축 대상 파일
     * @param includeSrc 압축대상 파일 포함여부
     * @return compressFile 압축된 파일
     * @throws IOException
     */
    File compress(File src, boolean includeSrc) throws IOException;

    /**
     * 지정한 파일을 압축한다.
     *
     * @param src         압축 대상 파일
     * @param charSetName 문자셋
     * @param includeSrc  압축대상 파일 포함여부
     * @return compressFile 압축된 파일
     * @throws IOException
     */
    File compress(File src, String charSetName, boolean includeSrc) throws IOException;

    /**
     * 지정된 파일을 압축한다.
     *
     * @param src 압축 대상 파일
     * @param os  출력 스트림
     * @throws IOException
     */
    void compress(File src, OutputStream os) throws IOException;

    /**
     * 지정한 파일을 압축한다.
     *
     * @param src         압축 대상 파일
     * @param compressDir 압축할 디렉토리
     * @param charSetName 문자셋
     * @param includeSrc  압축대상 파일 포함여부
     * @return compressFile 압축된 파일
     * @throws IOException
     */
    File compress(File src, File compressDir, String charSetName, boolean includeSrc) throws IOException;

    /**
     * 지정된 파일을 압축한다.
     *
     * @param src         압축 대상 파일
     * @param os          출력 스트림
     * @param charsetName 문자셋
     * @throws IOException
     */
    void compress(File src, OutputStream os, String charsetName, boolean includeDir) throws IOException;

    /**
     * 지정된 스트림을 압축한다.
     *
     * @param fis         입력 스트림
     * @param compressDir 압축 디렉토리
     * @param charsetName 문자셋
     * @throws IOException
     */
    File compress(InputStream fis, File compressDir, String charsetName) throws IOException;

    /**
     * 지정된 스트림을 압축한다.
     *
     * @param fis                  입력 스트림
     * @param compressDir          압축 디렉토리
     * @param charsetName          문자셋
     * @throws IOException
     */
    File compress(InputStream fis, File compressDir, String entryName, String charsetName, FileOutputStream srcBackupOutStream) throws IOException;

    /**
     * Builds the archive file name for src. The absolute variant below builds the full path
     * instead.
     */
    String generateCompressFileName(File src);

    String generateCompressAbsoluteFileName(File src);

}
