/*
 * An Alarm ties together a numeric id, a name, a synchronized listener list and an AlarmDate, and
 * its static methods only forward to the AlarmManager singleton. The manager's scan thread checks
 * expire, sets firing and calls roll, and then its invoker thread calls fireAlarm, which runs the
 * listeners over a snapshot of the list. After that, a one-time alarm removes itself through the
 * manager, while a repeating alarm rolls past the present and clears firing so it can be queued
 * again. close empties the list and nulls listenerList and alarmDate, so any method that reads
 * those fields throws NullPointerException once close has run.
 */
package com.lorsalio.megaengine.util.alarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Alarm {


    /**
     * Equality rests on aid alone, which lets list remove and the invoker's contains check find an
     * alarm by its id.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Alarm)) {
            return false;
        }
        Alarm am = (Alarm) o;
        if (aid != am.aid) {
            return false;
        }
        return true;

    }

    protected String name = null;
    protected List<AlarmListener> listenerList;
    protected AlarmDate alarmDate;

    long aid;

    protected Alarm(long id, String alarmName) {

        aid = id;
        name = alarmName;

        // Callers add and remove listeners from their own threads while the invoker thread reads
        // the list.
        listenerList = Collections.synchronizedList(new ArrayList<AlarmListener>());
    }

    void close() {

        listenerList.clear();
        listenerList = null;
        alarmDate = null;
    }

    public void addListener(AlarmListener al) {
        listenerList.add(al);
    }

    public boolean hasListener(AlarmListener al) {
        if (listenerList.contains(al)) {
            return true;
        }
        return false;
    }

    public void removeListener(AlarmListener al) {
        listenerList.remove(al);
    }

    /**
     * The scan thread sets this before queuing the alarm so that a due alarm is not queued twice;
     * fireAlarm clears it only for repeating alarms.
     */
    Boolean firing = new Boolean(false);

    protected void fireAlarm() {
        boolean oneTime = false;
        synchronized (this) {
            try {
                firing = new Boolean(true);
                // Iterating over a toArray copy lets onAlarm add or remove listeners without
                // disturbing this loop.
                for (Object o : listenerList.toArray()) {
                    AlarmListener al = (AlarmListener) o;
                    al.onAlarm();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {

                // one-time alarms are dropped; repeating ones move to their next future time
                if (alarmDate.type == AlarmDate.ONLY_ONETIME) {
                    oneTime = true;
                } else {
                    // For DURATION each roll adds one duration to the stored time, so this loop
                    // catches up: an alarm due at 10000 with a 3000 ms duration, checked at 16500,
                    // steps to 13000, 16000 and then 19000.
                    while (System.currentTimeMillis() >= alarmDate.calendar.getTimeInMillis()) {
                        alarmDate.roll();
                    }
                    firing = new Boolean(false);
                }
            }
        }
        // Removed outside this alarm's lock, since the scan takes this lock while it holds the
        // manager's.
        if (oneTime) {
            AlarmManager.getAlarmManager().removeAlarm(this);
        }
    }

    protected synchronized boolean expire() {

        long currentTime = System.currentTimeMillis();
        if (currentTime >= alarmDate.calendar.getTimeInMillis()) {
            return true;
        } else
            return false;
    }

    protected synchronized void roll() {
        alarmDate.roll();
    }

    protected synchronized long getRemainToFireTimeMillis() {
        return alarmDate.calendar.getTimeInMillis() - System.currentTimeMillis();
    }

    public static void setAlarm(String alarmName, AlarmListener al, AlarmDate alarmDate) {
        AlarmManager.getAlarmManager().setAlarm(alarmName, al, alarmDate);
    }

    public static Alarm getAlarm(String alarmName) {
        return AlarmManager.getAlarmManager().getAlarm(alarmName, null);
    }

    public static Alarm getAlarm(AlarmListener al) {
        return AlarmManager.getAlarmManager().getAlarm(null, al);
    }

    public static void removeAlarm(AlarmListener al) {
        AlarmManager.getAlarmManager().removeListener(al);
    }

    public static void resetAlarmDate(String alarmName, AlarmListener al, AlarmDate alarmDate) {
        AlarmManager.getAlarmManager().resetAlarmDate(alarmName, al, alarmDate);
    }


    /**
     * The calendar starts at construction time and DURATION never resets it to now, so the first
     * scan finds this alarm already due and fires it at once, then about every 3000 ms.
     */
    public static void main(String[] args) {

        try {
            AlarmDate alarmDate = new AlarmDate(AlarmDate.DURATION);
            alarmDate.setDuration(3000);

            AlarmTester alarmTester = new AlarmTester();
            Alarm.setAlarm("123", alarmTester, alarmDate);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


}
