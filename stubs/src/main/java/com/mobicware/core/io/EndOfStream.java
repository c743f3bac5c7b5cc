/*
 * Stand-in for the engine core's end-of-stream signal (not served by any registry):
 * an IOException thrown when a reader meets the end of its input.
 */
package com.mobicware.core.io;

import java.io.IOException;

public class EndOfStream extends IOException {

    private static final long serialVersionUID = 1L;

    public EndOfStream() {
        super("end of stream");
    }
}
