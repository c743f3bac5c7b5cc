/*
 * Stand-in for the engine core's function registry (not served by any registry):
 * functions registered by name from a class name and called by that name.
 */
package com.mobicware.core.util.function;

import com.mobicware.core.util.encoder.EncoderException;
import com.mobicware.core.util.encoder.EncoderManagement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FunctionManagement {

    static final Map<String, Function> functions = new ConcurrentHashMap<String, Function>();

    /**
     * value is "className" or "className(argument)"; the class is made with its (String)
     * constructor (the argument, else the name) when it has one, else with ().
     */
    public static void set(String name, String value) throws EncoderException {
        Object instance = EncoderManagement.instantiate(name, value);
        if (!(instance instanceof Function)) {
            throw new EncoderException(value + " is not a function");
        }
        functions.put(name, (Function) instance);
    }

    /** Runs the function registered under name; an unknown name raises FunctionException. */
    public static String invoke(String name, FunctionContext functionContext, String msg) {
        Function function = functions.get(name);
        if (function == null) {
            throw new FunctionException("function not registered: " + name);
        }
        return functionContext == null ? function.invoke(msg) : function.invoke(functionContext, msg);
    }
}
