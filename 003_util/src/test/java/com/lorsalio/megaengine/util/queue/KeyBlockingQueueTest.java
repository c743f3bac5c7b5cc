/*
 * Checks the reply path of KeyBlockingQueue. A waiter registers a key, another thread offers bytes
 * under that key through the queue looked up in KeyQueueManager, and the waiter receives them.
 * After a reply, a timeout or an interrupt, the key is expected to be gone from the queue.
 */
package com.lorsalio.megaengine.util.queue;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class KeyBlockingQueueTest {

	@Test
	void replyIsDeliveredByKeyAndTimeoutRemovesTheKey() throws Exception {
		KeyBlockingQueue queue = new KeyBlockingQueue();
		// KeyQueueManager is a shared singleton, so the queue registered under "u7" is removed
		// again at the end of the test to keep it out of other tests.
		KeyQueueManager.getInstance().addKeyQueueMap("u7", queue);
		assertSame(queue, KeyQueueManager.getInstance().getKeyQueueMap("u7"));

		// The response queue is added before the replying thread starts, so the key already exists
		// when the offer is made.
		BlockingQueue<byte[]> waiting = queue.addResponseQueue("K1");
		new Thread(() -> KeyQueueManager.getInstance().getKeyQueueMap("u7").offerResponseMessage("K1", "reply".getBytes())).start();
		assertArrayEquals("reply".getBytes(), queue.waitResponseMessage("K1", 5, TimeUnit.SECONDS, waiting));
		assertFalse(queue.isExistKeyQueue("K1"));

		BlockingQueue<byte[]> late = queue.addResponseQueue("K2");
		assertThrows(TimeoutException.class, () -> queue.waitResponseMessage("K2", 50, TimeUnit.MILLISECONDS, late));
		assertFalse(queue.isExistKeyQueue("K2"));
		KeyQueueManager.getInstance().removeQueueMap("u7");
	}

	@Test
	void interruptedWaiterKeepsItsInterruptStatus() throws Exception {
		KeyBlockingQueue queue = new KeyBlockingQueue();
		BlockingQueue<byte[]> waiting = queue.addResponseQueue("K3");
		// The interrupt flag is set before waiting. The test expects a TimeoutException with the
		// flag still set afterwards, and clears the flag in finally so later tests on this thread
		// do not inherit it.
		Thread.currentThread().interrupt();
		try {
			assertThrows(TimeoutException.class, () -> queue.waitResponseMessage("K3", 5, TimeUnit.SECONDS, waiting));
			assertTrue(Thread.currentThread().isInterrupted());
		} finally {
			Thread.interrupted();
		}
		assertFalse(queue.isExistKeyQueue("K3"));
	}
}
