/*
 * Exercises the fixed-length parser with small XSDs whose mw: attributes give field lengths,
 * delimiters and loop links. Records are parsed into FixedMetaInfo trees and checked field by
 * field. validate is expected to accept a record of exactly the schema's size and to throw on
 * trailing bytes.
 */
package com.lorsalio.megaengine.util.parser.fixed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class FixedParserTest {

	/**
	 * cnt is marked as loop indicator L1 and item carries loopId L1, so the number read into cnt
	 * sets how many times item's 3-byte code repeats.
	 */
	private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:mw='urn:mw'>"
			+ "<xs:element name='Order'><xs:complexType><xs:sequence>"
			+ "<xs:element name='id' type='xs:string' mw:length='4' minOccurs='1'/>"
			+ "<xs:element name='cnt' type='xs:int' mw:length='2' minOccurs='1' mw:loopIndicator='L1'/>"
			+ "<xs:element name='item' minOccurs='1' mw:loopId='L1'><xs:complexType><xs:sequence>"
			+ "<xs:element name='code' type='xs:string' mw:length='3' minOccurs='1'/>"
			+ "</xs:sequence></xs:complexType></xs:element>"
			+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";

	private static Element schema() throws Exception {
		return schema(XSD);
	}

	/**
	 * Namespace awareness is on so the xs: and mw: prefixes on the returned schema element resolve
	 * to their namespace URIs.
	 */
	private static Element schema(String xsd) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xsd.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/**
	 * US-ASCII gives one byte per character, so the schema's byte lengths can be counted in
	 * characters of the test strings.
	 */
	private static ByteArrayInputStream record(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
	}

	@Test
	void recordIsSplitByXsdLengthsAndLoopIndicator() throws Exception {
		// Trace of "A00103AAABBBCCC": id takes "A001" and cnt takes "03", then code is read three
		// times as AAA, BBB and CCC. The test expects a single code node holding three contents,
		// the last being "CCC".
		List<FixedMetaInfo> order = FixedParserTool.parse(record("A00103AAABBBCCC"), schema());
		List<FixedMetaInfo> fields = order.get(0).getChildNodeList();
		assertEquals("A001", new String(fields.get(0).getContent(0)));
		assertEquals("03", new String(fields.get(1).getContent(0)));
		FixedMetaInfo code = fields.get(2).getChildNodeList().get(0);
		assertEquals(3, code.getContentCount());
		assertEquals("CCC", new String(code.getLastContent()));

		// "A00101AAA" is exactly 4 + 2 + 1 × 3 = 9 bytes and passes. With "EXTRA" after it,
		// validate is expected to throw FixedParseException rather than return false.
		assertTrue(FixedParserTool.validate(record("A00101AAA"), SchemaToMetaUtil.loadSchema(schema())));
		assertThrows(FixedParseException.class,
				() -> FixedParserTool.validate(record("A00101AAAEXTRA"), SchemaToMetaUtil.loadSchema(schema())));
	}

	@Test
	void lastDelimitedFieldKeepsOnlyTheBytesReadAtTheEnd() throws Exception {
		String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:mw='urn:mw'>"
				+ "<xs:element name='Note'><xs:complexType><xs:sequence>"
				+ "<xs:element name='memo' type='xs:string' mw:delimiter='##' minOccurs='1'/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";
		// The input ends before any "##" appears, so the last delimited field is expected to take
		// every byte read up to the end of input.
		List<FixedMetaInfo> note = FixedParserTool.parse(record("ABC"), schema(xsd));
		assertEquals("ABC", new String(note.get(0).getChildNodeList().get(0).getLastContent()));
	}

	@Test
	void emptyDelimitedFieldKeepsItsPlace() throws Exception {
		String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:mw='urn:mw'>"
				+ "<xs:element name='Note'><xs:complexType><xs:sequence>"
				+ "<xs:element name='memo' type='xs:string' mw:delimiter='|' minOccurs='1'/>"
				+ "<xs:element name='tag' type='xs:string' mw:delimiter='|' minOccurs='1'/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";
		// For "|XY|", memo meets its delimiter at once and is expected to keep one empty content
		// rather than none. tag then reads "XY" up to the second '|'.
		List<FixedMetaInfo> fields = FixedParserTool.parse(record("|XY|"), schema(xsd)).get(0).getChildNodeList();
		assertEquals(1, fields.get(0).getContentCount());
		assertEquals("", new String(fields.get(0).getLastContent()));
		assertEquals("XY", new String(fields.get(1).getLastContent()));
	}

	@Test
	void escapedGroupDelimiterInTheSchemaMatchesTheRealByte() throws Exception {
		// The Java escape '\\n' puts a backslash and an n into the XSD attribute. The test expects
		// the parser to treat that as the newline byte, so "AAA\nBBB" splits into rec groups and
		// the first rec's code holds only "AAA".
		String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:mw='urn:mw'>"
				+ "<xs:element name='Batch'><xs:complexType><xs:sequence>"
				+ "<xs:element name='rec' minOccurs='2' mw:delimiter='\\n'><xs:complexType><xs:sequence>"
				+ "<xs:element name='code' type='xs:string' mw:length='3' minOccurs='1'/>"
				+ "</xs:sequence></xs:complexType></xs:element>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";
		List<FixedMetaInfo> batch = FixedParserTool.parse(record("AAA\nBBB"), schema(xsd));
		FixedMetaInfo code = batch.get(0).getChildNodeList().get(0).getChildNodeList().get(0);
		assertEquals(1, code.getContentCount());
		assertEquals("AAA", new String(code.getLastContent()));
	}
}
