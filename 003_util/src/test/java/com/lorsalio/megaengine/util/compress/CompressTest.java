/*
 * Tests byte compression round trips and a ZIP of a directory tree that is unzipped again.
 */
package com.lorsalio.megaengine.util.compress;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompressTest {

	@Test
	void bytesRoundTripAndZipDirectoryUnzip(@TempDir Path tmp) throws Exception {
		// The repeated 'a' characters let the compressed form come out shorter than the input.
		byte[] data = "<MonitorEvent>aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa</MonitorEvent>".getBytes(StandardCharsets.UTF_8);
		byte[] packed = CompressUtil.compress(data);
		assertTrue(packed.length < data.length);
		assertArrayEquals(data, CompressUtil.decompress(packed));

		File src = tmp.resolve("meta").toFile();
		new File(src, "sub").mkdirs();
		Files.writeString(src.toPath().resolve("sub/if.txt"), "interface meta");
		// The ZIP file is named after the source directory, so the directory "meta" becomes
		// "meta.zip".
		File zip = CompressFactory.generateCompressType(CompressFactory.ZIP).compress(src, "UTF-8", true);
		assertEquals("meta.zip", zip.getName());

		Path out = tmp.resolve("out");
		CompressUtil.unzip(zip, out.toString());
		// Unzipping keeps the top directory name, so the file comes out under meta/sub.
		assertEquals("interface meta", Files.readString(out.resolve("meta/sub/if.txt")));
	}
}
