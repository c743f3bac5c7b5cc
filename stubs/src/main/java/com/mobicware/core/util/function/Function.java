/*
 * Stand-in for the engine core's message function contract (not served by any registry).
 */
package com.mobicware.core.util.function;

public interface Function {

    String invoke(String msg) throws FunctionException;

    String invoke(FunctionContext functionContext, String msg) throws FunctionException;
}
