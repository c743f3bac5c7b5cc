/*
 * Holds the type strings that tell Key, Value and Reference nodes apart, equal to Keys.Key,
 * Keys.Value and Keys.RefValue. main prints ten values from Session.uuid().
 */
package com.lorsalio.megaengine.common.key;

import com.mobicware.process.session.Session;

public class NodeType {

	public final static String KEY = "e66b2459-7f9a-45aa-ace6-c1b9639af532";
	public final static String VALUE = "f70a4e92-2ebf-495f-8d6b-1594b6b569ad";
	public final static String REF_VALUE = "91118435-6900-4286-8cc1-5cfbca33297d";
	
	public static void main(String ar[]) throws Exception
	{
		for(int i=0;i<10;i++)
		{
	         System.out.println(Session.uuid().toString());
		}
	}
}
