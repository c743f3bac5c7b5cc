// Stand-in for the engine core's container contract (com.mobicware.framework.container.Container),
// written from this project's callers.
package com.mobicware.framework.container;

import java.util.logging.Logger;

import com.mobicware.framework.wrapper.Wrapper;

public interface Container {

    Logger getLogger();

    void setLogger(Logger logger);

    String getName();

    Wrapper findWrapper(String path);
}
