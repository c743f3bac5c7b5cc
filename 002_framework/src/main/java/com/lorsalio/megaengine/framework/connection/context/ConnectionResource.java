package com.lorsalio.megaengine.framework.connection.context;

/**
 * A resource held by a Context and closed when that context is released.
 */
public interface ConnectionResource {

    /**
     * Connection 상태를 close 한다.
     */
    public void close();

}
