/*
 * Entry point; constructing MainFrame shows the window and enters its receive loop.
 */
package com.lorsalio.megaengine.util.net;

public class Multicast {
	
	public static void main(String[] args) {
		new MainFrame();
	}
}
