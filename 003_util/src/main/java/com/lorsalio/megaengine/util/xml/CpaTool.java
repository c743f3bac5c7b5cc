package com.lorsalio.megaengine.util.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * ebXML CPA(Collaboration Protocol Agreement) 파일에서 cpaid 와 두 당사자의 PartyId 를 읽는다.
 * 첫 번째 PartyInfo 가 보내는 쪽(from), 두 번째가 받는 쪽(to)이다.
 */
public class CpaTool {

	private final String cpaId;

	private final String fromId;

	private final String toId;

	public CpaTool(String cpaPath) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new File(cpaPath));
		XPath xpath = XPathFactory.newInstance().newXPath();
		cpaId = xpath.evaluate("/*[local-name()='CollaborationProtocolAgreement']/@*[local-name()='cpaid']", doc);
		fromId = xpath.evaluate("(//*[local-name()='PartyInfo'])[1]/*[local-name()='PartyId']", doc).trim();
		toId = xpath.evaluate("(//*[local-name()='PartyInfo'])[2]/*[local-name()='PartyId']", doc).trim();
	}

	public String getCpaId() {
		return cpaId;
	}

	public String getFromId() {
		return fromId;
	}

	public String getToId() {
		return toId;
	}
}
