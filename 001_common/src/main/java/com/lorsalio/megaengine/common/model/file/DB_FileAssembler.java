/*
 * Builds DB_File records from an id and a string payload. When a DOM document is given, NodeWriter
 * serializes it to text, and every overload ends in create(id, data).
 */
package com.lorsalio.megaengine.common.model.file;

import com.lorsalio.megaengine.common.driver.impl.ORMappingDriver;
import com.lorsalio.megaengine.common.key.Value;
import com.mobicware.core.xml.util.NodeWriter;

import org.w3c.dom.Document;

public class DB_FileAssembler {

	public static DB_File create(String _id, String _data) {
		DB_File vo = new DB_File();
		vo.setId(_id);
		vo.setData(_data);
		return vo;
	}

	public static DB_File createById(String _id) {
		String _data = null;
		return create(_id, _data);
	}

	public static DB_File create(ORMappingDriver orMappingDriver, Value refValue) throws Exception {
		return create(orMappingDriver, refValue.getId(), refValue.getDocument());
	}

	public static DB_File create(ORMappingDriver orMappingDriver, String id, Document document) throws Exception {
		String data = null;
		orMappingDriver.getSession();
		// A null document leaves data null, giving the same record createById would build.
		if (document != null) {
			data = NodeWriter.writeToString(document);
		}
		return create(id, data);
	}

}
