/*
 * Callback that the invoker thread runs on every firing of an alarm.
 */
package com.lorsalio.megaengine.util.alarm;

public interface AlarmListener {

	public void onAlarm();
	
}
