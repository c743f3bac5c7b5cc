/*
 * Contract for locking by string key: keys can be registered and unregistered, and lock and unlock
 * report success as a boolean.
 */
package com.lorsalio.megaengine.common.driver.concurrency;

import com.lorsalio.megaengine.common.logger.LoggerHandler;

public interface ConcurrencyControl extends LoggerHandler
{
    void register(String lockKey) throws Exception;
    
    void unregister(String lockKey) throws Exception;
    
    boolean lock(String lockKey) throws Exception;;

    boolean unlock(String lockKey) throws Exception;
}
