/*
 * Checks that a framework listener shuts drivers down on a "stop" notification and ignores a
 * "reload" one. The test registers a probe driver that counts its stop calls in the DriverBase
 * singleton and wires a MegaEngineContextListener to it. It then publishes both commands through
 * the Immp singleton and checks the count, the driver registry and the listener's driver base
 * after each.
 */
package com.lorsalio.megaengine.framework.initialize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.common.driver.Driver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.mobicware.core.xom.extensible.ElementExtension;
import com.mobicware.immp.Immp;
import com.mobicware.immp.event.NotifyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class FrameworkEventHandlerTest {

    @Test
    void onlyAStopEventShutsTheListenerDown() throws Exception {
        // Counts stop() calls. A reload must leave it at 0, and a stop event must raise it to
        // exactly 1.
        AtomicInteger stops = new AtomicInteger();
        AbstractDriver driver = new AbstractDriver() {
            public void start() {
            }
            public void stop() {
                stops.incrementAndGet();
            }
        };
        driver.setProperty("name", "StopProbe");
        driver.setProperty("use", "true");
        driver.setLogger(Logger.getLogger("com.lorsalio.test"));
        // Wraps the list in an ArrayList because List.of returns an unmodifiable list. The same
        // list is handed to both the DriverBase and the listener.
        List<Driver> drivers = new ArrayList<Driver>(List.of(driver));
        DriverBase.getInstance().addDrivers(drivers);

        MegaEngineContextListener listener = new MegaEngineContextListener();
        listener.setDriverBase(DriverBase.getInstance());
        listener.setDrivers(drivers);
        // The handler is not kept in a variable. The test relies on this constructor hooking it
        // up, so that the events published below reach the listener.
        new FrameworkEventHandler(listener);

        Immp.getInstance().publish(event("reload"));
        assertEquals(0, stops.get());

        Immp.getInstance().publish(event("stop"));
        assertEquals(1, stops.get());
        // After the stop event, the probe driver must be gone from the registry by name and the
        // listener must have let go of its driver base.
        assertNull(DriverBase.getInstance().getDriver("StopProbe"));
        assertNull(listener.getDriverBase());
    }

    /**
     * Builds a notification addressed to the handler by its listener name. The command word is
     * carried as the event's single child element.
     */
    private static NotifyEvent event(String command) {
        NotifyEvent event = new NotifyEvent();
        event.setAttribute("listenerName", FrameworkEventHandler.LISTENER_NAME);
        event.addChildElementExtensible(new ElementExtension(command));
        return event;
    }
}
