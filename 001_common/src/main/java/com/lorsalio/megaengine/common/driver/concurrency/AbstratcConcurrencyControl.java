/*
 * Base type that combines the driver lifecycle with the concurrency control lock operations.
 */
package com.lorsalio.megaengine.common.driver.concurrency;

import com.lorsalio.megaengine.common.driver.AbstractDriver;

public abstract class AbstratcConcurrencyControl
    extends AbstractDriver
    implements ConcurrencyControl
{
    
}
