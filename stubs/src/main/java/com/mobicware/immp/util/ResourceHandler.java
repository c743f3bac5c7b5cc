package com.mobicware.immp.util;

// Stand-in for the engine's resource handler contract (not served by any registry): a resource
// that reports its state as text.
public interface ResourceHandler {

    String getResourceInfo();
}
