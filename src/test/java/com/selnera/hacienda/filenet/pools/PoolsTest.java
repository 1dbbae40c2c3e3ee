package com.selnera.hacienda.filenet.pools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selnera.hacienda.filenet.TestSettings;

public class PoolsTest {

	@BeforeClass
	public static void writeSettings() throws Exception {
		TestSettings.writeDbSettings();
	}

	private static void lendsItsDatabaseAgain(SelneraConnectionPoolManager pool, String db) throws Exception {
		Connection conn = pool.getConnectionFromPool();
		assertEquals("jdbc:hsqldb:mem:" + db, conn.getMetaData().getURL());
		pool.returnConnectionToPool(conn);
		assertSame(conn, pool.getConnectionFromPool());
		pool.returnConnectionToPool(conn);
	}

	@Test
	public void eachPoolLendsItsOwnDatabaseAgain() throws Exception {
		lendsItsDatabaseAgain(CECustomConnectionPoolManager.getSingleton(TestSettings.TYPE), "TCUSTOM");
		lendsItsDatabaseAgain(FileNetCEConnectionPoolManager.getSingleton(TestSettings.TYPE), "TFN");
		lendsItsDatabaseAgain(PEDBConnectionPoolManager.getSingleton(TestSettings.TYPE), "TPE");
	}

	@Test
	public void closedConnectionReplaced() throws Exception {
		SelneraConnectionPoolManager pool = FileNetCEConnectionPoolManager.getSingleton(TestSettings.TYPE);
		Connection conn = pool.getConnectionFromPool();
		// The connection is closed before it is returned, so the next lend must give one that is
		// still open.
		conn.close();
		pool.returnConnectionToPool(conn);
		Connection fresh = pool.getConnectionFromPool();
		assertFalse(fresh.isClosed());
		pool.returnConnectionToPool(fresh);
	}

	@Test
	public void killAllClosesLentConnections() throws Exception {
		CECustomConnectionPoolManager pool = CECustomConnectionPoolManager.getNewInstance(TestSettings.TYPE);
		Connection conn = pool.getConnectionFromPool();
		pool.killAll();
		assertTrue(conn.isClosed());
	}

	@Test
	public void failedCreationKeepsNoNullInThePool() throws Exception {
		CECustomConnectionPoolManager pool = CECustomConnectionPoolManager.getNewInstance(TestSettings.TYPE);
		Connection conn = pool.getConnectionFromPool();
		// While conn stays lent, the wrong password makes the next creation fail. Whatever comes
		// back is returned, and once the right password is restored the pool must lend an open
		// connection.
		pool.password = "wrong";
		pool.returnConnectionToPool(pool.getConnectionFromPool());
		pool.password = "tcustompw";
		assertFalse(pool.getConnectionFromPool().isClosed());
		pool.killAll();
		assertTrue(conn.isClosed());
	}
}
