/*
 * Stand-in for the engine core's event (not served by any registry): a named event with
 * attributes, handed to the EventHandler registered for its QName.
 */
package com.mobicware.core.event;

public interface Event {

    Object getAttribute(String name);
}
