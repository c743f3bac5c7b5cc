package com.lorsalio.megaengine.util.parser.fixed;

/**
 * * Generate Exception on Applying failure type of data
 *
 */
public class DataFormatException extends Exception {
    private static final long serialVersionUID = -8622689516058267919L;

    /**
     * Thrown by FixedMetaInfo.addNValiateContent when a value fails its type check.
     */
    public DataFormatException(String message) {
        super(message);
    }

}
