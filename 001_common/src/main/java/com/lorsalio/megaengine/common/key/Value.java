/*
 * Leaf node of the key tree that the constructor tags with NodeType.VALUE. The string and the DOM
 * document are set independently, and neither one is derived from the other.
 */
package com.lorsalio.megaengine.common.key;

import org.w3c.dom.Document;

/**
 * Entry holding a value, and optionally an XML document, under its parent.
 */
public class Value extends Entry
{
	private String value;
	private Document document;

	public Value()
	{
		super(NodeType.VALUE);
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public Document getDocument()
	{
		return document;
	}

	public void setDocument(Document document)
	{
		this.document = document;
	}

	/**
	 * Appends only value after the text from the parent, so the document never appears in the
	 * output.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(" [");
		sb.append("value=").append(value);
		sb.append("]");
		return sb.toString();
	}
}
