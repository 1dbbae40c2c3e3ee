package com.selnera.hacienda.filenet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

/**
 * The tests' own drive C: folder, settings of type TEST in it, and connections of their own to
 * the test databases through the database stand-in.
 */
public class TestSettings {
	public static final String TYPE = "TEST";
	public static final File DRIVE_C = new File("target/drive-c");

	/** Writes a file at its path on drive C: and points drive C: at the tests' folder. */
	public static void write(String path, String text) throws IOException {
		File file = new File(DRIVE_C, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		System.setProperty("drive.c", DRIVE_C.getPath());
	}

	/** Writes dbConfig.xml and filenetConfig.xml of type TEST. */
	public static void writeDbSettings() throws IOException {
		write("Insol/Config/" + TYPE + "/dbConfig.xml", "<dbconfig><dbtype>DB2</dbtype>"
				+ "<driver>jdbc:db2://</driver><driverclass>stubs.Db2Server</driverclass>"
				+ "<ceserver>localhost</ceserver><ceport>50001</ceport><ceinstance>INST</ceinstance>"
				+ "<customdb>TCUSTOM</customdb><filenetdb>TFN</filenetdb><pedb>TPE</pedb>"
				+ "<username>tfn</username><password>tfnpw</password>"
				+ "<usernamedb>tcustom</usernamedb><passworddb>tcustompw</passworddb>"
				+ "<schemafn>TSFN</schemafn><schemadb></schemadb></dbconfig>");
		write("Insol/Config/" + TYPE + "/filenetConfig.xml", "<filenetconfig><uri>http://ce.test/</uri>"
				+ "<username>ceuser</username><password>cepw</password><objectstore>TOS</objectstore>"
				+ "<java.security.auth.login.config>test-jaas</java.security.auth.login.config>"
				+ "<filenet.pe.bootstrap.ceuri>http://pe.test/</filenet.pe.bootstrap.ceuri></filenetconfig>");
	}

	/** Runs one statement in a test database, with the user of dbConfig.xml that owns it. */
	public static void execute(String db, String sql, String... values) throws Exception {
		Class.forName("stubs.Db2Server");
		boolean custom = db.equals("TCUSTOM");
		try (Connection conn = DriverManager.getConnection("jdbc:db2://localhost:50001/" + db + ":;",
				custom ? "tcustom" : "tfn", custom ? "tcustompw" : "tfnpw");
				PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}
}
