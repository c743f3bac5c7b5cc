/*
 * Declares a class with no fields or methods; it carries no data.
 */
package com.lorsalio.megaengine.common.model.statistics.message;

public class InstanceAttachMsg {

}
