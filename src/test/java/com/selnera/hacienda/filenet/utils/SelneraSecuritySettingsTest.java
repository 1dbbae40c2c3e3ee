/*
 * Tests SelneraSecuritySettings through its one shared instance, which reads the two XML files
 * written before any test runs. It checks the group names of the two filter blocks, and that queue
 * orders come back sorted by name with their positions as strings. It checks that those orders are
 * written to a "-XML Sh.log" file and are still returned when that log cannot be created. A group
 * with no orders block gives an empty map.
 */
package com.selnera.hacienda.filenet.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selnera.hacienda.filenet.TestSettings;

public class SelneraSecuritySettingsTest {

	/** The singleton reads securityConfig.xml once, so it is written before the first call. */
	@BeforeClass
	public static void writeSettings() throws Exception {
		// TestSettings.write also points drive.c at the tests' folder, so these files land where
		// the settings are looked up.
		String dir = "Excellere/Processors/Config/";
		TestSettings.write(dir + "securityConfig.xml", "<security>\n"
				+ "<filtersAC><group><name>G1</name></group><group><name>G2</name></group></filtersAC>\n"
				+ "<filtersACLP><group><name>L1</name></group><group><name>L2</name></group><group><name>L3</name></group></filtersACLP>\n"
				+ "</security>");
		// The tabs and newlines around the names and positions are part of the test data that
		// getQueueOrdersMap reads.
		TestSettings.write(dir + "ordersConfig.xml", "<orders><ordersAC>\n"
				+ "\t<queue>\n\t\t<name>Zeta</name>\n\t\t<position>1</position>\n\t</queue>\n"
				+ "\t<queue>\n\t\t<name>Alfa</name>\n\t\t<position>2</position>\n\t</queue>\n"
				+ "</ordersAC></orders>");
	}

	@Test
	public void groupNamesOfBothBlocks() {
		SelneraSecuritySettings settings = SelneraSecuritySettings.getSingleton();
		// The arrays keep the order in which the groups appear in the file.
		assertArrayEquals(new String[] { "G1", "G2" }, settings.getGroupsAC());
		assertArrayEquals(new String[] { "L1", "L2", "L3" }, settings.getGroupsLibPlanillaAC());
		assertEquals("G1", settings.getTestAC());
	}

	@Test
	public void queueOrdersSortedAndLogged() throws Exception {
		Map<String, String> orders = SelneraSecuritySettings.getSingleton().getQueueOrdersMap("AC");
		// Zeta comes first in the file, but the keys come back sorted as Alfa, Zeta, and each
		// value is that queue's position.
		assertEquals("[Alfa, Zeta]", orders.keySet().toString());
		assertEquals("2", orders.get("Alfa"));

		File[] logs = new File(".").listFiles((dir, name) -> name.endsWith("-XML Sh.log"));
		Arrays.sort(logs);
		// After sorting by name, the last matching file is read, and it must hold the entry
		// Zeta-1.
		String log = new String(Files.readAllBytes(logs[logs.length - 1].toPath()), "UTF-8");
		assertTrue(log, log.contains("Zeta-1"));
	}

	@Test
	public void queueOrdersReadWhenLogCannotBeWritten() {
		// Folders in the place of the log files of the next seconds keep them from being created.
		File[] blocked = new File[5];
		for (int i = 0; i < blocked.length; i++) {
			// With i from 0 to 4, the timestamp moves 0 to 4000 ms ahead, so the blocked names
			// cover this second and the next four.
			blocked[i] = new File("C:\\Development\\logs\\"
					+ new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(System.currentTimeMillis() + i * 1000)) + "-XML Sh.log");
			blocked[i].mkdir();
		}
		try {
			// Even when the log cannot be created, both queues are still returned.
			assertEquals(2, SelneraSecuritySettings.getSingleton().getQueueOrdersMap("AC").size());
		} finally {
			// The folders are removed in finally, so they do not block logs in later runs.
			for (File folder : blocked) {
				folder.delete();
			}
		}
	}

	@Test
	public void groupWithoutBlockGivesEmptyMap() {
		// The file holds only an ordersAC block, so group "NONE" finds nothing and gives an empty
		// map.
		assertTrue(SelneraSecuritySettings.getSingleton().getQueueOrdersMap("NONE").isEmpty());
	}
}
