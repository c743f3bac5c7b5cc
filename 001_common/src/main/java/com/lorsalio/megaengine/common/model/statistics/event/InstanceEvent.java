/*
 * Empty marker interface that declares no constants or methods.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public interface InstanceEvent {

}
