package com.lorsalio.megaengine.util.alarm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AlarmManagerTest {

	@Test
	void alarmSetAfterTheLastOneIsRemovedStillFires() throws Exception {
		CountDownLatch first = new CountDownLatch(1);
		AlarmListener one = first::countDown;
		Alarm.setAlarm("first", one, new AlarmDate(AlarmDate.DURATION, 60000));
		assertTrue(first.await(5, TimeUnit.SECONDS));
		Alarm.removeAlarm(one);
		// lets the stopped manager's threads end
		Thread.sleep(200);

		CountDownLatch second = new CountDownLatch(1);
		AlarmListener two = second::countDown;
		Alarm.setAlarm("second", two, new AlarmDate(AlarmDate.DURATION, 60000));
		assertTrue(second.await(5, TimeUnit.SECONDS));
		Alarm.removeAlarm(two);
	}
}
