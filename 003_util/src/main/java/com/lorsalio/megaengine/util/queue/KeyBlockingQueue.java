/*
 * Matches each reply to the thread waiting for it, by message key. A requester registers a
 * one-slot queue under its key with addResponseQueue and then blocks in waitResponseMessage on
 * that queue. A receiver thread calls offerResponseMessage, which removes the key's entry and puts
 * the message into the queue. The shared map is the only state. After clearQueue sets the map to
 * null, addResponseQueue throws and offers are logged as severe.
 */
package com.lorsalio.megaengine.util.queue;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeyBlockingQueue implements KeyBlockingQueueInterface {
	
	final static Logger  logger = LoggerFactory.getLogger(KeyBlockingQueue.class);
	
	 ConcurrentHashMap<String, Queue<byte[]>> mesageReciveQueue = null;
	 
	 AtomicBoolean isStop = new AtomicBoolean(false);
	
	public KeyBlockingQueue() {
		mesageReciveQueue = new  ConcurrentHashMap<String, Queue<byte[]>>();
	}

	@Override
	public byte[]  waitResponseMessage(final String messageKeyId,final  long timeout, final TimeUnit timeunit, final BlockingQueue<byte[]> responseQueue) throws TimeoutException {
		byte[] receiveMessage = null;
		boolean timedOut = false;
		try {
			receiveMessage = responseQueue.poll(timeout, timeunit);
			if(receiveMessage == null) {
				timedOut = true;
				// A timeout goes through the same catch as a real interrupt. The timedOut flag
				// keeps that case from setting the thread's interrupt flag.
				throw new InterruptedException("RecievedTimeoutException occured.");
			}else {
				return receiveMessage;
			}
			
		} catch (InterruptedException  e) {
			if (!timedOut) {
				Thread.currentThread().interrupt();
			}
			take(messageKeyId);
			throw new TimeoutException("Request MsgKey Id ["+messageKeyId+"] received time-out occured. ["+timeout+ " "+timeunit.toString()+"] ");
		}
	}
	
	@Override
	public BlockingQueue<byte[]> addResponseQueue(final String messageKeyId) {
		BlockingQueue<byte[]> responseQueue = null;
		if(mesageReciveQueue != null) {
			// Capacity 1 means one reply per key. Putting a key that is already present replaces
			// its earlier queue in the map.
			responseQueue = new ArrayBlockingQueue<byte[]>(1);
			mesageReciveQueue.put(messageKeyId, responseQueue);
			if(logger.isLoggable(Level.FINE))
				Log.fine(logger, getClass(), "MessageKeyId ["+messageKeyId+"] "+"[addResponseQueue Success.]");
			return responseQueue;
		}else {
			throw new IllegalStateException("mesageReciveQueue is Null");
		}
	}
	
	@Override
	public boolean isExistKeyQueue(final String messageKeyId) {
		if(mesageReciveQueue == null) return false;
		return mesageReciveQueue.containsKey(messageKeyId);
	}

	@Override
	public void offerResponseMessage(final String messageKeyId, final byte[] message) {
		if(mesageReciveQueue == null) {
			Log.severe(logger, getClass(), "MessageKeyid ["+messageKeyId+"] KeyBlockingQueue is Null. ReceivedMessage["+new String(message)+"]");
		}else {
			if(mesageReciveQueue.containsKey(messageKeyId)) {
			    // take removes the entry, so each key is delivered at most once. Null here means
			    // another thread, such as a timed-out waiter, removed it after the containsKey
			    // check.
			    Queue<byte[]> reponseQueue = take(messageKeyId);
				if (reponseQueue == null) {
				    Log.warn(logger, getClass(), "MessageKeyId ["+messageKeyId+"] "+"[Request Thread has already been timed out. so was broken piped..]");
				    return;
				}
				// The queue has just left the map, so only this thread offers into it. If the
				// queue is already full, offer returns false and the message is not stored.
				reponseQueue.offer(message);
				if(logger.isLoggable(Level.FINE))
					Log.fine(logger, getClass(), "MessageKeyId ["+messageKeyId+"] "+"[ReceiveQueue add Success.]");
			}else {
				Log.warn(logger, getClass(), "MessageKeyid ["+messageKeyId+"] Receive Queue Not found... ReceivedMessage["+new String(message)+"]");	
			}
		}
	}
	
	@Override
	public Queue<byte[]> removeResponseQueue(final String messageKeyId)  {
		try {
			if(mesageReciveQueue != null && mesageReciveQueue.containsKey(messageKeyId)) {
				mesageReciveQueue.remove(messageKeyId);
			}
			// Returns null in every case, whether or not an entry was removed.
			return null;
		} catch (Exception e) {
			Log.warn(logger, getClass(), "MessageKeyId ["+messageKeyId+"] KeyBlockingQueue  remove error...  "+ e.getMessage());
			return null;
		}
	}

	@Override
	public Queue<byte[]> take(final String messageKeyId) {
		try {
			// Returns the removed queue, or null when the key is absent. If clearQueue has already
			// set the map to null, the NullPointerException is caught and logged, and null is
			// returned.
			return mesageReciveQueue.remove(messageKeyId);
		} catch (Exception e) {
			Log.warn(logger, getClass(), "MessageKeyId ["+messageKeyId+"] KeyBlockingQueue  take error...  "+  e.getMessage());
		}
		return null;
	}
	
	@Override
	public void clearQueue() {
		if(mesageReciveQueue != null) {
			
			if(!mesageReciveQueue.isEmpty()) {
				mesageReciveQueue.clear();
			}
		}		
		// From here on isExistKeyQueue returns false and take returns null.
		mesageReciveQueue = null;
	}



}
