/*
 * Stand-in for the engine core's id generator (not served by any registry).
 */
package com.mobicware.core.util.uuid;

import java.util.UUID;

public class UuidGenerator {

    public static UUID uuid() {
        return UUID.randomUUID();
    }
}
