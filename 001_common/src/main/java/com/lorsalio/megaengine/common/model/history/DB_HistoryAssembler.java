/*
 * Static factories for DB_History records: one sets the created date, id and user id, the other
 * sets only the id.
 */
package com.lorsalio.megaengine.common.model.history;

public class DB_HistoryAssembler {
	public static DB_History create(long _createdDate, String _id, String _userId) {
		DB_History vo = new DB_History();
		vo.setCreatedDate(_createdDate);
		vo.setId(_id);
		vo.setUserId(_userId);
		return vo;
	}

	public static DB_History createById(String _id) {
		DB_History vo = new DB_History();
		vo.setId(_id);
		return vo;
	}
}
