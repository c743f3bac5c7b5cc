/*
 * Checked exception carrying a message about a fixed-length parse failure.
 */
package com.lorsalio.megaengine.util.parser.fixed;

public class FixedParseException extends Exception {

    public FixedParseException(String message) {
        super(message);
    }

}
