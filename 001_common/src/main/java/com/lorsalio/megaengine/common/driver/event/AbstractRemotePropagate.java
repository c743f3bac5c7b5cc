/*
 * Marker base for drivers that listen for monitor events, with no behavior of its own.
 */
package com.lorsalio.megaengine.common.driver.event;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.common.monitor.EventListener;

public abstract class AbstractRemotePropagate extends AbstractDriver implements EventListener {

}
