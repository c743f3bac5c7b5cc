package com.mobicware.immp.event;

// Stand-in for the engine's notify event factory (not served by any registry).
public class NotifyEventUtil {

    public static NotifyEvent createNotifyEvent(String nodeName, String alertType, String level, String alertMsg) {
        return createNotifyEvent(nodeName, alertType, level, null, alertMsg);
    }

    public static NotifyEvent createNotifyEvent(String nodeName, String alertType, String level, String ifId, String alertMsg) {
        NotifyEvent event = new NotifyEvent();
        event.setAttribute("curTimeMilles", Long.toString(System.currentTimeMillis()));
        event.setAttribute("alertType", alertType);
        event.setAttribute("level", level);
        if (ifId != null) {
            event.setAttribute("ifId", ifId);
        }
        event.setAttribute("alertMsg", alertMsg);
        event.setChildText("nodeName", nodeName);
        return event;
    }
}
