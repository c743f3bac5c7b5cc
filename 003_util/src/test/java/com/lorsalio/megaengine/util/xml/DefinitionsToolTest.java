/*
 * Converts a bare jdbc endpoint element, with a null schema argument, into definitions and
 * serializes them. It expects no xmlns:tns declaration in the output, and the serialized text is
 * used as the failure message.
 */
package com.lorsalio.megaengine.util.xml;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class DefinitionsToolTest {

	@Test
	void endpointWithoutSchemaDeclaresNoEmptyTns() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream("<endpoint type='jdbc'/>".getBytes("UTF-8")));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DefinitionsTool.endPoint2definitions(doc, null).serialize(bos);
		assertFalse(bos.toString("UTF-8").contains("xmlns:tns"), bos.toString("UTF-8"));
	}
}
