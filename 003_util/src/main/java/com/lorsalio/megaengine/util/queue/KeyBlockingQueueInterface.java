/*
 * Contract for per-key reply queues: register a key's queue, offer a message to it, wait on it
 * with a timeout, check, remove or take the entry, and clear every entry.
 */
package com.lorsalio.megaengine.util.queue;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public interface KeyBlockingQueueInterface {
	byte[] waitResponseMessage(final  String messageKeyId, final long timeout, final TimeUnit timeunit, final BlockingQueue<byte[]> responseQueue) throws TimeoutException;
	boolean isExistKeyQueue(final  String messageKeyId);
	void offerResponseMessage(final String messageKeyId, final byte[] message);
	void clearQueue();
	BlockingQueue<byte[]> addResponseQueue(final String messageKeyId);
	Queue<byte[]>  removeResponseQueue(final String messageKeyId);
	Queue<byte[]>  take(final String messageKeyId);
}
