/*
 * Checks that a started ServerThread multicasts the text given to setMsg to the finder group, by
 * listening on that group and comparing the first datagram that arrives within five seconds.
 */
package com.lorsalio.megaengine.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.junit.jupiter.api.Test;

class MulticastTest {

	@Test
	void startedServerThreadMulticastsItsMessageToTheFinderGroup() throws Exception {
		// the receiving side of MainFrame.client(): port 28000, group 234.0.0.1
		System.setProperty("multicast.ttl", "0");
		// The socket joins the group before the thread starts, because datagrams sent to the group
		// before the join are not delivered to it.
		try (MulticastSocket recv = new MulticastSocket(28000)) {
			recv.joinGroup(InetAddress.getByName("234.0.0.1"));
			recv.setSoTimeout(5000);
			ServerThread st = new ServerThread();
			st.setMsg("h6-node");
			st.start();
			try {
				DatagramPacket packet = new DatagramPacket(new byte[65508], 65508);
				recv.receive(packet);
				assertEquals("h6-node", new String(packet.getData(), 0, packet.getLength()));
			} finally {
				// The join is bounded so the test cannot hang if the thread ignores the interrupt.
				st.interrupt();
				st.join(5000);
			}
		}
	}
}
