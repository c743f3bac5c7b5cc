/*
 * Contract for getting an XML schema element by transaction id, with or without a session.
 */
package com.lorsalio.megaengine.common.legacy;

import com.mobicware.process.session.Session;

import org.w3c.dom.Element;

public interface SchemaMessageInterface {
	public Element getSchemaMessage(String transactionId);
	public Element getSchemaMessage(String transactionId, Session session) throws Exception;
}
