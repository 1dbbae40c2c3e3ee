/*
 * Tests SelneraUtils and SystemParameters against ChoiceList rows inserted into the TFN database
 * once before the tests. It covers reading and updating system parameters, value lookups with one
 * or two keys, and the reverse lookup from a value to its text. A proxy connection records the
 * statements the lookups create and checks that each one is closed.
 */
package com.selnera.hacienda.filenet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selnera.hacienda.filenet.TestSettings;

public class SelneraUtilsTest {

	@BeforeClass
	public static void writeSettingsAndRows() throws Exception {
		TestSettings.writeDbSettings();
		// A row with a null key1 sits at the top of its list. "Oscuro" sits under key1 "Rojo",
		// which gives the three-argument lookup something to find.
		String insert = "INSERT INTO ChoiceList (list_name, key1, text, val_string) VALUES (?, ?, ?, ?)";
		// Each class updates a parameter of its own, so one test's update cannot change what
		// another test reads first.
		TestSettings.execute("TFN", insert, "SystemParameters", null, "UtilsParam", "one");
		TestSettings.execute("TFN", insert, "SystemParameters", null, "ParametersParam", "one");
		TestSettings.execute("TFN", insert, "Colores", null, "Rojo", "R");
		TestSettings.execute("TFN", insert, "Colores", "Rojo", "Oscuro", "RO");
	}

	@Test
	public void parameterReadUpdatedAndReadBack() {
		SelneraUtils utils = SelneraUtils.getSingleton(TestSettings.TYPE);
		assertEquals("one", utils.getSystemParameter("UtilsParam"));
		utils.updateSystemParameter("UtilsParam", "two");
		assertEquals("two", utils.getSystemParameter("UtilsParam"));
	}

	@Test
	public void choiceListValueInBothForms() {
		SelneraUtils utils = SelneraUtils.getSingleton(TestSettings.TYPE);
		// The two-argument form finds Rojo in Colores and gives "R". The three-argument form goes
		// one level down to Oscuro and gives "RO".
		assertEquals("R", utils.getChoiceListValue("Colores", "Rojo"));
		assertEquals("RO", utils.getChoiceListValue("Colores", "Rojo", "Oscuro"));
	}

	@Test
	public void choiceListDisplay() {
		assertEquals("Rojo", SelneraUtils.getSingleton(TestSettings.TYPE).getChoiceListDisplay("Colores", "R"));
	}

	@Test
	public void choiceListLookupsCloseTheirStatements() throws Exception {
		SelneraUtils utils = SelneraUtils.getSingleton(TestSettings.TYPE);
		List<Statement> statements = new ArrayList<Statement>();
		Connection conn = utils.getFileNetConnection();
		// The proxy is returned in place of the lent connection. The test expects the next three
		// lookups to borrow it, so that every statement they create is recorded.
		utils.returnFileNetConnection((Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					// It stands for the connection it wraps in the pool's lists.
					if (method.getName().equals("equals")) {
						// Comparing equal to conn lets the pool match the proxy with the entry of
						// the connection it borrowed.
						return args[0] == proxy || args[0] == conn;
					}
					// Each call is passed to the real connection, and any Statement it returns,
					// prepared ones included, is kept for the checks below.
					Object result = method.invoke(conn, args);
					if (result instanceof Statement) {
						statements.add((Statement) result);
					}
					return result;
				}));
		utils.getChoiceListValue("Colores", "Rojo");
		utils.getChoiceListValue("Colores", "Rojo", "Oscuro");
		utils.getChoiceListDisplay("Colores", "R");
		// Each lookup creates exactly one statement, and each one must be closed by the time the
		// lookup returns.
		assertEquals(3, statements.size());
		for (Statement statement : statements) {
			assertTrue(statement.isClosed());
		}
	}

	@Test
	public void unknownKeyGivesEmptyString() {
		// A key with no row gives an empty string, not null.
		assertEquals("", SelneraUtils.getSingleton(TestSettings.TYPE).getChoiceListValue("Colores", "Azul"));
	}

	@Test
	public void systemParametersReadUpdatedAndReadBack() {
		// This second singleton reads and updates the same SystemParameters rows through its own
		// methods.
		SystemParameters parameters = SystemParameters.getSingleton(TestSettings.TYPE);
		assertEquals("one", parameters.getSystemParameter("ParametersParam"));
		parameters.updateSystemParameter("ParametersParam", "two");
		assertEquals("two", parameters.getSystemParameter("ParametersParam"));
	}
}
