/*
 * Stand-in for the engine core's encoder call context (not served by any registry):
 * named values handed to an encoder call.
 */
package com.mobicware.core.util.encoder;

import java.util.HashMap;
import java.util.Map;

public class EncoderContext {

    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
