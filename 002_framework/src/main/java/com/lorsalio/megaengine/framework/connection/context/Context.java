/*
 * Holds one ConnectionResource for a unit of work. releaseContext closes the resource when one is
 * set, and prints any exception from close instead of propagating it. The reference stays set
 * after closing, so tracking another resource takes set or a new Context.
 */
package com.lorsalio.megaengine.framework.connection.context;

public class Context {

    private ConnectionResource resource = null;

    public Context(ConnectionResource resource) {
        super();
        this.resource = resource;
    }

    /**
     * @return the resource
     */
    public ConnectionResource get() {
        return resource;
    }

    /**
     * @param resource
     *            the resource to set
     */
    public void set(ConnectionResource resource) {
        this.resource = resource;
    }

    public void releaseContext() {
        try {
            if (resource != null) {
                resource.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
