/*
 * Serializes the element the reader is positioned on, together with all of its descendants, into
 * an in-memory byte array. write walks events from the current start tag and counts nesting depth.
 * It stops on the matching end tag and leaves the reader on that event, so the caller has to
 * advance it. All markup passes through the fill overloads into baos; toByteArray returns the
 * result and is meaningful after write. EncryptTransform uses this writer to capture the plaintext
 * of an element marked for encryption.
 */
package com.lorsalio.megaengine.common.wssecurity;

import com.mobicware.core.xml.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XSRWriter {

	static final String NS_DEFIN_XMLNS = "xmlns"; //$NON-NLS-1$

	XMLStreamReader xmlStreamReader;
	String localName;

	String namespace;

	ByteArrayOutputStream baos;

	/**
	 * 입력 스트림 (xmlStreamReader) 으로 부터 현재 시작요소 부터 종료 요소까지 대응되는변환, 직렬화를 수행한다.
	 * @param xmlStreamReader 입력스트림
	 */
	public XSRWriter(XMLStreamReader xmlStreamReader) {
		this.xmlStreamReader = xmlStreamReader;
		this.baos = new ByteArrayOutputStream();
	}

	/**
	 * XML 직렬화 문서를 바이트 어레이로 반환한다.
	 * @return XML 직렬화 문서를 바이트 어레이 데이터
	 */
	public byte[] toByteArray() {
		return baos.toByteArray();
	}

	/**
	 * 실제 변환 및 쓰기 작업을 수행한다.
	 * @throws XMLStreamException
	 * @throws IOException
	 */
	public void write() throws XMLStreamException, IOException {

		int eventType = -1;
		// Depth of open elements since write began; it reaches 0 again at the end tag of the
		// starting element.
		int level = 0;

		// Name of the starting element, compared at depth 0 so that only its own end tag ends the
		// walk.
		String localName = xmlStreamReader.getLocalName();

		while(xmlStreamReader.hasNext()) {
			eventType = xmlStreamReader.getEventType();
			if (eventType == XMLStreamReader.START_ELEMENT) {
				level++;
				fillStartElement();
			} else if (eventType == XMLStreamReader.CHARACTERS) {
				fillCharacters();
			} else if (eventType == XMLStreamReader.CDATA) {
				fillCData();
			} else if (eventType == XMLStreamReader.END_ELEMENT) {
				level--;

				fillEndElement();

				if (level == 0 && localName.equals(xmlStreamReader.getLocalName())) {
					// Breaking before next() keeps the reader on the closing tag.
					break;
				}
			}

			xmlStreamReader.next();

		}

	}

	void fillStartElement() throws IOException, XMLStreamException {

		// Writes the qualified name, then only the namespace declarations made on this element,
		// then its attributes.
		String nsuri = xmlStreamReader.getNamespaceURI();
		String localName = xmlStreamReader.getLocalName();
		String prefix = xmlStreamReader.getPrefix();

		fill('<');
		if (prefix != null && prefix.length() > 0) {
			fill(prefix);
			fill(':');
		}
		fill(localName);

		/* Namespace information process */
		for (int i = 0; i < xmlStreamReader.getNamespaceCount(); i++) {
			prefix = xmlStreamReader.getNamespacePrefix(i);
			nsuri = xmlStreamReader.getNamespaceURI(i);
			fill(' ');

			fill(NS_DEFIN_XMLNS); // xmlns
			if (prefix != null && prefix.length() > 0) {
				fill(':');
				fill(prefix);
			}
			fill("=\""); //$NON-NLS-1$
			fill(nsuri);
			fill('"');
		}

		/* Process attributes */
		for (int i = 0; i < xmlStreamReader.getAttributeCount(); i++) {
			prefix = xmlStreamReader.getAttributePrefix(i);
			localName = xmlStreamReader.getAttributeLocalName(i);
			String value = xmlStreamReader.getAttributeValue(i);

			fill(' ');
			if (prefix != null && prefix.length() > 0) {
				fill(prefix);
				fill(':');
			}
			fill(localName);

			fill("=\""); //$NON-NLS-1$
			// Normalized by XmlUtil, with double quotes turned into &quot; so the value stays
			// inside its quotes.
			fill(XmlUtil.normalizeText(value).replace("\"", "&quot;")); //$NON-NLS-1$ //$NON-NLS-2$
			fill('"');
		}

		/* Complete start element */
		fill('>');
	}

	void fillEndElement() throws IOException, XMLStreamException {

		fill("</"); //$NON-NLS-1$
		String localName = xmlStreamReader.getLocalName();
		String prefix = xmlStreamReader.getPrefix();
		if (prefix != null && prefix.length() > 0) {
			fill(prefix);
			fill(':');
		}
		fill(localName);
		fill('>');
	}

	void fillCharacters() throws IOException, XMLStreamException {

		// Whitespace-only text is dropped, so indentation between elements is not serialized.
		if (xmlStreamReader.isWhiteSpace()) {
			return;
		}

		String text = xmlStreamReader.getText();
		text = XmlUtil.normalizeText(text);
		fill(text);
	}

	void fillCData() throws IOException, XMLStreamException {
		fill("<![CDATA["); //$NON-NLS-1$
		// CDATA content is written unescaped between the section markers.
		fill(xmlStreamReader.getText());
		fill("]]>"); //$NON-NLS-1$
	}

	void fill(String s) throws IOException {
		// Encodes as UTF-8.
		byte[] bs = s.getBytes("UTF-8"); //$NON-NLS-1$
		fill(bs);
	}

	void fill(byte[] bs) throws IOException {
		fill(bs, 0, bs.length);
	}

	void fill(byte[] bs, int offset, int len) throws IOException {
		baos.write(bs, offset, len);
	}

	void fill(char c) throws IOException {
		// Keeps only the low eight bits of c; every caller here passes an ASCII markup character.
		byte b = (byte) (0xff & c);
		fill(b);
	}

	void fill(byte b) throws IOException {
		baos.write(b);
	}

}
