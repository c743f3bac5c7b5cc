/*
 * Tests that BinaryUtil reads an XML layout and turns fixed-length binary records into XML. The
 * tests cover counted repeats, bit and hex fields, reads that return one byte at a time, and
 * escaping of markup characters. Each layout is written to a temp file and loaded from the
 * "main/data" path.
 */
package com.lorsalio.megaengine.util.binary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BinaryUtilTest {

	@Test
	void fixedBinaryRecordBecomesXmlByLayout(@TempDir Path tmp) throws Exception {
		Path layout = tmp.resolve("layout.xml");
		// The layout sizes are 1 byte for cnt, 3 for name, 1 for flags and 2 for each code. cnt
		// has ref='true', and items has refValue='cnt', so items repeats its child once for each
		// count.
		Files.writeString(layout, "<megaware><main><data>"
				+ "<property name='cnt' value='1' dataType='int' ref='true'/>"
				+ "<property name='name' value='3' dataType='char'/>"
				+ "<property name='flags' value='1' dataType='bit'/>"
				+ "<property name='items' value='2' dataType='char' refValue='cnt'>"
				+ "<property name='code' value='2' dataType='hex'/></property>"
				+ "</data></main></megaware>");
		LinkedHashMap<String, HashMap<String, Object>> map = BinaryUtil.loadBinaryLayout(layout.toString(), "main/data");
		// The value 2 sets cnt and ABC is the name. 5 prints as bits 00000101, and the two items
		// read 0a0b and ff01. That uses 9 bytes, so the last byte (0x7f) is never read.
		byte[] record = {2, 'A', 'B', 'C', 5, 0x0a, 0x0b, (byte) 0xff, 0x01, 0x7f};
		String xml = BinaryUtil.parsingFixedLength(new DataInputStream(new ByteArrayInputStream(record)), "rec", map).toString();
		assertEquals("<rec><cnt>2</cnt><name>ABC</name><flags>00000101</flags>"
				+ "<items><item><code>0a0b</code></item><item><code>ff01</code></item></items></rec>", xml);
	}

	@Test
	void fieldsSpreadOverShortReadsAreReadWhole(@TempDir Path tmp) throws Exception {
		Path layout = tmp.resolve("layout.xml");
		Files.writeString(layout, "<megaware><main><data><property name='name' value='3' dataType='char'/>"
				+ "<property name='code' value='2' dataType='hex'/></data></main></megaware>");
		// read(byte[],int,int) returns at most one byte per call, so a field is only whole if the
		// parser keeps reading until it has its full length.
		FilterInputStream oneByteReads = new FilterInputStream(new ByteArrayInputStream(new byte[] {'A', 'B', 'C', 0x0a, 0x0b})) {
			@Override
			public int read(byte[] b, int off, int len) throws java.io.IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		String xml = BinaryUtil.parsingFixedLength(new DataInputStream(oneByteReads), "rec",
				BinaryUtil.loadBinaryLayout(layout.toString(), "main/data")).toString();
		assertEquals("<rec><name>ABC</name><code>0a0b</code></rec>", xml);
	}

	@Test
	void textWithMarkupCharactersIsEscaped(@TempDir Path tmp) throws Exception {
		Path layout = tmp.resolve("layout.xml");
		// copy has length 0 and refValue='name'. The expected output shows it repeating the text
		// of name.
		Files.writeString(layout, "<megaware><main><data>"
				+ "<property name='name' value='5' dataType='char' ref='true'/>"
				+ "<property name='copy' value='0' dataType='char' refValue='name'/>"
				+ "</data></main></megaware>");
		String xml = BinaryUtil.parsingFixedLength(new DataInputStream(new ByteArrayInputStream("A&B<C".getBytes())), "rec",
				BinaryUtil.loadBinaryLayout(layout.toString(), "main/data")).toString();
		// & and < in the input must come out as entities in both elements.
		assertEquals("<rec><name>A&amp;B&lt;C</name><copy>A&amp;B&lt;C</copy></rec>", xml);
	}
}
