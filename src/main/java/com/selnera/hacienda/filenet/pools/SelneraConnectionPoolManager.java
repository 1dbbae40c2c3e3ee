package com.selnera.hacienda.filenet.pools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class manages a connection pool for DB2/JDBC connections.
 * 
 *         Leased and Unleased clients pools are used, and they can grow as
 *         needed. Callers borrow and return connections.
 */
public abstract class SelneraConnectionPoolManager {
	protected String databaseUrl = null;
	protected String userName = null;
	protected String password = null;
	protected String driverClass = null;
	
	/**
	 * List of Unleased pooled connections
	 */
	protected Vector<Connection> connectionPool = new Vector<Connection>();
	
	/**
	 * List of Leased pooled connections
	 */
	protected Vector<Connection> leasedPool = new Vector<Connection>();
	
	/**
	 * Initial pool size
	 */
	protected final int minInit = 1;
	
	/**
	 * Maximum pool size
	 */
	protected final int MAX_POOL_SIZE = 2;
	
	
	/**
	 * Initializes connection pools
	 */
	protected void lazyInitializeConnectionPool() {
		// A failed creation adds nothing and ends the loop; the pool then grows when asked.
		while (connectionPool.size() < minInit) {
			Connection connection = createNewConnectionForPool();
			if (connection == null)
				break;
			connectionPool.addElement(connection);
		}
	}
	
	/**
	 * Checks if pool is full. The pool has no upper limit, so it never is.
	 * 
	 * @return always false
	 */
	private synchronized boolean checkIfConnectionPoolIsFull() {
		return false;
	}
	
	/**
	 * Creates a new pooled connection.
	 * 
	 * @return New Connection object, or null if it could not be created
	 */
	private Connection createNewConnectionForPool() {
		// Failures are printed and turned into a null return rather than thrown.
		Connection connection = null;
		
		try {
			Class.forName(driverClass);
			connection = DriverManager.getConnection(databaseUrl, userName, password);
		} catch (SQLException sqle) {
			System.err.println("SQLException, while creating New Connection: " + sqle);
			return null;
		} catch (ClassNotFoundException cnfe) {
			System.err.println("ClassNotFoundException, while creating New Connection: " + cnfe);
			return null;
		}
		
		return connection;
	}
	
	/**
	 * Gets connection from the pool, or creates a new one if none is free.
	 * 
	 * @return An instance of Connection, or null if none could be created
	 */
	public synchronized Connection getConnectionFromPool() {
		Connection connection = null;
		
		if (connectionPool.size() > 0) {
			// Free connections are handed out oldest first.
			connection = connectionPool.firstElement();
			connectionPool.removeElement(connection);
			leasedPool.addElement(connection);
		} else if (!checkIfConnectionPoolIsFull()) {
			// Creation may yield null, which is handed to the caller but not recorded as leased.
			connection = createNewConnectionForPool();
			if (connection != null)
				leasedPool.addElement(connection);
		} else {
			System.out.println(getClass() + "] No more space for connections. Sorry.");
		}
		
		try {
			if (connection != null)
			{
				// A closed connection is swapped for a fresh one before it reaches the caller.
				if(connection.isClosed())
				{
					leasedPool.removeElement(connection);
					connection = createNewConnectionForPool();
					if (connection != null)
						leasedPool.addElement(connection);
				}
			}
		} catch (SQLException sqle) {
			System.out.println("SQLException: " + sqle.getMessage());
		}
		
		return connection;
	}
	
	/**
	 * Returns a connection to the pool
	 * 
	 * @param connection
	 *            Connection to be returned to the pool.
	 */
	public synchronized void returnConnectionToPool(Connection connection) {
		// There is no check that the connection was leased here, so returning one twice lists it
		// twice as free. A null, handed out when creation failed, is not pooled.
		if (connection == null)
			return;
		leasedPool.removeElement(connection);
		connectionPool.addElement(connection);
	}
	
	/**
	 * Clean up function to close all DB connections. 1 - Closes & removes all
	 * Unleased connections. 2- Closes & removes all Leased connections
	 */
	public synchronized void killAll() {
		Connection conn = null;
		Iterator<Connection> iter = connectionPool.iterator();
		
		System.out.println(getClass() + ": " + "Closing and removing all connections in the Unleased pool");
		// A connection whose close fails is still removed, so both lists end empty.
		while (iter.hasNext()) {
			conn = iter.next();
			System.out.println("Killing " + conn);
			try {
				conn.close();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			iter.remove();
		}
		
		iter = leasedPool.iterator();
		System.out.println(getClass() + ": " + "Closing and removing all connections in the Leased pool");
		// Leased connections are closed too, even while callers still hold them.
		while (iter.hasNext()) {
			conn = iter.next();
			System.out.println("Killing " + conn);
			try {
				conn.close();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			iter.remove();
		}
	}
	
	/**
	 * Makes {class SelneraConnectionPoolManager} non {@link Cloneable}
	 * @return {class SelneraConnectionPoolManager}
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
