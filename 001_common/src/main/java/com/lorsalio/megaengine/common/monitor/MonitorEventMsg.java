/*
 * Holds a message body as a monitorEventMsg element with an id child, a type child and CDATA byte
 * chunks. When the type is 'x', the body is XML-escaped on the way in and unescaped on the way
 * out; any other type keeps the bytes as given. The type must therefore be set before setMessage,
 * as clone does.
 */
package com.lorsalio.megaengine.common.monitor;

import com.mobicware.core.Mobicware;
import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.process.event.AbstractEvent;
import com.mobicware.process.session.Session;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.commons.text.StringEscapeUtils;

public class MonitorEventMsg extends AbstractEvent implements Serializable {

	public static final char TYPE_XML = 'x';

	private static final long serialVersionUID = -5900893092604222541L;

	/**
	 * The default id is a fresh value from Session.uuid(), so each message gets its own id unless
	 * one is passed in.
	 */
	public MonitorEventMsg() {
		this(Session.uuid().toString());
	}

	public MonitorEventMsg(String id) {
		super("monitorEventMsg");
		this.setId(id);
		this.setNamespaceURI(Mobicware.getNamespaceURI());
		this.setListenerName("EventDelegate");
	}

	/**
	 * Keeps at most one id child: a second id element only overwrites the text of the existing one
	 * instead of being appended. Every other element is appended with this message set as its
	 * parent.
	 */
	public void addChildElementExtensible(ElementExtensible ee) {
		if (ee == null)
			return;

		if (ee.getLocalName().equals("id")) {
			ElementExtensible child = this.getChildElementExtensible("id");
			if (child == null) {
				ee.setParent(this);
				super.addChildElementExtensible(ee);
			} else {
				child.setText(ee.getText());
			}
		} else {
			ee.setParent(this);
			super.addChildElementExtensible(ee);
		}
	}

	public String getId() {
		return this.getChildText("id");
	}

	public void setId(String id) {
		this.setChildText("id", id);
	}

	/**
	 * Joins all non-null CDATA chunks into one buffer first; for example, chunks of 3 and 2 bytes
	 * become one 5-byte array. For type 'x' the buffer is then decoded with the default charset,
	 * unescaped and re-encoded. With no CDATA bytes it falls back to the unescaped text field, and
	 * it returns null when neither exists.
	 */
	public byte[] getMessage() {
		byte[] bytes = null;
		if (cdatas != null) {
			int len = 0;
			for (int i = 0; i < cdatas.length; i++)
				if (cdatas[i] != null)
					len += cdatas[i].length;
			bytes = new byte[len];
			int position = 0;
			for (int i = 0; i < cdatas.length; i++) {
				if (cdatas[i] != null) {// MS949는 각 byte들을 decode를 해도 글자를 따로 분리가 안된다.
										// 그래서 buffer에 다 적재하고 decode해야 올바른 글자가 된다.
					System.arraycopy(cdatas[i], 0, bytes, position, cdatas[i].length);
					position += cdatas[i].length;
				}
			}
		}
		if (bytes != null && bytes.length > 0) {
			if ('x' == this.getType()) {
				String msg = StringEscapeUtils.unescapeXml(new String(bytes));
				return msg.getBytes();
			}
			return bytes;
		} else {
			if (text != null) {
				return StringEscapeUtils.unescapeXml(text).getBytes();
			}
		}

		return null;
	}

	/**
	 * For type 'x' the text is escaped with escapeXml11, so "<a>" is stored as "&lt;a&gt;" and
	 * getMessage returns "<a>" again. A null message adds nothing.
	 */
	public void setMessage(byte[] message) {
		if (message == null)
			return;
		if ('x' == this.getType()) {
			String msg = StringEscapeUtils.escapeXml11(new String(message)); 
			this.addCData(msg.getBytes());
		} else
			this.addCData(message);
	}

	/**
	 * An unknown charset name leaves _charset null, so the bytes are decoded with the platform
	 * default. Only UnsupportedCharsetException is caught here.
	 */
	public void setMessage(byte[] message, String charset) {
		Charset _charset = null;
		try {
			_charset = Charset.forName(charset);
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		this.setMessage(message, _charset);
	}

	/**
	 * In both branches the bytes are decoded with the given charset and re-encoded with the
	 * platform default, so the stored CDATA is in the default charset, not the source one.
	 */
	public void setMessage(byte[] message, Charset charset) {
		if (message == null)
			return;
		if ('x' == this.getType()) {
			String msg = null;
			if (charset != null) {
				msg = StringEscapeUtils.escapeXml11(new String(message, charset));
			} else {
				msg = StringEscapeUtils.escapeXml11(new String(message));
			}
			this.addCData(msg.getBytes());
		} else {
			String msg = null;
			if (charset != null) {
				msg = new String(message, charset);
			} else {
				msg = new String(message);
			}
			this.addCData(msg.getBytes());
		}

	}

	/**
	 * Returns 'f' when no type is set, which makes setMessage and getMessage treat the body as raw
	 * bytes.
	 */
	public char getType() {
		String type = this.getChildText("type");
		if (type != null && type.trim().length() > 0)
			return type.trim().charAt(0);
		return 'f';
	}

	public void setType(char type) {
		this.setChildText("type", Character.toString(type));
	}

	public String getListenerName() {
		return this.getAttribute("listenerName");
	}

	public void setListenerName(String listenerName) {
		this.setAttribute("listenerName", listenerName);
	}

	public String getChildTextValue(String name) {
		return this.getChildText(name);
	}

	/**
	 * Copies id, then type, then message. The type goes first so that setMessage escapes the
	 * unescaped text from getMessage back into the same stored form for 'x' messages.
	 */
	public MonitorEventMsg clone() throws CloneNotSupportedException {
		MonitorEventMsg monitorEventMsg = new MonitorEventMsg(this.getId());
		monitorEventMsg.setType(this.getType());
		monitorEventMsg.setMessage(this.getMessage());
		return monitorEventMsg;
	}
}
