/*
 * Listener whose onAlarm does nothing; Alarm.main registers one under a sample alarm.
 */
package com.lorsalio.megaengine.util.alarm;

class AlarmTester implements AlarmListener {

	public AlarmTester() {

	}

	@Override
	public void onAlarm() {

	}

	Boolean alarmRunning = new Boolean(false);

	public boolean isAlarmRunning() {
		synchronized (alarmRunning) {
			return alarmRunning.booleanValue();
		}
	}

}
