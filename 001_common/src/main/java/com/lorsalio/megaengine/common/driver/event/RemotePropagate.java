/*
 * Forwards each monitor event published through EventDelegate to one remote node over Immp.
 * onEvent hands the event to a pool worker when a pool exists, or otherwise calls propagate on the
 * caller's thread. The target is the propagateNodeName property or, without it, the participant
 * whose address and port match propagateAddress and propagatePort. start() reads that target
 * configuration and subscribes the driver.
 */
package com.lorsalio.megaengine.common.driver.event;

import com.lorsalio.megaengine.common.monitor.EventDelegate;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.executors.ThreadPool;
import com.lorsalio.megaengine.util.executors.ThreadPoolExecutorManager;
import com.lorsalio.megaengine.util.log.Log;
import com.mobicware.immp.Immp;
import com.mobicware.immp.Participant;
import com.mobicware.process.event.Event;

import java.util.Properties;

/**
 * 이벤트 구독자에 전송한다.<br>
 * 
 * <pre>
 *  com.lorsalio.megaengine.common.driver.event
 * RemotePropagate.java
 * </pre>
 */
public class RemotePropagate extends AbstractRemotePropagate {
	long criticalValue = MegawareConstant.getLongValue("megaware.persistencyeventlistener.criticalvalue", 10000);
	
	String threadPoolName = "RemotePropagateThreadPool";
	ThreadPool threadPool;
	Immp immp; 
	String propagateNodeName;
	String propagateAddress;
	int    propagatePort;
	/**
	 * Guards the EventDelegate subscription so that a stop and restart does not subscribe twice.
	 * stop() never unsubscribes.
	 */
	boolean subscribed;
	
	public void start() throws Exception {
		createThreadPoolExcutor(getPropertyAsString("name") + "ThreadPool", (Properties) getPropertiesMap().get("ThreadPool"));
		immp = Immp.getInstance();
		propagateNodeName = getPropertyAsString("propagateNodeName");
		// Without a node name an address is required, and the port is read along with it.
		if(propagateNodeName == null)
		{
			propagateAddress  = getPropertyAsString("propagateAddress");
			propagatePort     = getPropertyAsInt("propagatePort");
			if(propagateAddress == null )
			{
				getLogger().severe("Not defined Event-Propagate information!");
				throw new Exception("Not defined Event-Propagate information!");
			}
		}
		if (!subscribed) {
			EventDelegate.getInstance().subscribe(this);
			subscribed = true;
		}
	}

	public void stop() throws Exception {
		if(threadPool != null){
			ThreadPoolExecutorManager.getInstance().shutdownThreadPool(threadPoolName);
			threadPool = null;
		}
		
		// The subscription remains and threadPool is now null, so later events are propagated on
		// the calling thread. propagate fetches Immp again because it is cleared here.
		immp = null;
	}
	
	/*
	 * 내부 이벤트를 다른 모듈(Immp등)로 Propagation 한다.
	 */
	public void onEvent(Event event) {
		if (event != null) {
			try {
				// Any other event type is rejected. The exception is caught below and only logged,
				// so onEvent does not throw.
				if (!(event instanceof MonitorEvent)) {
					throw new IllegalArgumentException("Event  unknown type: " + event.getLocalName());
				}

				MonitorEvent monitorEvent = (MonitorEvent) event;
				if ( threadPool != null ) {
					// A refused submit throws a RuntimeException, which the catch logs, and the
					// event is then not sent.
					threadPool.execute(new RemotePropagateWorker(monitorEvent));
				} else {
					propagate(monitorEvent);
				}
			} catch (Exception ex) {
				Log.severe(getLogger(), getClass(), "Error at Event. " + event.toString(), ex);
			}

		} else {
			Log.severe(getLogger(), getClass(), "Error at Event. Event is null." );
		}
	}
	
	/**
	 * Creates a pool only when the id and properties both exist. The id is kept either way, so
	 * stop() shuts down the same pool.
	 */
	public void createThreadPoolExcutor(String threadPoolId, Properties properties) {
		ThreadPool threadPool = null;
		if(threadPoolId != null && properties != null){
			threadPool = ThreadPoolExecutorManager.getInstance().createThreadPool(threadPoolId, properties);
		}
		
		this.threadPoolName = threadPoolId;
		this.threadPool = threadPool;
	}
	
	private void propagate(Event event) throws Exception {
		if(immp == null) immp = Immp.getInstance();
		
		// Publishes by node name; without one, to the participant at the address and port read in start().
		String nodeName = propagateNodeName;
		if (nodeName == null) {
			// The last matching participant wins. With no match, nodeName stays null when
			// publishing.
			for (Participant participant : immp.getParticipants()) {
				if (propagateAddress.equals(participant.getAddress()) && propagatePort == participant.getPort()) {
					nodeName = participant.getNodeName();
				}
			}
		}
		immp.publish(nodeName, event);
	}
	
	/**
	 * Runs one propagate call on a pool thread and logs any failure together with the event.
	 */
	class RemotePropagateWorker implements Runnable{
		Event _event;

		RemotePropagateWorker(Event event) {
			this._event = event;
		}

		public void run() {
			try {
				propagate(_event);
			}
			catch (Exception e) {
				Log.severe(getLogger(), getClass(), "EventPersistantListener executor Error :" + _event.toString(), e);
			}
		}
	}
}
