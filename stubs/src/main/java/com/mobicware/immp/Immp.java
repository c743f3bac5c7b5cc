package com.mobicware.immp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mobicware.process.event.Event;

/**
 * Stand-in for the engine's IMMP cluster messaging (not served by any registry): a single node,
 * in process. publish hands an event to this node's event listeners of its listener name; service hands a request to
 * this node's service listener of the request's listener name; the participants are this node
 * alone. It may be used before start (events are then delivered locally all the same).
 */
public class Immp {

    private static final Immp instance = new Immp();

    private final List<EventHandler> eventListeners = new CopyOnWriteArrayList<EventHandler>();
    private final Map<String, ServiceListener> serviceListeners = new ConcurrentHashMap<String, ServiceListener>();
    private ImmListener immListener;
    private volatile boolean started;

    public static Immp getInstance() {
        return instance;
    }

    public void setImmListener(ImmListener immListener) {
        this.immListener = immListener;
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    /** The configured listen port, or -1 when no IMM listener is set. */
    public int getListenPort() {
        return immListener == null ? -1 : immListener.getImmListenPort();
    }

    private String getNodeName() {
        return immListener == null ? null : immListener.getNodeName();
    }

    public void addEventListener(EventHandler handler) {
        eventListeners.add(handler);
    }

    public void removeEventListener(EventHandler handler) {
        eventListeners.remove(handler);
    }

    public EventHandler findEventListener(String listenerName) {
        for (EventHandler handler : eventListeners) {
            if (listenerName.equals(handler.getListenerName())) {
                return handler;
            }
        }
        return null;
    }

    public void addServiceListener(ServiceListener listener) {
        serviceListeners.put(listener.getListenerName(), listener);
    }

    public void removeServiceListener(ServiceListener listener) {
        serviceListeners.remove(listener.getListenerName(), listener);
    }

    /** Delivers to the handlers named by the event's listenerName, or to all when it names none. */
    public void publish(Event event) {
        String listenerName = event.getAttribute("listenerName");
        for (EventHandler handler : eventListeners) {
            if (listenerName == null || listenerName.equals(handler.getListenerName())) {
                handler.onEvent(event);
            }
        }
    }

    /** Publishes to the named node; only this node exists, so any other name is not connected. */
    public void publish(String nodeName, Event event) {
        checkNode(nodeName);
        publish(event);
    }

    public Event service(String nodeName, Event request) {
        checkNode(nodeName);
        String listenerName = request.getAttribute("listenerName");
        ServiceListener listener = listenerName == null ? null : serviceListeners.get(listenerName);
        if (listener == null) {
            throw new ImmpException("No service listener: " + listenerName);
        }
        return listener.onService(request);
    }

    public List<Participant> getParticipants() {
        List<Participant> participants = new ArrayList<Participant>();
        String nodeName = getNodeName();
        if (nodeName != null) {
            Participant self = new Participant(nodeName);
            self.setAddress("127.0.0.1");
            self.setPort(getListenPort());
            participants.add(self);
        }
        return participants;
    }

    public boolean isAiveParticipant(String nodeName) {
        return nodeName != null && nodeName.equals(getNodeName()) && started;
    }

    private void checkNode(String nodeName) {
        if (nodeName != null && !nodeName.equals(getNodeName())) {
            throw new ImmpException.NotConnectedImmpException("Not connected: " + nodeName);
        }
    }
}
