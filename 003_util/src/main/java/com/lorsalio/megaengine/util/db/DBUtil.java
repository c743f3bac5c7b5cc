/*
 * Wraps JDBC and JNDI plumbing: close helpers that ignore null and swallow SQLException, JNDI
 * DataSource lookup, and DriverManager connections.
 */
package com.lorsalio.megaengine.util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class DBUtil {

	/**
	 * Lets finally blocks release resources without replacing an earlier exception; a failure to
	 * close is silently lost.
	 */
	public static void close(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				// ignore
			}
		}
	}

	public static void close(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				// ignore
			}
		}
	}

	public static void close(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				// ignore
			}
		}
	}

	/**
	 * env 가 null 이면 기본 환경(jndi.properties, 시스템 속성)으로 만든다.
	 */
	public static InitialContext getInitalContext(Hashtable<?, ?> env) throws NamingException {
		return env == null ? new InitialContext() : new InitialContext(env);
	}

	public static DataSource getJndiDataSourceByContext(String dsName, InitialContext ctx) throws NamingException {
		// Throws ClassCastException if the bound object is not a DataSource, and NamingException
		// if nothing is bound under dsName.
		return (DataSource) ctx.lookup(dsName);
	}

	public static Connection getConnection(String driver, String url, String user, String password) throws ClassNotFoundException, SQLException {
		// A null or blank driver skips explicit loading and relies on the drivers DriverManager
		// finds itself; a given name is trimmed before loading.
		if (driver != null && driver.trim().length() > 0) {
			Class.forName(driver.trim());
		}
		return DriverManager.getConnection(url, user, password);
	}
}
