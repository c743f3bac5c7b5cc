/*
 * Exercises BatchFileUtil against the file2file_mng table of the MegaEngineDS data source. Before
 * each test, batchMeta rebuilds that table from the framework's schema.sql and empties it. The
 * tests call updateFile2File and updateBatchInfo4Ftp with the same interface meta, then read the
 * single IF_BATCH row back through row(), which joins file_row_cnt, status, org_cd and base_date
 * with "|". They also check the row written for an unknown file, and how getDatePattern completes
 * a date taken from a file name.
 */
package com.lorsalio.megaengine.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsalio.megaengine.common.driver.DriverTestSupport;
import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.common.interfaceMeta.InterfaceMeta;
import com.lorsalio.megaengine.util.date.DateUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/** BatchFileUtil records a file run in file2file_mng, then updates the same row. */
class BatchFileUtilTest {

	@Test
	void insertsARunThenUpdatesItsRow() throws Exception {
		InterfaceMeta meta = batchMeta();
		// The record size and the separator below together decide the asserted row counts: 250
		// bytes give 3 rows and 204 bytes give 2.
		meta.setMetaValue("recordSize", "100");
		// The Java literal holds the escape text backslash-r-backslash-n, not the control
		// characters.
		meta.setRelatedMetaValue("USERDEFINED", "lineSeparator", "\\r\\n");
		long start = System.currentTimeMillis();

		// no row yet: the update falls back to an insert, rows counted with the separator
		assertEquals(1, BatchFileUtil.updateFile2File(start, 0, "a.dat", "/in", 250, 0, "20190410", "R", "1", null, meta, "run", "g1"));
		assertEquals("3|1|ORG1|20190410", row());
		// The same ifId now finds the row, so this call updates it. The count follows the new byte
		// size and the status follows the new value "2".
		assertEquals(1, BatchFileUtil.updateFile2File(start, start + 5, "a.dat", "/in", 204, 2, "20190410", "R", "2", null, meta, "done", "g1"));
		assertEquals("2|2|ORG1|20190410", row());

		// A file that matches no interface is written under UNKNOWN_IFID. The test checks only
		// status and fail_code concatenated, which gives X632.
		BatchFileUtil.insertUnknwonFile("b.dat", "FILE99", "20190411", "ORG2", null);
		try (Connection con = DataSourceRegistry.getInstance().getDSConnection("MegaEngineDS");
				ResultSet rs = con.createStatement().executeQuery(
						"SELECT status, fail_code FROM file2file_mng WHERE if_id = '" + BatchFileUtil.UNKNOWN_IFID + "'")) {
			assertTrue(rs.next());
			assertEquals("X632", rs.getString(1) + rs.getString(2));
		}
	}

	@Test
	void ftpUpdateWritesTheRunRow() throws Exception {
		InterfaceMeta meta = batchMeta();
		long start = System.currentTimeMillis();
		assertEquals(1, BatchFileUtil.updateFile2File(start, 0, "a.dat", "/in", 250, 0, "20190410", "R", "1", null, meta, "run", "g1"));

		// The date and time arguments are the same start time formatted as yyyyMMdd and HHmmssSSS.
		// The result of 2 rows afterwards shows this FTP update landed on the row written by the
		// first call.
		assertEquals(1, BatchFileUtil.updateBatchInfo4Ftp(DateUtil.getDateFormat(start, "yyyyMMdd"), DateUtil.getDateFormat(start, "HHmmssSSS"),
				"ORG1", "SYS1", "a.dat", "20190410", 204, 2, start, start + 5, "2", null, "done", "IF_BATCH"));
		assertEquals("2|2|ORG1|20190410", row());
	}

	private static InterfaceMeta batchMeta() throws Exception {
		// The path is relative, so the test must run with the 001_common module as its working
		// directory.
		String schema = new String(Files.readAllBytes(new File("../002_framework/src/main/webapp/WEB-INF/config/schema.sql").toPath()));
		int at = schema.indexOf("CREATE TABLE IF NOT EXISTS file2file_mng");
		// Only the file2file_mng CREATE statement is cut out. The +1 keeps the closing parenthesis
		// and drops the semicolon.
		DriverTestSupport.megaEngineDS(schema.substring(at, schema.indexOf(");", at) + 1), "DELETE FROM file2file_mng");
		InterfaceMeta meta = new InterfaceMeta();
		meta.setMetaValue("ifId", "IF_BATCH");
		meta.setMetaValue("reqOrgCd", "ORG1");
		meta.setMetaValue("reqSysCd", "SYS1");
		return meta;
	}

	private static String row() throws Exception {
		try (Connection con = DataSourceRegistry.getInstance().getDSConnection("MegaEngineDS");
				ResultSet rs = con.createStatement().executeQuery(
						"SELECT file_row_cnt, status, org_cd, base_date FROM file2file_mng WHERE if_id = 'IF_BATCH'")) {
			assertTrue(rs.next());
			return rs.getInt(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4);
		}
	}

	@Test
	void aShortFileDateGetsTodaysCentury() throws Exception {
		// A file date missing year digits is completed from the current year. For MMDD the whole
		// year is prefixed; for YYMMDD only the year's first two digits are, so 260131 becomes the
		// century digits followed by 260131.
		String year = String.valueOf(LocalDate.now().getYear());
		assertEquals(year + "0131", BatchFileUtil.getDatePattern("R.$DATE(MMDD).dat", "R.0131.dat"));
		assertEquals(year.substring(0, 2) + "260131", BatchFileUtil.getDatePattern("R.$DATE(YYMMDD).dat", "R.260131.dat"));
	}
}
