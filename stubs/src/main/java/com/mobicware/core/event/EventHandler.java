/*
 * Stand-in for the engine core's event handler (not served by any registry): receives the
 * events of the QName it names.
 */
package com.mobicware.core.event;

import javax.xml.namespace.QName;

public interface EventHandler {

    QName getQName();

    void onEvent(Event event);
}
