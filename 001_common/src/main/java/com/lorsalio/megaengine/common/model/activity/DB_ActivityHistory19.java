package com.lorsalio.megaengine.common.model.activity;

/**
 * Activity 이벤트를 기록할 Persistant 객체.<br>
 */
public class DB_ActivityHistory19 extends DB_ActivityHistory {

	/**
	 * Changing this value stops earlier serialized instances of this class from deserializing.
	 */
	private static final long serialVersionUID = 7924420409897746866L;

}
