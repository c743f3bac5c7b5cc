/*
 * Prints a fixed line of dashes to standard output when test is called.
 */
package com.lorsalio.megaengine.util.date;

public class DateTime
{
	public void test()
	{
		System.out.println("-----------------");
	}
}
