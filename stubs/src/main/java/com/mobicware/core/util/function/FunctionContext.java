/*
 * Stand-in for the engine core's function call context (not served by any registry):
 * named values handed to a function call.
 */
package com.mobicware.core.util.function;

import java.util.HashMap;
import java.util.Map;

public class FunctionContext {

    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
