package com.selnera.hacienda.filenet.pools;

import com.selnera.hacienda.filenet.utils.SelneraConfigurationSettings;

/**
 * This class manages a connection pool for DB2/JDBC connections to PE tables.
 * Leased and Unleased clients pools are used, and they can grow as needed.
 * Callers borrow and return connections.
 *
 */
public class PEDBConnectionPoolManager extends SelneraConnectionPoolManager {
	
	/**
	 * An instance of the class
	 */
	private static PEDBConnectionPoolManager ref = null;
	
	/**
	 * The type of connection
	 */
	private static String type = null;
	
	/**
	 * Consutructor
	 * @param configtype String
	 */
	private PEDBConnectionPoolManager(String configtype) {
		super();
		
		SelneraConfigurationSettings cs = SelneraConfigurationSettings.getSingleton(configtype);
		// Uses pedb with schemaFn and the same username/password as the FileNet pool. These fields
		// are set before the pool is filled.
		this.databaseUrl = cs.getJdbcUrlByDbType(cs.getSchemaFn(), cs.getPedb());
		this.userName = cs.getUsername();
		this.password = cs.getPassword();
		this.driverClass = cs.getDriverClass();
		
		lazyInitializeConnectionPool();
	}

	/**
	 * Gets Singleton for {class PEDBConnectionPoolManager}
	 * @param configType String
	 * @return PEDBConnectionPoolManager
	 */
	public static synchronized PEDBConnectionPoolManager getSingleton(String configType) {
		// The pool is rebuilt only when configType differs, ignoring case, from the last one seen.
		// A null configType throws NullPointerException.
		if(!configType.equalsIgnoreCase(type))
		{
			System.out.println("PEDBConnectionPoolManager: CREATING Singleton for " + configType);
			type = configType;
			ref = new PEDBConnectionPoolManager(configType);
		}
		return(ref);
	}
}
