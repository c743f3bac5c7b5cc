/*
 * Singleton that forwards schema-message lookups to a SchemaMessageInterface, which
 * setMessageReference must install. Until then, the one-argument lookup returns null.
 */
package com.lorsalio.megaengine.common.msg;

import com.lorsalio.megaengine.common.legacy.SchemaMessageInterface;
import com.mobicware.process.session.Session;

import org.w3c.dom.Element;

public class SchemaMessageObserver {
	private SchemaMessageInterface schemaMsgMgr;
	
	private static class Singleton {
		private final static SchemaMessageObserver instance = new SchemaMessageObserver();
	}

	public static SchemaMessageObserver getInstance() {
		return Singleton.instance;
	}

	public void setMessageReference(SchemaMessageInterface schmeaMsgReference) {
		schemaMsgMgr = schmeaMsgReference;
	}
	
	public Element getSchemaMessage(String msgPath) {
		if(schemaMsgMgr!=null){
			return schemaMsgMgr.getSchemaMessage(msgPath);
		}else{
			return null;
		}
	}

	/**
	 * Unlike the one-argument form, this calls the reference without a null check, so
	 * setMessageReference must have run first.
	 */
	public Element getSchemaMessage(String msgPath, Session session) throws Exception {
		return schemaMsgMgr.getSchemaMessage(msgPath, session);
	}

}
