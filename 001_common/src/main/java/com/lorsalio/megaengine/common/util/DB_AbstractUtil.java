/*
 * Base helpers that map a model to its class name and table name. Every overload that takes seq,
 * index or a Calendar ignores those arguments and returns the plain name unchanged, so the result
 * never depends on time or sequence. Subclasses add fixed names and call these helpers.
 */
package com.lorsalio.megaengine.common.util;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class DB_AbstractUtil {
	
	public static final int MAX_EVENTTABLE_SEQ = 32;			
	
	
	/**
	 * These index values are meant for the seq/index overloads below, which ignore them.
	 */
	public static final int INDEX_CURRENT = 0;
	public static final int INDEX_PREVIOUS = -1;
	public static final int INDEX_REMOVAL = 1;
	
	/**
	 * The default zone's raw UTC offset in milliseconds, read once when the class loads; it leaves
	 * out daylight saving.
	 */
	public static final int timzoneOffSet = TimeZone.getDefault().getRawOffset();
	
	public static String getClassName(String pack, String modelName){
		// Joins package and model with a dot, for example "a.b" and "M" give "a.b.M".
		return pack + "." + modelName;
	}
	
	public static String getClassSimpleName(String modelName,int seq,int index){
		return modelName;
	}
	
	public static String getClassSimpleName(String modelName,Calendar cal){
		return modelName;
	}
	
	public static String getClassName(String pack, String modelName,int seq,int index){
		return pack + "." + modelName;
	}
	
	public static String getClassName(String pack, String modelName,Calendar cal){
		return pack + "." + modelName;
	}
	
	public static String getTableName(String tableName,int seq,int index){
		return tableName;
	}
	
	public static String getTableName(String tableName,Calendar cal){
		return tableName;
	}
	
	public static String getRemovalTableName(String tableName,int removeSeq){
		return tableName;
	}
	
	public static String getRemovalTableName(String tableName){
		return tableName;
	}
	
	public static void main(String[] args) throws Exception {
		
	}
}
