/*
 * Stand-in for the engine core's Base64 helper (not served by any registry).
 */
package com.mobicware.core.util.base64;

import java.nio.charset.Charset;
import java.util.Base64;

public class Base64Coder {

    /** Base64 of the string's bytes in the platform charset. */
    public static String encodeString(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(Charset.defaultCharset()));
    }
}
