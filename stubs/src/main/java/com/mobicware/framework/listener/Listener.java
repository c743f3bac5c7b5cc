package com.mobicware.framework.listener;

import java.util.logging.Logger;

// Stand-in for the engine's listener contract (not served by any registry): an inbound endpoint
// configured by properties, started and stopped by its base.
public interface Listener {

    void setLogger(Logger logger);

    Object getProperty(String name);

    void setProperty(String name, Object value);

    void start() throws Exception;

    void stop();
}
