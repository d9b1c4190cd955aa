/*
 * Reads one value from the CFCONFIG.SYSTEM_PROPS table through the container's jdbc/cfdb data
 * source. Each call opens a connection, runs a parameterized query by stereotype and returns the
 * VALUE column of the first row. It returns null when there is no row or when any error occurs.
 * The result set, statement and connection are closed in that order, each in its own guard so one
 * failure does not skip the rest.
 */
package com.ibm.casemgmt.asa.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class SystemProperties {

	private static Logger logger = Logger.getLogger(SystemProperties.class.getName());

	public static String sysPropertyValueForType(String stereotype) {

		String result = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			DataSource ds = getDataSource("jdbc/cfdb");
			conn = ds.getConnection();
			conn.setAutoCommit(true);
			stmt = conn.prepareStatement("SELECT VALUE FROM CFCONFIG.SYSTEM_PROPS WHERE STEREOTYPE = ?");
			stmt.setString(1, stereotype);

			rs = stmt.executeQuery();
			// If several rows share the stereotype, only the first row returned is used.
			if (rs.next()) {
				result = rs.getString(1);
			}

		} catch (Throwable ex) {
			ASALogger.error(logger, "An exception occurring retrieving system property " + stereotype, ex);
		} finally {
			if (rs != null) try { rs.close(); } catch (Throwable ignore) {}
			if (stmt != null) try { stmt.close(); } catch (Throwable ignore) {}
			if (conn != null) try { conn.close(); } catch (Throwable ignore) {}
		}

		return result;
	}

	private static DataSource getDataSource(String jndiNameOrNull) throws Throwable {
		try {
			Context ctx = new InitialContext();
			DataSource ds;
			
			ds = (DataSource) ctx.lookup("jdbc/cfdb");

			return ds;
		} catch (Throwable ex) {
			ASALogger.error(logger, "An exception occurred locating the datasource jdbc/cfdb", ex);
			throw ex;
		}
	}
	
}
