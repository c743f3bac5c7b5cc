package com.lorsalio.megaengine.common.monitor;

import com.mobicware.process.event.Event;

/**
 * <strong>EventListener</strong> is interface waiting for actual handling in the Message Flow.
 *  
 * 
 */
public interface EventListener {

    /**
     * call when EventDelegate received RequestEvent/ResponseEvent from Message Flow.
     * 
     * @param event is RequestEvent/ResponseEvent object.
     */
    public void onEvent(Event event);

}
