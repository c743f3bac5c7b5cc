/*
 * Converts XML from a StAX reader into a JCo parameter list and compares the list's XML output.
 * Two readers are used: XMLStreamReader2JCoParameterList for an INPUT-wrapped layout, and
 * KyoboXMLStreamReader2JCoParameterList for a layout with sys_com, biz_com and biz_data sections.
 * The tests cover structures, a table, long text with CDATA, lower-case table fields and a refused
 * item wrapper.
 */
package com.lorsalio.megaengine.common.jco;

import static org.junit.jupiter.api.Assertions.*;

import com.mobicware.framework.invoker.InvokerException;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;

import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** XML is read into the structures, tables and fields of a JCo parameter list. */
class XmlToJCoTest {

	/**
	 * Built fresh per call, so no conversion sees values left by another. P holds two structures,
	 * a string field and a table of ZROW rows.
	 */
	static JCoParameterList list() {
		JCoMetaData sys = new JCoMetaData("ZSSYSHEADER");
		sys.add("ID", JCoMetaData.TYPE_STRING);
		JCoMetaData biz = new JCoMetaData("ZSBIZHEADER");
		biz.add("NAME", JCoMetaData.TYPE_STRING);
		JCoMetaData row = new JCoMetaData("ZROW");
		row.add("A", JCoMetaData.TYPE_STRING);
		JCoMetaData meta = new JCoMetaData("P");
		meta.add("I_SYS_HEADER", JCoMetaData.TYPE_STRUCTURE, sys);
		meta.add("I_BIZ_HEADER", JCoMetaData.TYPE_STRUCTURE, biz);
		meta.add("NAME", JCoMetaData.TYPE_STRING);
		meta.add("BIZ_DATA_IN", JCoMetaData.TYPE_TABLE, row);
		return new JCoParameterList(meta);
	}

	static String convert(boolean kyobo, String xml, JCoParameterList list) throws Exception {
		XMLStreamReader xsr = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
		// Maps the XML element biz_data to the BIZ_DATA_IN table for both readers.
		JCoTableInfo[] tables = { new JCoTableInfo("biz_data", list.getTable("BIZ_DATA_IN")) };
		if (kyobo) {
			new KyoboXMLStreamReader2JCoParameterList(list, tables, xsr).convert(true);
		} else {
			new XMLStreamReader2JCoParameterList(list, tables, xsr).convert();
		}
		return list.toXML();
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"false|<R><INPUT><I_SYS_HEADER><ID>h1</ID></I_SYS_HEADER><NAME>n1</NAME><BIZ_DATA_IN><item><A>a1</A></item><item><A>a2</A></item>"
					+ "</BIZ_DATA_IN></INPUT></R>|<I_SYS_HEADER><ID>h1</ID></I_SYS_HEADER><NAME>n1</NAME>",
			"true|<R><sys_com><ID>h1</ID></sys_com><biz_com><NAME>n1</NAME></biz_com><biz_data><A>a1</A><A>a2</A></biz_data></R>"
					+ "|<I_SYS_HEADER><ID>h1</ID></I_SYS_HEADER><I_BIZ_HEADER><NAME>n1</NAME></I_BIZ_HEADER>" })
	void fillsStructureTableAndField(boolean kyobo, String xml, String head) throws Exception {
		// Both layouts must fill the same table rows. Only the head differs: the generic case sets
		// I_SYS_HEADER and NAME, while the kyobo case sets both header structures.
		assertEquals("<P>" + head + "<BIZ_DATA_IN><item><A>a1</A></item><item><A>a2</A></item></BIZ_DATA_IN></P>",
				convert(kyobo, xml, list()));
	}

	@ParameterizedTest
	@CsvSource({ "false,<R><INPUT><NAME>%s</NAME></INPUT></R>", "true,<R><biz_com><NAME>%s</NAME></biz_com></R>" })
	void keepsTheWholeTextOfAFieldWithItsCdata(boolean kyobo, String xml) throws Exception {
		// The 10000-character run followed by a CDATA section checks that the field gets the
		// joined text, not just the last piece.
		String text = "x".repeat(10000);
		JCoParameterList list = list();
		convert(kyobo, String.format(xml, text + "<![CDATA[<y>]]>"), list);
		assertEquals(text + "<y>", kyobo ? list.getStructure("I_BIZ_HEADER").getString("NAME") : list.getString("NAME"));
	}

	@Test
	void kyoboFillsTableFieldsWrittenInLowerCase() throws Exception {
		// The lower-case a element still fills the upper-case A column.
		assertEquals("<P><BIZ_DATA_IN><item><A>a1</A></item></BIZ_DATA_IN></P>", convert(true, "<R><biz_data><a>a1</a></biz_data></R>", list()));
	}

	@Test
	void kyoboRejectsUnknownTableField() {
		// The item wrapper accepted in the generic layout is refused inside biz_data here.
		assertThrows(InvokerException.class,
				() -> convert(true, "<R><biz_data><item><A>a1</A></item></biz_data></R>", list()));
	}
}
