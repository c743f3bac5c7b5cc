/*
 * Declares an abstract type with no members, serving only as a common supertype.
 */
package com.lorsalio.megaengine.common.model.statistics.writer;

public abstract class AbstractWriterCondition {

}
