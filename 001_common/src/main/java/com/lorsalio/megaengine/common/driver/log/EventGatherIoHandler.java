/*
 * Decodes one framed monitor message received over a MINA session, turns it into a MonitorEvent,
 * and either publishes it at once or stores it in the persistency cache, then answers the sender.
 * A frame is a length header of dataLenLength bytes, then an optional uuid of uuidLength bytes,
 * then a five-byte send-type tag, then an optional five-byte screen-event tag, then the body.
 * chkSendType reads the tag that picks the decoding: XML (plain, Base64, compressed or encrypted)
 * or filtered Java deserialization. replyResponse writes a length-prefixed "200" or "500" reply
 * keyed by the uuid, or by the event id when the frame had none.
 */
package com.lorsalio.megaengine.common.driver.log;

import com.lorsalio.megaengine.common.monitor.EventDelegate;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.cipher.aria.AriaCipher;
import com.lorsalio.megaengine.util.compress.CompressUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.xom.builder.XOMBuilder;
import com.mobicware.core.xom.extensible.ElementExtension;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.ehcache.Status;

import org.apache.commons.net.util.Base64;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

public class EventGatherIoHandler extends AbstractEventGatherIoHandler implements
		RemotePropagateConstants {

	/**
	 * Not read anywhere in this class.
	 */
	static final String MONITOR_TAG = "<monitorEvent";

	// only the classes a serialized monitor event is made of
	static final ObjectInputFilter MONITOR_EVENT_FILTER = ObjectInputFilter.Config
			.createFilter("com.lorsalio.megaengine.common.monitor.*;com.mobicware.**;java.lang.*;java.util.*;!*");

	public EventGatherIoHandler(Map<String, Object> propertyMap, Logger logger, Cache persistencyQueue)
			throws Exception {
		super(propertyMap, logger,persistencyQueue);
	}

	@Override
	public void doProcess(IoSession session, byte[] monitorMsg) {
		MonitorEvent monitorEvent = null;
		String sendType = null;        
		String resUuid = null;
		int uuidLen = uuidLength;
		
		byte[] monitorBodyMsg = null;
		boolean isOnlyScreenEvent = false;
		try {
			
			// The frame must hold at least the header, a uuid and the five-byte tag before any
			// slicing; shorter input goes to the catch below, which closes the session because
			// resUuid is still null.
			if (monitorMsg.length < dataLenLength + 5 + uuidLen)
				throw new Exception("Invalid RemotePropagate Message [" + new String(monitorMsg) + "]");
			// First assumes a uuid sits between the header and the tag; a null result means no
			// known tag at that offset.
			sendType = chkSendType(monitorMsg, uuidLen);
            
		
			if (sendType != null) {
				resUuid = new String(monitorMsg, dataLenLength, uuidLength);
				// Reads the five bytes right after the send-type tag; a "{met}" tag there marks a
				// screen-only event and shifts the body start from 5 to 10 bytes past the uuid.
				byte[] screenEvent = ByteUtils.subArray(monitorMsg, dataLenLength + uuidLen+5,dataLenLength + uuidLen + 5+5);
				if (Arrays.equals(screenEvent, MONITOR_EVT_TYPE))
					isOnlyScreenEvent = true;
			}
			else {
				// old format without uuid
				uuidLen = 0;
				// Retries with no uuid; if this is still null, the whole frame after the header is
				// treated as XML, compressed only when isCompress is set.
				sendType = chkSendType(monitorMsg, uuidLen);
			}

			if (Log.isFinerEnabled(super.logger)) {
				Log.finer(logger, getClass(), "[EventGatherDriver] SendType [" + new String(sendType == null ? "OLD" : sendType) + "]+MonitorEvent [" + new String(monitorMsg) + "]");
			}
			
			if (sendType == null) {
				monitorBodyMsg = ByteUtils.subArray(monitorMsg, dataLenLength);// extract body message exclude length string
				
				if (isCompress)
					monitorBodyMsg = CompressUtil.decompress(monitorBodyMsg);// decompress if use compress property.
				
				ElementExtension monitorEventEE = XOMBuilder.buildXom(new ByteArrayInputStream(monitorBodyMsg));// xml parsing
				monitorEvent = (MonitorEvent) monitorEventEE;
			}
			else if(sendType.equals(MONITOR_OBJECT)){
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("[RemotePropagate] sendType [OBJECT] ");
				}

				// The body starts after the header, uuid, tag and optional screen tag; for
				// example, with a 6-byte header and a 36-byte uuid, it starts at 47, or 52 for a
				// screen event.
				monitorBodyMsg = ByteUtils.subArray(monitorMsg, dataLenLength + uuidLen + (isOnlyScreenEvent ? 10 : 5));
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(monitorBodyMsg));
                // The filter must be set before readObject so that classes outside
                // MONITOR_EVENT_FILTER are rejected while the stream is read.
                in.setObjectInputFilter(MONITOR_EVENT_FILTER);
                monitorEvent = (MonitorEvent)in.readObject();
				
			}
			else {
				int startIndex = 5;  
				
				if(isOnlyScreenEvent)
					startIndex += 5;
				
				if (sendType.equals(PLAIN)) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("[RemotePropagate] sendType [PLAIN] ");
					}

					monitorBodyMsg = ByteUtils.subArray(monitorMsg, dataLenLength + uuidLen + startIndex);
				} else if (sendType.equals(BASE64)) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("[RemotePropagate] sendType [BASE64] ");
					}

					monitorBodyMsg = ByteUtils.subArray(monitorMsg, dataLenLength + uuidLen + startIndex);
					monitorBodyMsg = Base64.decodeBase64(monitorBodyMsg);
				} else if (sendType.equals(COMPRESS)) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("[RemotePropagate] sendType [COMPRESS] ");
					}

					monitorBodyMsg = ByteUtils.subArray(monitorMsg, dataLenLength + uuidLen + startIndex);
					monitorBodyMsg = CompressUtil.decompress(monitorBodyMsg); // decompress compressed bytes
				} else if (sendType.equals(ENCRYPT)) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("[RemotePropagate] sendType [ENCRYPT] ");
					}

					monitorBodyMsg = ByteUtils.subArray(monitorMsg, dataLenLength + uuidLen + startIndex);
					monitorBodyMsg = AriaCipher.doDecrypt(monitorBodyMsg);// decrypt encrypted bytes
				} else {
					logger.severe("[RemotePropagate] Unknown sendType  [" + new String(sendType) + "]+MonitorEvent [" + new String(monitorMsg) + "]");
					throw new RuntimeException("[RemotePropagate] Unknown sendType  ["+ new String(sendType) + "]");
				}

				ElementExtension monitorEventEE = XOMBuilder.buildXom(new ByteArrayInputStream(monitorBodyMsg));
				monitorEvent = (MonitorEvent) monitorEventEE;
			}
			// Frames without a uuid are answered with the event's own id, so the sender can still
			// match the reply.
			if (uuidLen < 1 ) {
				resUuid = monitorEvent.getId();
			}

			// 예외처리를 한다. 그 이유는 타이머 이벤트나 다른 이벤트는 처리가 되도록 하는 것이지 완료 이벤트에 대해서 페이로드가 없는 경우 처리하지 않는게
			// 목적이다.
			if (monitorEvent.getType() == 's'
					&& monitorEvent.getStatus() == 's') {
				if (monitorEvent.getPayload() == null && monitorEvent.getRemote() != null && !monitorEvent.getRemote().startsWith("timer")) {
					if (logger.isLoggable(Level.FINE)) {
						Log.fine(logger, "MonitorEvent Skipped Type[" + monitorEvent.getType() + "] Status ["
								+ monitorEvent.getStatus() + "] PayLoad is Empty.");
					}
					return;
				}
			}
 
			// Screen events, a missing queue or a queue that is not alive all publish at once;
			// screen events get no reply.
			if(isOnlyScreenEvent || persistencyQueue == null || persistencyQueue.getStatus() != Status.STATUS_ALIVE ){
				// screen events and unavailable queue: publish immediately
				// an object event is published as the XML send types build it, so a propagate on this node does not send it again
					if (MONITOR_OBJECT.equals(sendType)) {
						monitorEvent = (MonitorEvent) XOMBuilder.buildXom(new ByteArrayInputStream(MonitorEvent.toXml(monitorEvent).getBytes()));
					}
					EventDelegate.getInstance().publish(monitorEvent);
					if (!isOnlyScreenEvent) replyResponse(session, resUuid, monitorEvent.getNode(), true);
					return;
			}
			else{
				// The cache key is a random UUID followed by the node name; a new UUID is drawn
				// while that key is already present, for up to 100 attempts.
				String uuid =  java.util.UUID.randomUUID().toString();
				int  maxTryLoop = 1; 
				
				// max try 100    
				while( persistencyQueue.isKeyInCache(uuid+monitorEvent.getNode()) && maxTryLoop < 100){ // uuid duplicate check in cache  
					uuid =  java.util.UUID.randomUUID().toString();
					maxTryLoop++;  	
				}
				
				if(maxTryLoop <= 100 ){// threshold not exceeded
					Element element = new Element(uuid+monitorEvent.getNode(),monitorEvent);
					persistencyQueue.put(element);
					// Success is reported only after the put, so the sender's acknowledgment
					// follows storage in the cache.
					replyResponse(session, resUuid, monitorEvent.getNode(), true);
				}  
				else           
					Log.warn(logger, getClass(), "[EventGatherDriver] UUid duplicate !!! ["+ uuid+monitorEvent.getNode()+"]");
			} 
		} catch (Exception e) {
			Log.warn(logger, getClass(),
					"[EventGatherDriver]Error MonitorEvent sendType [" + (sendType == null ? "" : new String(sendType))
							+ "] Msg[" + new String(monitorMsg)  + "]", e);
			// With a known uuid the sender gets a "500" reply; otherwise the session is dropped,
			// because there is no id to answer with.
			if (resUuid != null)
				replyResponse(session, resUuid, monitorEvent == null ? null : monitorEvent.getNode(), false);
			else
				session.closeNow();
		}
	}

	/**
	 * Compares the five bytes after the header and uuid with each send-type tag. It returns the
	 * matching name, or null when none matches; "{met}" is not one of them.
	 */
	private String chkSendType(byte[] monitorMsg, int uuidLen) {

		byte[] sendType = ByteUtils.subArray(monitorMsg, dataLenLength + uuidLen, dataLenLength + uuidLen + 5);
		if (Arrays.equals(sendType, OBJECT_TYPE)) {
			return RemotePropagateConstants.MONITOR_OBJECT;
		} else if (Arrays.equals(sendType, PLAIN_TYPE)) {
			return RemotePropagateConstants.PLAIN;
		} else if (Arrays.equals(sendType, BASE64_TYPE)) {
			return RemotePropagateConstants.BASE64;
		} else if (Arrays.equals(sendType, RemotePropagateConstants.COMPRESS_TYPE)) {
			return RemotePropagateConstants.COMPRESS;
		} else if (Arrays.equals(sendType, ENCRYPT_TYPE)) {
			return RemotePropagateConstants.ENCRYPT;
		}


		return null;
	}


	
	
	/**
	 * The reply's length field counts the header itself, the id bytes and the three-digit status.
	 * For example, id "abc" with a 6-byte header gives 12, padded to six characters by fillZero,
	 * followed by "abc200".
	 */
	protected void replyResponse(IoSession session, String id, String nodeName, boolean isSuccess) {

		if (session != null && session.isConnected()) {
			IoBuffer resBuffer = IoBuffer
					.wrap((StringUtil.fillZero(String.valueOf(id.getBytes().length + dataLenLength + 3), dataLenLength) + id + (isSuccess ? "200" : "500")).getBytes());
			session.write(resBuffer);
		} else
			Log.warn(logger, this.getClass(), "[EventGatherDriver] Response session  broken pipe. node [" + nodeName
					+ "] siid [" + id + "]");
	}
	
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
	}
}
