/*
 * Maps a compression type name to a Compress implementation, so callers can work through the
 * shared Compress interface without knowing the concrete class. Only the GZIP, Z and ZIP names
 * change the result; every other constant here falls through to the zip implementation.
 */
package com.lorsalio.megaengine.util.compress;

import com.lorsalio.megaengine.util.compress.impl.GZipCompress;
import com.lorsalio.megaengine.util.compress.impl.ZCompress;
import com.lorsalio.megaengine.util.compress.impl.ZipCompress;

public class CompressFactory {
    public static final String ZIP = "zip";
    public static final String BZIP = "bzip";
    public static final String BZIP2 = "bzip2";
    public static final String GZIP = "gzip";
    public static final String AR = "ar";
    public static final String CPIO = "cpio";
    public static final String TAR = "tar";
    public static final String JAR = "jar";
    public static final String PACK200 = "pack200";
    public static final String Z = "Z";
    public static final String DEFLATE = "deflate";
    public static final String _7Z = "7z";
    public static final String ARJ = "arj";
    public static final String SNAPPY = "snappy";

    public CompressFactory() {
    }

    /**
     * 파일 압축 방식을 선택한다.
     *
     * @param compressType 선택할 파일 압축 방식
     * @return compress 압축 방식에 따른 Compress 구현 클래스
     */
    public static Compress generateCompressType(String compressType) {
        // Null and "zip" both take the else branch. The comparisons are case-sensitive, so "Z"
        // picks ZCompress, while "z", "bzip2" or "tar" reach the final else and also get
        // ZipCompress.
        if (compressType != null && !compressType.equals(ZIP)) {
            if (compressType.equals(GZIP))
                return GZipCompress.getInstance();
            else if (compressType.equals(Z))
                return ZCompress.getInstance();
            else
                return ZipCompress.getInstance();
        } else {
            return ZipCompress.getInstance();
        }
    }
}
