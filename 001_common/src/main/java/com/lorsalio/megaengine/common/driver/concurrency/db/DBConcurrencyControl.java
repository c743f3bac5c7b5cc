/*
 * Database-backed concurrency control whose connection comes either from a named data source in
 * DataSourceRegistry or from driver properties. register and lock each open a connection through
 * getConnection and close it again right away. start, stop, unregister and unlock have empty or
 * constant bodies.
 */
package com.lorsalio.megaengine.common.driver.concurrency.db;

import com.lorsalio.megaengine.common.driver.concurrency.AbstratcConcurrencyControl;
import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.util.db.DBUtil;

import java.sql.Connection;

public class DBConcurrencyControl extends AbstratcConcurrencyControl
{
    @Override
    public void start()
        throws Exception
    {
        
    }

    @Override
    public void stop()
        throws Exception
    {
        
    }

    @Override
    public void register(String lockKey)
        throws Exception
    {
        Connection con = getConnection();
        DBUtil.close(con);
    }

    @Override
    public void unregister(String lockKey)
        throws Exception
    {
    }

    @Override
    public boolean lock(String id)
        throws Exception
    {
        Connection con = getConnection();
        DBUtil.close(con);
        
        return false;
    }

    @Override
    public boolean unlock(String id)
        throws Exception
    {
        return false;
    }
    
    /**
     * Picks the connection source from properties. A blank or missing dataSource property means a
     * direct driver connection built from driver, location, username and password. Otherwise the
     * named data source in DataSourceRegistry is used, and an unknown name there throws
     * IllegalStateException.
     */
    Connection getConnection()
        throws Exception
    {
        Connection connection = null;
        
        String dsName = getPropertyAsString("dataSource");
        if ((dsName == null) || (dsName.trim().length() <= 0))
        {
            // Driver Type
            String driver = getPropertyAsString("driver");
            String url = getPropertyAsString("location");
            String user = getPropertyAsString("username");
            String pw = getPropertyAsString("password");
            
            connection = DBUtil.getConnection(driver, url, user, pw);
            
        }
        else // DataSource Type
        {
            connection = DataSourceRegistry.getInstance().getDSConnection(dsName);
            // getDSConnection switches its connections to auto-commit, so this call turns
            // auto-commit off again, on the data source path only.
            connection.setAutoCommit(false);
        }
        
        return connection;
    }
}
