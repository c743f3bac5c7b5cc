/*
 * Stand-in for the engine core's service method marker (not served by any registry):
 * marks an interface method that takes a protocol message.
 */
package com.mobicware.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Method {
}
