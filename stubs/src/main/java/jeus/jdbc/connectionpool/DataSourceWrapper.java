/*
 * Stand-in for JEUS's DataSourceWrapper (jeus.jdbc.connectionpool), the pooled data source a JEUS
 * server binds in JNDI: a small pool over another DataSource, with the counters that
 * 001_common's DataSourceRegistry reads.
 */
package jeus.jdbc.connectionpool;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class DataSourceWrapper implements DataSource {

    private final DataSource dataSource;
    private final int maximumPoolSize;
    private final Deque<Connection> idle = new ArrayDeque<Connection>();
    private int currentPoolSize;

    public DataSourceWrapper(DataSource dataSource, int maximumPoolSize) {
        this.dataSource = dataSource;
        this.maximumPoolSize = maximumPoolSize;
    }

    /** Connections the pool holds, in use or idle. */
    public synchronized int getCurrentPoolSize() {
        return currentPoolSize;
    }

    public synchronized int getNumOfIdleConnections() {
        return idle.size();
    }

    public int getMaximumPoolSize() {
        return maximumPoolSize;
    }

    /**
     * An idle connection if there is one, else a new one while the pool is below its maximum.
     * Closing the returned connection gives it back to the pool.
     */
    public Connection getConnection() throws SQLException {
        Connection physical;
        synchronized (this) {
            physical = idle.poll();
            if (physical == null) {
                if (currentPoolSize >= maximumPoolSize) {
                    throw new SQLException("Connection pool exhausted: " + currentPoolSize + "/" + maximumPoolSize);
                }
                currentPoolSize++;
            }
        }
        if (physical == null) {
            try {
                physical = dataSource.getConnection();
            } catch (SQLException | RuntimeException e) {
                synchronized (this) {
                    currentPoolSize--;
                }
                throw e;
            }
        }
        return pooled(physical);
    }

    public Connection getConnection(String username, String password) throws SQLException {
        throw new SQLFeatureNotSupportedException("Pooled connections use the pool's own user");
    }

    private Connection pooled(final Connection physical) {
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class<?>[] { Connection.class }, new InvocationHandler() {
                    private boolean closed;

                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String name = method.getName();
                        if ("close".equals(name) && method.getParameterCount() == 0) {
                            if (!closed) {
                                closed = true;
                                release(physical);
                            }
                            return null;
                        }
                        if ("isClosed".equals(name) && method.getParameterCount() == 0) {
                            return closed || physical.isClosed();
                        }
                        if (closed) {
                            throw new SQLException("Connection is closed");
                        }
                        try {
                            return method.invoke(physical, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    private void release(Connection physical) throws SQLException {
        if (physical.isClosed()) {
            synchronized (this) {
                currentPoolSize--;
            }
            return;
        }
        synchronized (this) {
            idle.push(physical);
        }
    }

    public PrintWriter getLogWriter() throws SQLException {
        return dataSource.getLogWriter();
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        dataSource.setLogWriter(out);
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        dataSource.setLoginTimeout(seconds);
    }

    public int getLoginTimeout() throws SQLException {
        return dataSource.getLoginTimeout();
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return dataSource.getParentLogger();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return dataSource.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || dataSource.isWrapperFor(iface);
    }
}
