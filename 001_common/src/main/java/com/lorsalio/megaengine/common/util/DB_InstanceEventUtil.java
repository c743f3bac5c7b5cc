/*
 * Resolves the class, class names and table names for instance event records. Every accessor
 * returns DB_InstanceEvent, its name or the INSTANCE_EVENT table, whatever time, Calendar, seq or
 * index it is given. The other class accessors call getCurrentClass, and the name accessors go
 * through the base class helpers, so what these accessors return is set in one place each.
 */
package com.lorsalio.megaengine.common.util;

import com.lorsalio.megaengine.common.model.statistics.event.DB_InstanceEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DB_InstanceEventUtil extends DB_AbstractUtil{
	
	public static final String PACKAGE_NAME = DB_InstanceEvent.class.getPackage().getName();
	public static final String CLASS_NAME = DB_InstanceEvent.class.getSimpleName();
	public static final String TABLE_NAME = "INSTANCE_EVENT";
	
	public static String getCurrentClassSimpleName(){
		// Goes through the no-argument overload, so the "current" name and the plain name always
		// match.
		return getClassSimpleName();
	}
	
	public static String getClassSimpleName(){
		return CLASS_NAME;
	}
	
	@SuppressWarnings("unused")
	public static String getClassSimpleName(Calendar cal){
		return CLASS_NAME;
	}
	
	@SuppressWarnings("unused")
	public static String getClassSimpleName(Calendar cal,int index){
		return CLASS_NAME;
	}
	
	@SuppressWarnings("unused")
	public static String getClassSimpleName(int seq,int index){
		return CLASS_NAME;
	}
	
	public static String getCurrentTableName(){
		return TABLE_NAME;
	}
	
	@SuppressWarnings("unused")
	public static String getTableName(Calendar cal,int index){
		return TABLE_NAME;
	}
	
	@SuppressWarnings("unused")
	public static String getTableName(Calendar cal){
		return TABLE_NAME;
	}
	
	@SuppressWarnings("unused")
	public static String getTableName(Long startTime){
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
		Calendar cal = GregorianCalendar.getInstance();
		// The Calendar is passed on and then ignored by the base helper.
		return getClassName(cal);
	}
	
	public static String getClassName(Calendar cal){
		// The base helper ignores cal and returns PACKAGE_NAME + "." + CLASS_NAME, which gives the
		// package-qualified name.
		return getClassName(PACKAGE_NAME,CLASS_NAME,cal);
	}
	
	@SuppressWarnings("unused")
	public static String getClassName(int seq,int index){
		return getClassName(PACKAGE_NAME,CLASS_NAME, seq, index);
	}
	
	public static Class<? extends DB_InstanceEvent> getCurrentClass() throws ClassNotFoundException{
		return DB_InstanceEvent.class;
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_InstanceEvent> getClass(Calendar cal) throws ClassNotFoundException{
		// Like the other class accessors here, this calls getCurrentClass, so changing that one
		// method changes all of them.
		return getCurrentClass();
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_InstanceEvent> getClass(long dateTime) throws ClassNotFoundException{
		return getCurrentClass();
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_InstanceEvent> getPreviousClass() throws ClassNotFoundException{
		return getCurrentClass();
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_InstanceEvent> getRemovalClass() throws ClassNotFoundException{
		return getCurrentClass();
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_InstanceEvent>[] getClassesDateDesc(long startTime,long endTime) throws ClassNotFoundException{
		List<Class<? extends DB_InstanceEvent>> classList = new ArrayList<Class<? extends DB_InstanceEvent>>();
		// A one-element array whatever the range, so the descending and ascending variants give
		// the same result.
		classList.add(getCurrentClass());
		return classList.toArray(new Class[classList.size()]);
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_InstanceEvent>[] getClassesDateAsc(long startTime,long endTime) throws ClassNotFoundException{
		List<Class<? extends DB_InstanceEvent>> classList = new ArrayList<Class<? extends DB_InstanceEvent>>();
		classList.add(getCurrentClass());
		return classList.toArray(new Class[classList.size()]);
	}
	
	
	@SuppressWarnings("unused")
	public static String[] getAvailableEventTableNames(){
		// The only event table name listed is INSTANCE_EVENT.
		return new String[]{
		TABLE_NAME			
		};
	}
	
	public static void main(String[] args) throws Exception {
		// Prints the simple class name, DB_InstanceEvent.
		System.out.println(getCurrentClassSimpleName());
	}
	
}
