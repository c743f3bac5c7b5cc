/*
 * Adds nothing to the library pre-filter; it only exists under this package.
 */
package com.lorsalio.megaengine.framework.container;

public class ContainersPreFilter extends com.mobicware.framework.container.ContainersPreFilter {

}
