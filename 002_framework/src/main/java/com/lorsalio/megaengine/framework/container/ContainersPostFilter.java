/*
 * Adds nothing to the library post-filter; it only exists under this package.
 */
package com.lorsalio.megaengine.framework.container;

public class ContainersPostFilter extends com.mobicware.framework.container.ContainersPostFilter {

}
