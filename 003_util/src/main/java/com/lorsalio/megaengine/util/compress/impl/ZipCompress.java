/*
 * Packs files or streams into zip archives and unpacks archives into directories. The deCompress
 * and compress overloads fill in defaults: the platform charset, the source's parent directory,
 * and whether to include the source directory name. They then funnel into a few workers: the
 * stream-based deCompress, addEntries walking a directory tree, and the single-entry stream
 * compress. Optional backup streams receive a byte copy of the archive being read or of the source
 * being streamed.
 */
package com.lorsalio.megaengine.util.compress.impl;

import com.lorsalio.megaengine.util.compress.Compress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip 형식. CompressFactory 의 기본 구현으로, getInstance 의 단일 인스턴스를 공유한다.
 */
public class ZipCompress implements Compress {
    private static final ZipCompress zipCompress = new ZipCompress();

    private static final String EXTENSION = ".zip";

    public static ZipCompress getInstance() {
        return zipCompress;
    }

    @Override
    public void deCompress(File compressFile) throws IOException {
        deCompress(compressFile, Charset.defaultCharset().name());
    }

    @Override
    public void deCompress(File compressFile, String charsetName) throws IOException {
        // Without a target directory, entries land next to the archive, so /data/in/a.zip unpacks
        // into /data/in.
        deCompress(compressFile, compressFile.getAbsoluteFile().getParentFile(), charsetName);
    }

    @Override
    public void deCompress(File compressFile, File destDir) throws IOException {
        deCompress(compressFile, destDir, Charset.defaultCharset().name());
    }

    @Override
    public void deCompress(File compressFile, File destDir, String charsetName) throws IOException {
        try (InputStream is = new FileInputStream(compressFile)) {
            deCompress(is, destDir, charsetName);
        }
    }

    @Override
    public void deCompress(InputStream is, File destDir) throws IOException {
        deCompress(is, destDir, Charset.defaultCharset().name());
    }

    @Override
    public void deCompress(InputStream is, File destDir, String charsetName) throws IOException {
        deCompress(is, destDir, charsetName, null);
    }

    /**
     * backupFileStream 이 있으면 읽은 압축 원본을 그대로 복사해 둔다.
     */
    @Override
    public void deCompress(InputStream inStream, File destDir, String charsetName, final FileOutputStream backupFileStream) throws IOException {
        InputStream in = new BufferedInputStream(inStream);
        if (backupFileStream != null) {
            in = new java.io.FilterInputStream(in) {
                @Override
                public int read() throws IOException {
                    int b = super.read();
                    if (b >= 0) {
                        backupFileStream.write(b);
                    }
                    return b;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    if (n > 0) {
                        backupFileStream.write(b, off, n);
                    }
                    return n;
                }
            };
        }
        ZipInputStream zis = new ZipInputStream(in, Charset.forName(charsetName));
        // Appending the separator makes the prefix test match whole directory names, so a sibling
        // such as /out2 does not pass for destination /out.
        String destPath = destDir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File target = new File(destDir, entry.getName());
            // Canonical paths resolve '..' and links. An entry named ../x.txt therefore lands
            // outside destDir and stops the unpack with an IOException; entries already written
            // stay on disk.
            if (!target.getCanonicalPath().startsWith(destPath)) {
                throw new IOException("Entry outside of target dir: " + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            // Parents are created here because an archive need not list directory entries before
            // their files.
            target.getParentFile().mkdirs();
            // An existing file, or an earlier entry with the same name, is truncated and
            // overwritten.
            try (OutputStream out = new FileOutputStream(target)) {
                int n;
                while ((n = zis.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        if (backupFileStream != null) {
            // 남은 바이트(중앙 디렉토리)까지 백업한다.
            while (in.read(buffer) != -1) {
            }
        }
    }

    @Override
    public void compress(File src) throws IOException {
        compress(src, true);
    }

    @Override
    public File compress(File src, boolean includeSrc) throws IOException {
        return compress(src, Charset.defaultCharset().name(), includeSrc);
    }

    @Override
    public File compress(File src, String charSetName, boolean includeSrc) throws IOException {
        return compress(src, src.getAbsoluteFile().getParentFile(), charSetName, includeSrc);
    }

    @Override
    public void compress(File src, OutputStream os) throws IOException {
        // Passes includeDir true, so a directory's own name leads every entry path.
        compress(src, os, Charset.defaultCharset().name(), true);
    }

    @Override
    public File compress(File src, File compressDir, String charSetName, boolean includeSrc) throws IOException {
        // The archive is named after src with .zip appended, so directory logs becomes logs.zip
        // inside compressDir, replacing any existing file.
        compressDir.mkdirs();
        File compressFile = new File(compressDir, generateCompressFileName(src));
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(compressFile))) {
            compress(src, os, charSetName, includeSrc);
        }
        return compressFile;
    }

    /**
     * includeDir 가 true 면 src 디렉토리 이름을 엔트리 경로의 맨 앞에 둔다. 파일 하나는 언제나 그 이름으로 담는다.
     */
    @Override
    public void compress(File src, OutputStream os, String charsetName, boolean includeDir) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(os, Charset.forName(charsetName));
        if (src.isDirectory()) {
            addEntries(zos, src, includeDir ? src.getName() + "/" : "");
        } else {
            addEntries(zos, src, "");
        }
        // finish writes the central directory but leaves os open, so the caller keeps ownership of
        // its stream.
        zos.finish();
    }

    private void addEntries(ZipOutputStream zos, File file, String prefix) throws IOException {
        if (file.isDirectory()) {
            // An empty prefix means the root directory is stored without its name, so it gets no
            // entry of its own.
            if (prefix.length() > 0) {
                zos.putNextEntry(new ZipEntry(prefix));
                zos.closeEntry();
            }
            File[] children = file.listFiles();
            // listFiles returns null on an I/O error; in that case the directory's children are
            // skipped.
            if (children != null) {
                for (File child : children) {
                    // A directory logs holding a.txt and sub/b.txt gives logs/, logs/a.txt,
                    // logs/sub/ and logs/sub/b.txt with includeDir true. Without it, the entries
                    // are a.txt, sub/ and sub/b.txt. Entry order follows listFiles.
                    addEntries(zos, child, prefix + child.getName() + (child.isDirectory() ? "/" : ""));
                }
            }
        } else {
            // A single file compressed directly arrives with an empty prefix and is stored under
            // its bare name.
            zos.putNextEntry(new ZipEntry(prefix.length() > 0 ? prefix : file.getName()));
            try (InputStream in = new FileInputStream(file)) {
                in.transferTo(zos);
            }
            zos.closeEntry();
        }
    }

    @Override
    public File compress(InputStream fis, File compressFile, String charsetName) throws IOException {
        String name = compressFile.getName();
        // Only a trailing .zip is stripped: report.txt.zip holds entry report.txt, while data.gz
        // holds entry data.gz.
        String entryName = name.endsWith(EXTENSION) ? name.substring(0, name.length() - EXTENSION.length()) : name;
        return compress(fis, compressFile, entryName, charsetName, null);
    }

    /**
     * 스트림 내용을 entryName 한 개 엔트리로 compressFile 에 압축한다. srcBackupOutStream 이 있으면 원본을 복사해 둔다.
     */
    @Override
    public File compress(InputStream fis, File compressFile, String entryName, String charsetName, FileOutputStream srcBackupOutStream) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(compressFile)), Charset.forName(charsetName))) {
            zos.putNextEntry(new ZipEntry(entryName));
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, n);
                // The backup gets each chunk right after it is written to the archive, so both
                // receive identical bytes; the input stream is left open for the caller.
                if (srcBackupOutStream != null) {
                    srcBackupOutStream.write(buffer, 0, n);
                }
            }
            zos.closeEntry();
        }
        return compressFile;
    }

    @Override
    public String generateCompressFileName(File src) {
        // Uses only the last path element, while generateCompressAbsoluteFileName keeps the full
        // absolute path.
        return src.getName() + EXTENSION;
    }

    @Override
    public String generateCompressAbsoluteFileName(File src) {
        return src.getAbsolutePath() + EXTENSION;
    }
}
