/*
 * Tests that the alarm manager keeps firing alarms after the last alarm is removed, and after a
 * one-time alarm whose listener is slow. Each test sets alarms through the static Alarm API, waits
 * on a latch that the listener counts down, and removes its alarms again.
 */
package com.lorsalio.megaengine.util.alarm;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AlarmManagerTest {

	@Test
	void alarmSetAfterTheLastOneIsRemovedStillFires() throws Exception {
		CountDownLatch first = new CountDownLatch(1);
		AlarmListener one = first::countDown;
		// The first firing is expected within five seconds, even though the period argument is
		// 60000.
		Alarm.setAlarm("first", one, new AlarmDate(AlarmDate.DURATION, 60000));
		assertTrue(first.await(5, TimeUnit.SECONDS));
		// Removing the only registered listener leaves the manager with no alarms, which is the
		// case the next alarm must survive.
		Alarm.removeAlarm(one);
		// lets the stopped manager's threads end
		Thread.sleep(200);

		setAlarmAndAwaitFiring("second");
	}

	@Test
	void aOneTimeAlarmWithASlowListenerLeavesTheManagerWorking() throws Exception {
		CountDownLatch once = new CountDownLatch(1);
		AlarmListener slow = () -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			once.countDown();
		};
		// A preemptive timeout fails the test after ten seconds instead of letting a stuck manager
		// block the run.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			Alarm.setAlarm("once", slow, new AlarmDate(AlarmDate.ONLY_ONETIME));
			assertTrue(once.await(5, TimeUnit.SECONDS));
			// This alarm must still fire after the slow one-time listener has finished.
			setAlarmAndAwaitFiring("later");
		});
	}

	/** Sets a repeating alarm, waits for its first firing and removes it again. */
	static void setAlarmAndAwaitFiring(String name) throws Exception {
		CountDownLatch fired = new CountDownLatch(1);
		AlarmListener listener = fired::countDown;
		Alarm.setAlarm(name, listener, new AlarmDate(AlarmDate.DURATION, 60000));
		assertTrue(fired.await(5, TimeUnit.SECONDS));
		Alarm.removeAlarm(listener);
	}
}
