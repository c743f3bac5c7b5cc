/*
 * AlarmManager keeps every alarm in one list guarded by its own monitor, and its constructor
 * starts two threads: the scan loop in run and an AlarmInvoker. setAlarm and resetAlarmDate set
 * checked and notify, so the scan runs at once. Otherwise the scan waits up to 30 s the first time
 * and later until the nearest due time. Due alarms are marked firing, rolled and queued, and the
 * invoker calls fireAlarm outside the manager lock. When removeListener leaves the list empty it
 * clears goon and the singleton, and the next getAlarmManager then builds a new manager with new
 * threads.
 */
package com.lorsalio.megaengine.util.alarm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AlarmManager implements Runnable {

	/**
	 * getAlarmManager creates this under the class lock, and removeListener sets it back to null
	 * once no alarms remain.
	 */
	static AlarmManager instance = null;
	boolean goon = true;
	List<Alarm> alarmList;
	AlarmInvoker alarmInvoker;

	AlarmManager() {
		alarmList = new ArrayList<>();
		alarmInvoker = new AlarmInvoker();

		new Thread(this).start();
		new Thread(alarmInvoker).start();

	}

	public synchronized static AlarmManager getAlarmManager() {
		if (instance == null) {
			instance = new AlarmManager();
		}

		return instance;
	}

	boolean checked = false;
	long currentAlarmId = -1;

	/**
	 * The first id is the current time in ms, say T, and later ones are T+1, T+2 and so on, so ids
	 * differ within one manager.
	 */
	synchronized long getAlarmId() {
		if (currentAlarmId == -1) {
			currentAlarmId = System.currentTimeMillis();
		} else {
			currentAlarmId++;
		}
		return currentAlarmId;
	}

	public synchronized void setAlarm(String alarmName, AlarmListener al, AlarmDate alarmDate) {

		Alarm alm = getAlarm(alarmName, al);

		if (alm == null) {
			alm = new Alarm(getAlarmId(), alarmName);

			if (al != null) {
				alm.addListener(al);
			}
			if (alarmDate != null) {
				alm.alarmDate = alarmDate;
			}

			alarmList.add(alm);
			checked = true;
			notify();
		} else {
			resetAlarmDate(alm, alarmDate);
		}
	}

	public synchronized void removeAlarm(Alarm alarm) {
		alarmList.remove(alarm);
	}

	public void removeAlarm(String alarmName) {

		synchronized (this) {
			for (int i = 0; i < alarmList.size(); i++) {
				Alarm alarm = alarmList.get(i);
				if (alarm.name != null && alarm.name.equals(alarmName)) {
					alarmList.remove(alarm);
					alarm.close();
					// Decrementing i keeps the element that shifted into slot i from being
					// skipped.
					i--;
				}
			}
		}

	}

	public void removeListener(AlarmListener al) {
		Alarm alm;

		synchronized (this) {
			for (int i = 0; i < alarmList.size(); i++) {
				alm = alarmList.get(i);
				if (alm.hasListener(al)) {
					alm.removeListener(al);
					if (alm.listenerList.size() == 0) {
						alarmList.remove(alm);
						alm.close();
						i--;
					}
				}
			}
		}

		// no alarms left: stop the manager threads; the next getAlarmManager makes a new manager
		if (alarmList.size() == 0) {
			goon = false;
			// This is the same lock as the static synchronized getAlarmManager, so clearing
			// instance cannot interleave with creating one.
			synchronized (AlarmManager.class) {
				if (instance == this) {
					instance = null;
				}
			}
			synchronized (this) {
				notifyAll();
			}
		}
	}

	/**
	 * When both arguments are given, an alarm must match the name and hold the listener; with one
	 * argument only that one is checked; with neither, null is returned. The first match in list
	 * order wins.
	 */
	public Alarm getAlarm(String alarmName, AlarmListener al) {
		synchronized (this) {

			if (alarmName != null && al != null) {
				for (int i = 0; i < alarmList.size(); i++) {
					Alarm alarm = alarmList.get(i);
					if (alarm != null) {
						if (alarm.name != null && (alarm.name).equals(alarmName)) {
							if (alarm.hasListener(al)) {
								return alarm;
							}
						}
					}
				}
				return null;
			} else if (alarmName != null) {
				for (int i = 0; i < alarmList.size(); i++) {
					Alarm alarm = alarmList.get(i);
					if (alarm.name != null && (alarm.name).equals(alarmName)) {
						return alarm;
					}
				}

				return null;
			} else if (al != null) {
				for (int i = 0; i < alarmList.size(); i++) {
					Alarm alarm = alarmList.get(i);
					if (alarm.hasListener(al)) {
						return alarm;
					}
				}
				return null;
			}

		}

		return null;
	}

	public void resetAlarmDate(String name, AlarmListener al, AlarmDate alarmDate) {

		resetAlarmDate(getAlarm(name, al), alarmDate);

	}

	public synchronized void resetAlarmDate(Alarm alm, AlarmDate alarmDate) {

		if (alm != null) {
			if (!alm.alarmDate.equals(alarmDate)) {
				alm.alarmDate = alarmDate;
				checked = true;
				notify();
			}
		}
	}

	@Override
	public void run() {

		try {

			long sleepTime = 30000;
			while (goon) {

				synchronized (this) {
					if (checked == false) {
						wait(sleepTime);
					}
					checked = false;
				}

				sleepTime = 10000;

				Alarm alm;
				synchronized (this) {
					for (int i = 0; i < alarmList.size(); i++) {
						alm = alarmList.get(i);
						// roll moves a repeating alarm's time ahead before it is queued, so later
						// scans don't see it as due while it fires; a one-time alarm keeps firing
						// set until fireAlarm removes it.
						if (alm.expire()) {

							if (alm.firing == false) {

								alm.firing = new Boolean(true);
								alm.roll();
								alarmInvoker.fire(alm);
							}
						}

						// sleep until the nearest alarm is due
						long ttf = alm.getRemainToFireTimeMillis();

						// The sleep becomes the smallest time-to-fire, capped at 10 s: alarms due
						// in 4000 and 25000 ms give 4000, and an overdue alarm gives 1 ms.
						if (sleepTime > ttf) {
							sleepTime = ttf;
						}
						if (sleepTime <= 0) {
							sleepTime = 1;
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (alarmInvoker != null) {
			alarmInvoker.close();
		}

	}

	private class AlarmInvoker implements Runnable {
		LinkedList<Alarm> alarmFireQueue;

		protected AlarmInvoker() {
			alarmFireQueue = new LinkedList<Alarm>();

		}

		protected void fire(Alarm alm) {
			if (alm == null) {
				return;
			}

			synchronized (alarmFireQueue) {

				// contains uses Alarm.equals, so an alarm with a given id is queued at most once.
				if (alarmFireQueue.contains(alm)) {
					return;
				}
				alarmFireQueue.addLast(alm);
			}
			synchronized (this) {
				notify();
			}
		}

		public synchronized void close() {
			notifyAll();
		}

		@Override
		public void run() {

			Alarm alarm = null;
			while (goon) {

				try {

					synchronized (this) {
						if (alarmFireQueue.size() == 0) {
							wait();
						}
					}

					synchronized (alarmFireQueue) {
						alarm = alarmFireQueue.poll();
					}

					// fireAlarm runs outside the manager lock, and exceptions here are caught so
					// the loop goes on until goon is cleared.
					alarm.fireAlarm();
					alarm = null;

				} catch (Exception e) {

				}

			}

		}

	}

	public static void main(String[] args) {

	}
}
