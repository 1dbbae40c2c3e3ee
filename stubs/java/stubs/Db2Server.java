package stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the DB2 (or MSSQL) server. A JDBC driver for the URLs that
 * SelneraConfigurationSettings.getJdbcUrlByDbType builds, handing on to an HSQLDB database in
 * memory named after the URL's database, with the caller's user and password. The first
 * connection to each database runs sql/schema.sql in it. A call of a procedure without
 * arguments gets the parentheses that HSQLDB needs.
 */
public class Db2Server implements Driver {

	private static final Pattern DB2 = Pattern.compile("jdbc:db2://[^/]*/([^:;]+).*");
	private static final Pattern MSSQL = Pattern.compile("jdbc:sqlserver://.*;DatabaseName=([^;]+).*");
	private static final Pattern CALL = Pattern.compile("\\{\\s*call\\s+(\\w+)\\s*\\}");
	private static final Set<String> created = new HashSet<String>();

	static {
		try {
			DriverManager.registerDriver(new Db2Server());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static String database(String url) {
		for (Pattern pattern : new Pattern[] { DB2, MSSQL }) {
			Matcher m = pattern.matcher(url);
			if (m.matches()) {
				return m.group(1);
			}
		}
		return null;
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		String db = database(url);
		if (db == null) {
			return null;
		}
		// Unlike a real DB2 server, connections here are HSQLDB ones. getMetaData().getURL() gives
		// jdbc:hsqldb:mem: plus the database name, not the URL asked for, and equality means the
		// same proxy object.
		Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:" + db,
				info.getProperty("user"), info.getProperty("password"));
		synchronized (created) {
			if (created.add(db)) {
				try (Statement st = conn.createStatement()) {
					String schema = new String(Files.readAllBytes(Paths.get("sql", "schema.sql")), "UTF-8");
					for (String sql : schema.split("(?m)^@\\s*$")) {
						if (!sql.trim().isEmpty()) {
							st.execute(sql);
						}
					}
				} catch (java.io.IOException e) {
					throw new SQLException(e);
				}
			}
		}
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					if (method.getName().equals("equals")) {
						return proxy == args[0];
					} else if (method.getName().equals("hashCode")) {
						return System.identityHashCode(proxy);
					} else if (method.getName().equals("prepareCall")) {
						args[0] = CALL.matcher((String) args[0]).replaceAll("{ call $1() }");
					}
					try {
						return method.invoke(conn, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	@Override
	public boolean acceptsURL(String url) {
		return database(url) != null;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() {
		return Logger.getLogger("stubs");
	}
}
