/*
 * Static factories that fill DB_HistRef records from plain string ids.
 */
package com.lorsalio.megaengine.common.model.history;

public class DB_HistRefAssembler {
	public static DB_HistRef create(String _histId, String _refId, String _treeId, String _fileId, String _path) {
		DB_HistRef db_HistRef = new DB_HistRef();
		db_HistRef.setHistId(_histId);
		db_HistRef.setRefId(_refId);
		db_HistRef.setTreeId(_treeId);
		db_HistRef.setFileId(_fileId);
		db_HistRef.setPath(_path);
		return db_HistRef;
	}

	/**
	 * Sets only the history and ref ids, so tree, file and path keep whatever DB_HistRef holds by
	 * default.
	 */
	public static DB_HistRef create(String _histId, String _refId) {
		DB_HistRef db_HistRef = new DB_HistRef();
		db_HistRef.setHistId(_histId);
		db_HistRef.setRefId(_refId);
		return db_HistRef;
	}
}
