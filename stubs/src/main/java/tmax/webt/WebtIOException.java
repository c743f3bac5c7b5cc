/*
 * Stand-in for Tmax WebT's WebtIOException (tmax.webt): a connection to a Tmax server failed.
 */
package tmax.webt;

import java.io.IOException;

public class WebtIOException extends IOException {

    private static final long serialVersionUID = 1L;

    public WebtIOException(String message) {
        super(message);
    }

    public WebtIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
