/*
 * Type names accepted in a layout's dataType attribute (compared after lowercasing) and their int
 * codes; empty or unknown names get the bit code.
 */
package com.lorsalio.megaengine.util.binary;

public abstract interface BinaryDataType {
	
	String BIT ="bit";
	String INT ="int";
	String CHAR ="char";
	String HEX ="hex";
	String REPEAT ="repeat";
	
	
	
	public interface DataIntType{
		
		public static final int BIT_TYPE= 0; 
		public static final int INT_TYPE= 1;
		public static final int CHAR_TYPE= 2;
		public static final int HEX_TYPE= 3;
		/**
		 * convertDataString has no case for 99, so a repeat field's bytes are printed as bits.
		 */
		public static final int REPEAT_TYPE= 99;
		
	}
}
