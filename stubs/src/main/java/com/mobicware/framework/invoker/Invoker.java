package com.mobicware.framework.invoker;

// Stand-in for the engine's invoker contract (not served by any registry).
public interface Invoker {

    void stop() throws Exception;
}
