/*
 * Signals an end tag; a RuntimeException, so it needs no throws clause.
 */
package com.lorsalio.megaengine.util.parser.fixed;

public class EndTagException extends RuntimeException {

}
