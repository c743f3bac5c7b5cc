/*
 * Declares how a monitoring activity event is sent out; publishing may fail with an IOException.
 */
package com.lorsalio.megaengine.common.monitor;

import com.lorsalio.megaengine.common.monitor.activity.ActivityEvent;

import java.io.IOException;

/**
 * 모니터링 메시지를 발행한다.
 */
public interface ActivityTracer {
    
    public void publish(ActivityEvent event) throws IOException;

}
