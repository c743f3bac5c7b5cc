/*
 * Streams an XML document as bytes and replaces each element whose schema entry has
 * isEncrypt="yes" with the serialized EncryptedData that encryptHandler returns for it.
 * setInputStream must run first: it opens a StAX reader and skips ahead to the element named by
 * the given SchemaInfo. Each read then drives fill, which re-serializes reader events into a
 * growable internal buffer and walks the SchemaInfo tree in step with the start and end tags. When
 * the output passes the caller's length, the OverFlow signal ends the cycle and the surplus bytes
 * wait in the buffer for the next read. EndOfStream marks the end of input and sets isEnded.
 */
package com.lorsalio.megaengine.common.wssecurity;

import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.pki.PublicKeyManager;
import com.mobicware.core.io.EndOfStream;
import com.mobicware.core.util.stream.StreamUtil;
import com.mobicware.core.xml.util.XmlTool;
import com.mobicware.core.xml.util.XmlUtil;
import com.mobicware.process.tio.SchemaInfo;
import com.mobicware.ws.security.EncryptedData;
import com.mobicware.xml.XmlXomRegister;
import com.mobicware.xml.schema.Element;
import com.mobicware.xml.schema.Schema;
import com.mobicware.xml.schema.builder.SchemaBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * 원본 XML 문서의 엔크립션 처리를 지원한다.
 * 원본 XML 문서에서 암호화되어야 하는 요소의 위치를 찾아 암호화 처리를 하게된다.
 *
 */
public class EncryptTransform extends InputStream {

	/**
	 * Written before each namespace declaration, giving xmlns="uri" or xmlns:p="uri".
	 */
	static final String NS_DEFIN_XMLNS = "xmlns"; //$NON-NLS-1$
	/**
	 * Looked up on each matched SchemaInfo; the value "yes", in any letter case, routes the
	 * element to fillEncryptElement.
	 */
	static final String ENCRYPT_ATTR_NAME = "isEncrypt"; //$NON-NLS-1$

	static Logger logger = LoggerFactory.getLogger(EncryptTransform.class);

	static final int BUF_SIZE = 512;
	/**
	 * Smallest growth step for buffer; the fillBuf variants grow by the larger of this and the
	 * bytes being added.
	 */
	static final int INC_SIZE = 256;

	int bufferSize = BUF_SIZE;
	/**
	 * While fill runs, readPosition is where the next serialized byte goes; between read calls,
	 * buffer[readPosition, readLimit) holds bytes already produced but not yet handed to the
	 * caller.
	 */
	byte[] buffer;
	int readPosition;
	int readLimit;
	/**
	 * Set once the reader has no more events; after any pending bytes are returned, read yields
	 * -1.
	 */
	boolean isEnded;

	/**
	 * Current node in the schema tree, moved by fill as start and end tags pass.
	 */
	SchemaInfo schemaInfo;
	/**
	 * Kind of the last element event emitted. A start tag after a start tag descends to the first
	 * child, and an end tag after an end tag ascends to the parent; -1 lets the first start tag
	 * match at the starting level.
	 */
	int prevEventType = -1;
	XMLStreamReader xmlStreamReader;
	EncryptHandler encryptHandler ;

	/**
	 * XML Encryption 프로세스 읽기 스트림 객체를 구성한다.
	 * @param schemaInfo 대상 스키마 정보 (Encrypt 정보 포함)
	 * @param encryptHandler Encryptor 핸들러
	 */
	public EncryptTransform(SchemaInfo schemaInfo, EncryptHandler encryptHandler) {
		this(schemaInfo, encryptHandler, BUF_SIZE);
	}

	/**
	 * XML Encryption 프로세스 읽기 스트림 객체를 구성한다.
	 * @param schemaInfo 대상 스키마 정보 (Encrypt 정보 포함)
	 * @param encryptHandler Encryptor 핸들러
	 * @param bufSize 내부 버퍼 버퍼 사이즈
	 */
	public EncryptTransform(SchemaInfo schemaInfo, EncryptHandler encryptHandler, int bufSize) {
		this.schemaInfo = schemaInfo;
		this.encryptHandler = encryptHandler;
		this.bufferSize = bufSize;
		this.buffer = new byte[bufferSize];
	}

	/**
	 * 실제 XML 입력 스트림을 설정한다.
	 * @param inputStream
	 * @throws IOException
	 */
	public void setInputStream(InputStream inputStream) throws IOException {
		try {
			// read relies on xmlStreamReader, so this must be called before any read.
			xmlStreamReader = XmlTool.createXMLStreamReader(inputStream);
			fillToSchema();
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}

	}

	/**
	 * 실제 XML 입력 스트림의 맨 처음 시작 요소로 이동한다.
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	void fillToSchema() throws IOException, XMLStreamException {

		String localName;
		int eventType;

		// Leaves the reader on the matching start tag without consuming it, so the first fill
		// emits that element; nothing before it, including enclosing elements, is output. If no
		// element matches, the reader runs to its end and the stream yields no content.
		while(xmlStreamReader.hasNext()) {
			eventType = xmlStreamReader.getEventType();
			if (eventType == XMLStreamReader.START_ELEMENT) {
				localName = xmlStreamReader.getLocalName();
				if (schemaInfo.getLocalPart().equals(localName)) {
					return;
				}
			}

			xmlStreamReader.next();
		}
	}


	/* (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {

		// Only the array forms of read are supported.
		throw new IOException("Unsupported read one byte funtion!"); //$NON-NLS-1$

	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[])
	 */
	@Override
	public int read(byte[] bytes) throws IOException {
		return read(bytes, 0, bytes.length);
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] bytes, int offset, int len) throws IOException {

		if (bytes == null) {
            throw new NullPointerException();
        } else if (offset < 0 || len < 0 || len > bytes.length - offset) {
            throw new IndexOutOfBoundsException();
        }

		int read = 0;

		// Pending bytes from the previous call are served first. Example: readLimit 700,
		// readPosition 512 leaves 188; a request for 100 copies 100, while a request for 300
		// copies 188 and goes on to fill the remaining 112 at offset+188.
		if (readPosition < readLimit) {
			int remainLen = readLimit - readPosition;
			if (len <= remainLen) {
				System.arraycopy(buffer, readPosition, bytes, offset, len);
				readPosition = readPosition + len;
				return len;
			} else {
				System.arraycopy(buffer, readPosition, bytes, offset, remainLen);
				readPosition = readPosition + remainLen;
				offset = offset + remainLen;
				len = len - remainLen;
				read = remainLen;

				// Input already exhausted, so only the pending bytes are returned.
				if (isEnded) {
					readLimit = 0;
					readPosition = 0;
					return read;
				}
			}
		}

		if (isEnded) {
			return -1;
		} else {

			// fill reuses buffer from index 0, so the pending region must already be empty.
			readLimit = 0;
			readPosition = 0;

			try {
				// fill always ends by throwing: OverFlow when the caller's range is full,
				// EndOfStream when the reader has no more events.
				fill(bytes, offset, len);
				read = read + readPosition;
				readLimit = 0;
				readPosition = 0;
			} catch (OverFlow e) {
				try {
					// The event that overflowed is already fully buffered but the reader still
					// sits on it; without this step the next fill would emit it again. After an
					// encrypted element, the reader is on that element's end tag, so this moves
					// past the end tag.
					if (xmlStreamReader.hasNext()) {
						xmlStreamReader.next();
					}
				} catch (XMLStreamException xse) {
					throw new IOException(xse);
				}
				// readPosition equals len here, so read covers the full range requested. Example:
				// len 100 and an event that pushes the buffer to 130 bytes gives 100 now and 30
				// pending.
				read = read + readPosition;
				// 이 스코프에 진입한 경우 readPosition 현재 위치로부터 한 사이클의 소비작업은 끝난 상태이다.
			} catch (EndOfStream e) {
				// Here readPosition equals readLimit, so nothing stays pending and the next call
				// returns -1.
				read = read + readPosition;
				isEnded = true;
			} catch (XMLStreamException xse) {
				throw new IOException(xse);
			}

			return read;
		}
	}

	/**
	 * read offset, len 매개변수에 의해 이 함수는 채울수 있는 버퍼를 채우고 끝날 수 있다.
	 * 다라서 채우다가 버퍼가 꽉 차서 끝나지 않았다면 다시 사이클로 버퍼를 채워야 한다.
	 * 채워진 바이트 수는 readLimit 필드와 readPositon 필드를 참고해야 한다.
	 * @param bytes 버퍼
	 * @param offset 버퍼의 오프셋 (버퍼의 데이터를 채우기 시작하는 위치)
	 * @param len 현재 오프셋 위치로 부터 남은 버퍼의 길이
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	void fill(byte[] bytes, int offset, int len) throws IOException, XMLStreamException {

		readLimit = 0;
		readPosition = 0;

		int eventType = -1;

		String localName = null;

		// Every handler copies all bytes buffered since this call began into bytes at the same
		// offset. A later event overwrites the earlier copy with a longer one, and overflow is
		// judged on that running total.
		while(xmlStreamReader.hasNext()) {

			eventType = xmlStreamReader.getEventType();
			if (eventType == XMLStreamReader.START_ELEMENT) {

				// The previous element event was a start tag, so this element belongs to the child
				// level.
				if (prevEventType == XMLStreamReader.START_ELEMENT) {
					schemaInfo = schemaInfo.getFirstChild();
				}

				localName = xmlStreamReader.getLocalName();

				SchemaInfo next = schemaInfo;

				// Siblings are compared by local name only; the namespace is not checked.
				while (true) {
					if (next == null) {
						// No schema entry matches, so an unchecked exception escapes read.
						throw new SecurityRuntimeException("Not found related schema information. LocalName=" + localName); //$NON-NLS-1$
					}

					if (next.getLocalPart().equals(localName)) {
						schemaInfo = next;
						String isEncrypt = schemaInfo.getAttribute(ENCRYPT_ATTR_NAME);
						if ("yes".equalsIgnoreCase(isEncrypt)) { //$NON-NLS-1$
							// fillEncryptElement leaves the reader on this element's end tag, so
							// END is recorded: the next start tag is then matched as a sibling and
							// the next end tag ascends to the parent.
							prevEventType = XMLStreamReader.END_ELEMENT;
							fillEncryptElement(bytes, offset, len);
						} else {
							prevEventType = XMLStreamReader.START_ELEMENT;
							fillStartElement(bytes, offset, len);
						}
						break;
					} else {
						next = next.getNextSibling();
						continue;
					}

				}

			} else if (eventType == XMLStreamReader.CHARACTERS) {
				// Character and CDATA events leave prevEventType unchanged; other event kinds,
				// such as comments, produce no output.
				fillCharacters(bytes, offset, len);
			} else if (eventType == XMLStreamReader.CDATA) {
				fillCData(bytes, offset, len);
			} else if (eventType == XMLStreamReader.END_ELEMENT) {

				// Two end tags in a row close the enclosing level, so the schema moves up.
				if (prevEventType == XMLStreamReader.END_ELEMENT) {
					schemaInfo = schemaInfo.getParent();
				}
				prevEventType = XMLStreamReader.END_ELEMENT;
				fillEndElement(bytes, offset, len);
			}

			xmlStreamReader.next();
		}

		// Reached only once the reader has no events left.
		throw new EndOfStream();
	}

	int fillEncryptElement(byte[] bytes, int offset, int len) throws IOException, XMLStreamException {

		// Serializes the current element and all of its descendants, leaving the reader on the
		// element's end tag.
		XSRWriter xsrWriter = new XSRWriter(xmlStreamReader);
		xsrWriter.write();

		byte[] data = xsrWriter.toByteArray();

		/* Start Encrypt Process*/
		EncryptedData encryptData = encryptHandler.doEncrypt(new ByteArrayInputStream(data));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		encryptData.serialize(baos);

		byte[] encrypted = baos.toByteArray();

		// The encrypted form is buffered in place of the plaintext element.
		fillBuf(encrypted);

		// If the bytes buffered since fill began exceed len, the first len are copied. readLimit
		// keeps the buffered total and readPosition is set to len so read can serve the rest, then
		// OverFlow ends the cycle.
		if (readPosition > len) {
			System.arraycopy(buffer, 0, bytes, offset, len);
			readLimit = readPosition;
			readPosition = len;
			throw new OverFlow();
		}

		// Everything buffered fits, so all of it is copied and readLimit records the count.
		System.arraycopy(buffer, 0, bytes, offset, readPosition);
		readLimit = readPosition;
		return readLimit;
	}

	int fillStartElement(byte[] bytes, int offset, int len) throws IOException, XMLStreamException {

		// Rebuilds the start tag from the reader: qualified name, then the namespace declarations
		// made on this element, then its attributes.
		String nsuri = xmlStreamReader.getNamespaceURI();
		String localName = xmlStreamReader.getLocalName();
		String prefix = xmlStreamReader.getPrefix();

		fillBuf('<');
		if (prefix != null && prefix.length() > 0) {
			fillBuf(prefix);
			fillBuf(':');
		}
		fillBuf(localName);

		/* Namespace information process */
		for (int i = 0; i < xmlStreamReader.getNamespaceCount(); i++) {
			prefix = xmlStreamReader.getNamespacePrefix(i);
			nsuri = xmlStreamReader.getNamespaceURI(i);
			fillBuf(' ');

			fillBuf(NS_DEFIN_XMLNS); // xmlns
			if (prefix != null && prefix.length() > 0) {
				fillBuf(':');
				fillBuf(prefix);
			}
			fillBuf("=\""); //$NON-NLS-1$
			fillBuf(nsuri);
			fillBuf('"');
		}

		/* Process attributes */
		for (int i = 0; i < xmlStreamReader.getAttributeCount(); i++) {
			prefix = xmlStreamReader.getAttributePrefix(i);
			localName = xmlStreamReader.getAttributeLocalName(i);
			String value = xmlStreamReader.getAttributeValue(i);

			fillBuf(' ');
			if (prefix != null && prefix.length() > 0) {
				fillBuf(prefix);
				fillBuf(':');
			}
			fillBuf(localName);

			fillBuf("=\""); //$NON-NLS-1$
			// The value is normalized by XmlUtil and double quotes become &quot; so the value
			// cannot end the quoted attribute early.
			fillBuf(XmlUtil.normalizeText(value).replace("\"", "&quot;")); //$NON-NLS-1$ //$NON-NLS-2$
			fillBuf('"');
		}

		/* Complete start element */
		fillBuf('>');

		if (readPosition > len) {
			System.arraycopy(buffer, 0, bytes, offset, len);
			readLimit = readPosition;
			readPosition = len;
			throw new OverFlow();
		}

		System.arraycopy(buffer, 0, bytes, offset, readPosition);
		readLimit = readPosition;
		return readLimit;
	}

	int fillEndElement(byte[] bytes, int offset, int len) throws IOException, XMLStreamException {

		fillBuf("</"); //$NON-NLS-1$
		String localName = xmlStreamReader.getLocalName();
		String prefix = xmlStreamReader.getPrefix();
		if (prefix != null && prefix.length() > 0) {
			fillBuf(prefix);
			fillBuf(':');
		}
		fillBuf(localName);
		fillBuf('>');

		if (readPosition > len) {
			System.arraycopy(buffer, 0, bytes, offset, len);
			readLimit = readPosition;
			readPosition = len;
			throw new OverFlow();
		}

		System.arraycopy(buffer, 0, bytes, offset, readPosition);
		readLimit = readPosition;
		return readLimit;
	}

	int fillCharacters(byte[] bytes, int offset, int len) throws IOException, XMLStreamException {

		// Whitespace-only text is dropped without touching buffer or readLimit.
		if (xmlStreamReader.isWhiteSpace()) {
			return 0;
		}

		String text = xmlStreamReader.getText();
		text = XmlUtil.normalizeText(text);

		fillBuf(text);

		if (readPosition > len) {
			System.arraycopy(buffer, 0, bytes, offset, len);
			readLimit = readPosition;
			readPosition = len;
			throw new OverFlow();
		}

		System.arraycopy(buffer, 0, bytes, offset, readPosition);
		readLimit = readPosition;
		return readLimit;
	}

	int fillCData(byte[] bytes, int offset, int len) throws IOException, XMLStreamException {

		fillBuf("<![CDATA["); //$NON-NLS-1$
		// CDATA content is written unescaped inside the section markers.
		fillBuf(xmlStreamReader.getText());
		fillBuf("]]>"); //$NON-NLS-1$

		if (readPosition > len) {
			System.arraycopy(buffer, 0, bytes, offset, len);
			readLimit = readPosition;
			readPosition = len;
			throw new OverFlow();
		}

		System.arraycopy(buffer, 0, bytes, offset, readPosition);
		readLimit = readPosition;
		return readLimit;
	}

	int fillBuf(String s) throws IOException {
		// Encodes as UTF-8, the default for XML without a declaration.
		byte[] bs = s.getBytes("UTF-8"); //$NON-NLS-1$
		return fillBuf(bs);
	}


	int fillBuf(byte[] bs) throws IOException {
		// 만일 현재 남은 장소가 들어갈 데이터의 사이즈 보다 작을 경우 버퍼 사이즈를 증가 시킨다.
		int remain = buffer.length - readPosition;
		// Grows by max(bs.length, INC_SIZE), which always leaves room. Example: length 512 with
		// readPosition 500 and 100 new bytes leaves 12 free, so the buffer grows by 256 to 768.
		if (remain < bs.length) {
			buffer = increaseBuffer(buffer, Math.max(bs.length, INC_SIZE));
		}

		System.arraycopy(bs, 0, buffer, readPosition, bs.length);
		readPosition = readPosition + bs.length;
		return bs.length;
	}

	int fillBuf(byte[] bs, int offset, int len) throws IOException {
		// 만일 현재 남은 장소가 들어갈 데이터의 사이즈 보다 작을 경우 버퍼 사이즈를 증가 시킨다.
		int remain = buffer.length - readPosition;
		if (remain < len) {
			buffer = increaseBuffer(buffer, Math.max(len, INC_SIZE));
		}

		System.arraycopy(bs, offset, buffer, readPosition, len);
		readPosition = readPosition + len;
		return len;
	}

	int fillBuf(char c) throws IOException {
		// Keeps only the low eight bits of c; every call here passes an ASCII markup character,
		// whose UTF-8 form is that single byte.
		byte b = (byte) (0xff & c);
		fillBuf(b);
		return 1;
	}

	int fillBuf(byte b) throws IOException {
		// 버퍼가 꽉 찬 경우 버퍼 사이즈를 증가 시킨다.
		if (buffer.length == readPosition) {
			buffer = increaseBuffer(buffer, INC_SIZE);
		}

		buffer[readPosition++] = b;
		return 1;
	}

	/**
	 * Returns a longer copy of orgBytes; the caller must replace its reference with the result.
	 */
	static byte[] increaseBuffer(byte[] orgBytes, int size) {
		byte[] newBytes = new byte[orgBytes.length + size];
		System.arraycopy(orgBytes, 0, newBytes, 0, orgBytes.length);
		return newBytes;
	}

	/**
	 * Control-flow signal from the fill handlers that the caller's range is full; read catches it
	 * and keeps the surplus bytes pending.
	 */
	class OverFlow extends IOException {

		private static final long serialVersionUID = 5378745725643745961L;

	}

	interface FillHandler {
		public void fill() throws IOException, XMLStreamException;
		public void fill(byte[] bytes, int offset, int len) throws IOException, XMLStreamException;
	}

	/**
	 * Demonstration wiring: registers XOM support, builds a schema from a file, and wraps one of
	 * its elements in SchemaInfo. It creates an EncryptHandlerImpl from the key pair and an
	 * algorithm array, then copies the transformed document to standard output and prints any
	 * exception.
	 */
	public static void main(String[] args) {
		try {
			File docfile = new File("/Users/developer/workspace/megaware/B.08. Common/test/ebo.xml"); //$NON-NLS-1$
			XmlXomRegister.register();

			File schemafile = new File("/Users/developer/workspace/megaware/B.08. Common/test/ebo.xsd"); //$NON-NLS-1$
			Schema schema = (Schema) (Object) SchemaBuilder.buildXom(new FileInputStream(schemafile));

			Element shcemaElement = schema.findElement("acRptMonth"); //$NON-NLS-1$
			Object[] algorithm = new Object[] {"SEED", 128}; //$NON-NLS-1$

			EncryptTransform encryptTransform = new EncryptTransform(SchemaInfo.createSchemaInfo(shcemaElement),
											new EncryptHandlerImpl(PublicKeyManager.getInstance().getMyPublcKey(), PublicKeyManager.getInstance().getPrivateKey(), algorithm));
			encryptTransform.setInputStream(new FileInputStream(docfile));

			StreamUtil.streamCopy(encryptTransform, System.out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
