package com.selnera.hacienda.filenet.pools;

import com.selnera.hacienda.filenet.utils.SelneraConfigurationSettings;

/**
 * This class is a connection Pool Manager for custom database.
 *
 */
public class CECustomConnectionPoolManager extends SelneraConnectionPoolManager 
{
	/**
	 * An instance of the class
	 */
	private static CECustomConnectionPoolManager ref = null;
	
	/**
	 * The type of connection
	 */
	private static String type = null;
	
	/**
	 * Consutructor
	 * @param configType String
	 */
	private CECustomConnectionPoolManager(String configType)
	{
		super();
		// Uses the custom database with the usernamedb/passworddb pair. All fields must be set
		// before the pool is filled below.
		SelneraConfigurationSettings cs = SelneraConfigurationSettings.getSingleton(configType);
		this.databaseUrl = cs.getJdbcUrlByDbType(cs.getSchemaDb(), cs.getCustomdb());
		this.userName = cs.getUsernamedb();
		this.password = cs.getPassworddb();
		this.driverClass = cs.getDriverClass();
		
		lazyInitializeConnectionPool();
	}

	/**
	 * Gets Singleton for {class CECustomConnectionPoolManager}
	 * @param configType String
	 * @return CECustomConnectionPoolManager
	 */
	public static synchronized CECustomConnectionPoolManager getSingleton(String configType)
	{
		// The instance is rebuilt whenever configType differs, ignoring case, from the last one,
		// so alternating types opens a new pool each time. A null configType throws
		// NullPointerException.
		if(!configType.equalsIgnoreCase(type))
		{
			System.out.println("CECustomConnectionPoolManager: CREATING Singleton for " + configType);
			type = configType;
			ref = new CECustomConnectionPoolManager(configType);
		}
		return(ref);
	}

	/**
	 * Instantiates (by creating) and returns an instance of CECustomConnectionPoolManager
	 * @param configType String
	 * @return CECustomConnectionPoolManager
	 */
	public static CECustomConnectionPoolManager getNewInstance(String configType)
	{
		return new CECustomConnectionPoolManager(configType);
	}
}
