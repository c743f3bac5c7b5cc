/*
 * Resolves the class, class names and table name for activity history records. Every accessor
 * returns the fixed DB_ActivityHistory class, its simple name or the ACTIVITY_HIST table, whatever
 * Calendar, seq, index or time it is given. getFromToClassNames walks a time range one day at a
 * time and collects names; because the name is fixed, the set it returns holds at most one entry.
 */
package com.lorsalio.megaengine.common.util;

import com.lorsalio.megaengine.common.model.activity.DB_ActivityHistory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DB_ActivityUtil extends DB_AbstractUtil{

	public static final String PACKAGE_NAME = DB_ActivityHistory.class.getPackage().getName();
	public static final String CLASS_NAME = DB_ActivityHistory.class.getSimpleName();
	public static final String TABLE_NAME = "ACTIVITY_HIST";
	
	public static String getCurrentClassSimpleName(){
		Calendar cal = GregorianCalendar.getInstance();
		return getClassSimpleName(cal);
	}
	
	public static String getClassSimpleName(Calendar cal){
		return CLASS_NAME;
	}
	
	@SuppressWarnings("unused")
	public static String getClassSimpleName(Calendar cal, int index){
		// Goes through the base helper with seq 0 and index 0; the helper returns CLASS_NAME
		// unchanged, so the Calendar and index are unused.
		return getClassSimpleName(CLASS_NAME, 0, 0);
	}
	
	@SuppressWarnings("unused")
	public static String getClassSimpleName(int seq, int index){
		return getClassSimpleName(CLASS_NAME, seq, index);
	}

	// Collects the class simple names for each day, stepping back from "to" to "from"
	public static Set<String> getFromToClassNames(long from, long to) {
		// A HashSet drops the repeated name that each step of the loop adds.
		Set<String> names = new HashSet<>();
		long time = to;
		// One Calendar is reused and reset on each pass instead of creating a new one per day.
		Calendar c = GregorianCalendar.getInstance();
		// If from is greater than to, the loop never runs and the set is empty. With to equal to
		// from plus 2 × INTERVAL_1DAY, the loop runs three times (at to, to − 1 day and from) and
		// adds the same name each time, so the set holds one name.
		while(time>=from){
			c.setTimeInMillis(time);
			names.add(getClassSimpleName(c));
			// Steps are fixed 24-hour spans, not calendar days.
			time-=DateServiceUtil.INTERVAL_1DAY;
		}
		return names;
	}
	

	public static String getCurrentTableName(){
		Calendar cal = GregorianCalendar.getInstance();
		// The index 0 passed here equals INDEX_CURRENT; the overload ignores it anyway.
		return getTableName(cal,0);
	}
	
	@SuppressWarnings("unused")
	public static String getTableName(Calendar cal,int index){
		return TABLE_NAME;
	}
	
	public static String getTableName(Calendar cal){
		return TABLE_NAME;
	}
	
	@SuppressWarnings("unused")
	public static String getTableName(int seq,int index){
		return TABLE_NAME;
	}
	
	public static String getRemovalTableName(){
		return TABLE_NAME;
	}
	
	
	public static String getCurrentClassName(){
		// Returns only the simple name, with no package prefix.
		return CLASS_NAME;
	}
	
	@SuppressWarnings("unused")
	public static String getClassName(Calendar cal){
		return CLASS_NAME;
	}

	@SuppressWarnings("unused")
	public static String getClassName(int seq,int index){
		return CLASS_NAME;
	}
	
	/**
	 * ClassNotFoundException is declared but never thrown by this body or the other getClass
	 * variants; callers must still catch it or declare it.
	 */
	public static Class<? extends DB_ActivityHistory> getCurrentClass() throws ClassNotFoundException{
		return DB_ActivityHistory.class;
	}

	public static Class<? extends DB_ActivityHistory> getClass(Calendar cal) throws ClassNotFoundException{
		return DB_ActivityHistory.class;
	}

	@SuppressWarnings("unused")
	public static Class<? extends DB_ActivityHistory> getClass(long dateTime) throws ClassNotFoundException{
		return DB_ActivityHistory.class;
	}

	@SuppressWarnings("unused")
	public static Class<? extends DB_ActivityHistory> getClass(int seq,int index) throws ClassNotFoundException{
		return DB_ActivityHistory.class;
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_ActivityHistory> getPreviousClass() throws ClassNotFoundException{
		return DB_ActivityHistory.class;
	}
	
	public static Class<? extends DB_ActivityHistory> getRemovalClass() throws ClassNotFoundException{
		return DB_ActivityHistory.class;
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_ActivityHistory>[] getClassesDateDesc(long from,long To) throws ClassNotFoundException{
		// Whatever the range, the result is a one-element array holding DB_ActivityHistory. The
		// raw new Class[] creates an unchecked generic array.
		List<Class<? extends DB_ActivityHistory>> classList = new ArrayList<Class<? extends DB_ActivityHistory>>();
		classList.add(DB_ActivityHistory.class);
		return classList.toArray(new Class[classList.size()]);
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_ActivityHistory>[] getClassesDateAsc(long from,long To) throws ClassNotFoundException{
		List<Class<? extends DB_ActivityHistory>> classList = new ArrayList<Class<? extends DB_ActivityHistory>>();
		classList.add(DB_ActivityHistory.class);
		return classList.toArray(new Class[classList.size()]);
	}

	
	public static void main(String[] args) throws Exception {
	}
}
