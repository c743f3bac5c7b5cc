/*
 * Holds one DynamicListenerBase, created when this class is initialized.
 */
package com.lorsalio.megaengine.framework.initialize;

final class DynamicListenerHolder {
    static final DynamicListenerBase instance = new DynamicListenerBase();
}
