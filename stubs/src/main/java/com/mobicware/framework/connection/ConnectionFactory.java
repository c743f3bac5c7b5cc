package com.mobicware.framework.connection;

// Stand-in for the engine's connection factory (not served by any registry): a factory is
// looked up by its class name.
public abstract class ConnectionFactory {

    public abstract Connection newConnection();

    public static ConnectionFactory getConnectionFactory(String className) {
        try {
            return (ConnectionFactory) Class.forName(className, true, Thread.currentThread().getContextClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No connection factory: " + className, e);
        }
    }
}
