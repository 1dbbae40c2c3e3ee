/*
 * Tests SelneraConfigurationSettings against the TEST files that TestSettings writes under
 * target/drive-c. It checks the values read from them and the JDBC URLs built for each database
 * type. It also checks that error codes and the forms order are loaded from rows added to the test
 * databases, and that system properties are set. A type with no files leaves the fields null.
 */
package com.selnera.hacienda.filenet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selnera.hacienda.filenet.TestSettings;

public class SelneraConfigurationSettingsTest {

	@BeforeClass
	public static void writeSettings() throws Exception {
		TestSettings.writeDbSettings();
	}

	@Test
	public void settingsReadFromTheirFolderAndJdbcUrls() {
		SelneraConfigurationSettings cs = new SelneraConfigurationSettings(TestSettings.TYPE);
		assertEquals("tcustom", cs.getUsernamedb());
		assertEquals("tfn", cs.getUsername());
		assertEquals("ceuser", cs.getFilenetUsername());
		assertEquals("TOS", cs.getFilenetObjectStore());
		assertEquals("TPE", cs.getPedb());

		// Host localhost and port 50001 come from ceserver and ceport. The empty schema leaves
		// currentFunctionPath out, while "S" adds currentFunctionPath=S; ahead of the fixed
		// option.
		assertEquals("jdbc:db2://localhost:50001/DB:retrieveMessagesFromServerOnGetMessage=true;",
				cs.getJdbcUrlByDbType("", "DB"));
		assertEquals("jdbc:db2://localhost:50001/DB:currentFunctionPath=S;retrieveMessagesFromServerOnGetMessage=true;",
				cs.getJdbcUrlByDbType("S", "DB"));
		// For MSSQL, ceinstance INST becomes instanceName and the database becomes DatabaseName.
		// The database type is changed on the same object, so the next URL uses it.
		cs.setDbType("MSSQL");
		assertEquals("jdbc:sqlserver://localhost:50001;instanceName=INST;DatabaseName=DB",
				cs.getJdbcUrlByDbType("S", "DB"));
		cs.setDbType("ORACLE");
		// A type with no URL form of its own gives an empty string, not null.
		assertEquals("", cs.getJdbcUrlByDbType("S", "DB"));
	}

	@Test
	public void errorCodesLoaded() throws Exception {
		// The row is inserted before a new settings object is made, so that object loads it.
		TestSettings.execute("TCUSTOM", "INSERT INTO ErrorCodes VALUES (?, ?)", "T100", "Test error");
		assertEquals("Test error", new SelneraConfigurationSettings(TestSettings.TYPE).getErrorCodes().get("T100"));
	}

	@Test
	public void formsOrderLoaded() throws Exception {
		String insert = "INSERT INTO ChoiceList (list_name, key1, key2, text, val_string, sort_order)"
				+ " VALUES ('Planilla Pages', ?, ?, ?, ?, ?)";
		// The rows nest as year 2030, then form A, then its pages. The pages are inserted with
		// sort order 2 before 1, yet the list for "2030" comes back as Page 1, Page 2.
		TestSettings.execute("TFN", insert, null, null, "2030", "2030", "1");
		TestSettings.execute("TFN", insert, "2030", null, "Form A", "A", "1");
		TestSettings.execute("TFN", insert, "2030", "Form A", "Page 2", "2", "2");
		TestSettings.execute("TFN", insert, "2030", "Form A", "Page 1", "1", "1");
		assertEquals(Arrays.asList("Page 1", "Page 2"),
				new SelneraConfigurationSettings(TestSettings.TYPE).getFormsOrder().get("2030"));
	}

	@Test
	public void systemPropertiesSetOnce() {
		SelneraConfigurationSettings cs = new SelneraConfigurationSettings(TestSettings.TYPE);
		assertTrue(cs.setSystemProperties());
		assertEquals("test-jaas", System.getProperty("java.security.auth.login.config"));
		assertEquals("http://pe.test/", System.getProperty("filenet.pe.bootstrap.ceuri"));

		// After the property is changed by hand, a second call leaves it as "changed" and does not
		// write the file's value again.
		System.setProperty("filenet.pe.bootstrap.ceuri", "changed");
		cs.setSystemProperties();
		assertEquals("changed", System.getProperty("filenet.pe.bootstrap.ceuri"));
	}

	@Test
	public void missingSettingsLeaveFieldsNull() {
		// No folder exists for type MISSING, so the fields stay null and the error code map is
		// empty, without an exception.
		SelneraConfigurationSettings cs = new SelneraConfigurationSettings("MISSING");
		assertNull(cs.getUsername());
		assertNull(cs.getDriverClass());
		assertTrue(cs.getErrorCodes().isEmpty());
	}
}
