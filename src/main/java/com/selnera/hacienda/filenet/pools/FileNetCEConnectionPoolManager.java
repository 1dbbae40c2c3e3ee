package com.selnera.hacienda.filenet.pools;

import com.selnera.hacienda.filenet.utils.SelneraConfigurationSettings;

/**
 * This class is a connection Pool Manager for FileNet Content Engine database.
 *
 */
public class FileNetCEConnectionPoolManager extends SelneraConnectionPoolManager 
{
	/**
	 * An instance of the class
	 */
	private static FileNetCEConnectionPoolManager ref = null;
	
	/**
	 * The type of connection
	 */
	private static String type = null;
	
	/**
	 * Consutructor
	 * @param configType String
	 */
	private FileNetCEConnectionPoolManager(String configType)
	{
		super();
		SelneraConfigurationSettings cs = SelneraConfigurationSettings.getSingleton(configType);
		// Uses filenetdb with schemaFn and the username/password pair. These are set before the
		// pool is filled.
		this.databaseUrl = cs.getJdbcUrlByDbType(cs.getSchemaFn(), cs.getFilenetdb());
		this.userName = cs.getUsername();
		this.password = cs.getPassword();
		this.driverClass = cs.getDriverClass();
		
		lazyInitializeConnectionPool();
	}
	
	/**
	 * Gets Singleton for {class FileNetCEConnectionPoolManager}
	 * @param configType String
	 * @return FileNetCEConnectionPoolManager
	 */
	public static synchronized FileNetCEConnectionPoolManager getSingleton(String configType)
	{
		// A new pool is built only when configType differs, ignoring case, from the last one. A
		// null configType throws NullPointerException.
		if(!configType.equalsIgnoreCase(type))
		{
			System.out.println("FileNetCEConnectionPoolManager: CREATING Singleton for " + configType);
			type = configType;
			ref = new FileNetCEConnectionPoolManager(configType);
		}
		return(ref);
	}
}
