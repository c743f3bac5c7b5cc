/*
 * Root of the model elements: each subclass supplies its local name, and the constructor places
 * the element in NS_URI.
 */
package com.lorsalio.megaengine.common.model;

import com.mobicware.core.xom.extensible.ElementExtension;

public abstract class CommonModel extends ElementExtension {
	private static final long serialVersionUID = 5793351002390188756L;
	public static String NS_URI = "urn:lorsalio:commonv1";
	
	public CommonModel(String localName) {
		super(localName);
		setNamespaceURI(NS_URI);
	}
}
