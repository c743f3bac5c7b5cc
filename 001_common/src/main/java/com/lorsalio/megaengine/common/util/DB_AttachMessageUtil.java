/*
 * Resolves the class, class names and table name for instance attach-message records. Every
 * accessor returns DB_InstanceAttachMsg, its name or the INSTANCE_ATTACH_MSG table, whatever
 * Calendar, index, seq or start time it is given. The "current" variants create a Calendar and
 * pass it to the Calendar overloads, which ignore it. Unlike the activity helper, getClassName
 * here returns the package-qualified name.
 */
package com.lorsalio.megaengine.common.util;

import com.lorsalio.megaengine.common.model.statistics.message.DB_InstanceAttachMsg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DB_AttachMessageUtil extends DB_AbstractUtil {
	
	public static final String PACKAGE_NAME = DB_InstanceAttachMsg.class.getPackage().getName();
	public static final String CLASS_NAME = DB_InstanceAttachMsg.class.getSimpleName();
	
	public static final String TABLE_NAME = "INSTANCE_ATTACH_MSG";
	
	public static String getCurrentClassSimpleName(){
		// A Calendar is built only to fit the overload's signature; it has no effect on the
		// result.
		Calendar cal = GregorianCalendar.getInstance();
		return getClassSimpleName(cal);
	}
	@SuppressWarnings("unused")
	public static String getClassSimpleName(Calendar cal){
		return CLASS_NAME;
	}
	@SuppressWarnings("unused")
	public static String getClassSimpleName(Calendar cal,int i){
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
	public static String getTableName(Calendar cal){
		return TABLE_NAME;
	}
	
	@SuppressWarnings("unused")
	public static String getTableName(Calendar cal,int index){
		return TABLE_NAME;
	}
	
	@SuppressWarnings("unused")
	public static String getTableName(int seq,int index){
		// Goes through the base getTableName, which returns TABLE_NAME unchanged, so seq and index
		// are unused.
		return getTableName(TABLE_NAME, seq, index);
	}
	
	@SuppressWarnings("unused")
	public static String getTableName(Long startTime){
		// A null startTime is accepted, because the argument is never unboxed.
		return TABLE_NAME;
	}
	
	public static String getRemovalTableName(){
		return TABLE_NAME;
	}
	
	
	public static String getCurrentClassName(){
		Calendar cal = GregorianCalendar.getInstance();
		return getClassName(cal);
	}
	
	@SuppressWarnings("unused")
	public static String getClassName(Calendar cal){
		// Builds the fully qualified name from the class's own package, for example PACKAGE_NAME +
		// "." + "DB_InstanceAttachMsg".
		return PACKAGE_NAME + "." + CLASS_NAME;
	}
	
	@SuppressWarnings("unused")
	public static String getClassName(int seq,int index){
		return PACKAGE_NAME + "." + CLASS_NAME;
	}
	
	public static Class<? extends DB_InstanceAttachMsg> getCurrentClass() throws ClassNotFoundException{
		return DB_InstanceAttachMsg.class;
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_InstanceAttachMsg> getClass(Calendar cal) throws ClassNotFoundException{
		return DB_InstanceAttachMsg.class;
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_InstanceAttachMsg> getClass(long dateTime) throws ClassNotFoundException{
		return DB_InstanceAttachMsg.class;
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_InstanceAttachMsg> getClass(int seq,int index) throws ClassNotFoundException{
		return DB_InstanceAttachMsg.class;
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_InstanceAttachMsg> getPreviousClass() throws ClassNotFoundException{
		return DB_InstanceAttachMsg.class;
	}
	
	/**
	 * 返回逐步删除表类
	 */
	public static Class<? extends DB_InstanceAttachMsg> getRemovalClass() throws ClassNotFoundException {
		// Like every other class accessor here, this returns the one fixed model class.
		return DB_InstanceAttachMsg.class;
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_InstanceAttachMsg>[] getClassesDateDesc(long startTime,long endTime) throws ClassNotFoundException{
		// The range is ignored; the result is always a one-element array, so "Desc" and "Asc" give
		// the same array.
		List<Class<? extends DB_InstanceAttachMsg>> classList = new ArrayList<Class<? extends DB_InstanceAttachMsg>>();
		classList.add(DB_InstanceAttachMsg.class);
		return classList.toArray(new Class[classList.size()]);
	}
	
	@SuppressWarnings("unused")
	public static Class<? extends DB_InstanceAttachMsg>[] getClassesDateAsc(long startTime,long endTime) throws ClassNotFoundException{
		List<Class<? extends DB_InstanceAttachMsg>> classList = new ArrayList<Class<? extends DB_InstanceAttachMsg>>();
		classList.add(DB_InstanceAttachMsg.class);
		return classList.toArray(new Class[classList.size()]);
	}

}
