/*
 * Gives callers one shared access point to three database connection pools and to a few stored
 * procedures that read system parameters and choice-list entries. The instance is rebuilt whenever
 * a different configuration type is requested, and each pool comes from its own manager's
 * getSingleton for that type. Each lookup method borrows a connection from FileNetPool, calls a
 * procedure, closes the result set and statement, and hands the connection back; errors are
 * printed and turned into an empty string or zero. A connection taken with a get method must be
 * given back to the matching pool with the return method.
 */
package com.selnera.hacienda.filenet.utils;

import com.selnera.hacienda.filenet.pools.CECustomConnectionPoolManager;
import com.selnera.hacienda.filenet.pools.FileNetCEConnectionPoolManager;
import com.selnera.hacienda.filenet.pools.PEDBConnectionPoolManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class SelneraUtils {
	
	/**
	 * Configuration type of the current instance; it is null until the first call, so that call
	 * always creates one.
	 */
	private static String type = null;	
	private static SelneraUtils ref=null;
	private CECustomConnectionPoolManager CustomPool;
	private FileNetCEConnectionPoolManager FileNetPool;
	private PEDBConnectionPoolManager PEDBPool;
	
	private SelneraUtils(String configType) {
		CustomPool = CECustomConnectionPoolManager.getSingleton(configType);
		FileNetPool = FileNetCEConnectionPoolManager.getSingleton(configType);
		PEDBPool = PEDBConnectionPoolManager.getSingleton(configType);
	}
	
	/**
	 * The comparison ignores case, so "prod" after "PROD" reuses the instance while "test"
	 * replaces it; callers still holding the older instance keep its pools. A null configType
	 * throws NullPointerException here.
	 */
	public static synchronized SelneraUtils getSingleton(String configType) {
		if(!configType.equalsIgnoreCase(type)) {
			System.out.println("SelneraUtils: CREATING Singleton for "+ configType);
			type = configType;
			ref = new SelneraUtils(configType);
		}
		return ref;
	}
	
	public Connection getPEDBConnection() {
		return PEDBPool.getConnectionFromPool();
	}
	
	public Connection getFileNetConnection() {
		return FileNetPool.getConnectionFromPool();
	}
	
	public Connection getCustomConnection() {
		return CustomPool.getConnectionFromPool();
	}
	
	public void returnPEDBConnection(Connection peconn) {
		PEDBPool.returnConnectionToPool(peconn);
	}
	
	public void returnFileNetConnection(Connection fnconn) {
		FileNetPool.returnConnectionToPool(fnconn);
	}
	
	public void returnCustomConnection(Connection dbconn) {
		CustomPool.returnConnectionToPool(dbconn);
	}
	
	/**
	 * Every row is read and the last val_string wins; an empty string comes back when there are no
	 * rows or the call fails.
	 */
	public String getSystemParameter(String paramName){
		String param = "";
		try {
			Connection conn1 = FileNetPool.getConnectionFromPool();
			ResultSet rs = null;
			CallableStatement cs1 = null;
			try {
				cs1 = conn1.prepareCall("{call GetParameterValue(?)}");
				cs1.setString(1, paramName);
				rs = cs1.executeQuery();	
				while (rs.next())
				{
					param = rs.getString("val_string");
				}
			
			} catch (Exception e) {
				System.err.println("Got an exception! ");
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
			finally{
				if (rs != null)
				{
					rs.close();
				}
				if (cs1 != null)
				{
					cs1.close();
				}
			}
			FileNetPool.returnConnectionToPool(conn1);
		} catch (Exception e) {
			System.err.println("Got an exception! ");
			System.err.println(e.getMessage());
			e.printStackTrace();
		}					
		return param;
	}
	
	/**
	 * Returns the update count reported by the driver, or 0 when the call fails.
	 */
	public int updateSystemParameter(String paramName, String value){
		Connection conn1 = null;
		CallableStatement cs1= null;
		int updated = 0;
		try {
			conn1 = FileNetPool.getConnectionFromPool();
			try{
				cs1 = conn1.prepareCall("{call UpdateParameterValue(?,?)}");
				cs1.setString(1, paramName);
				cs1.setString(2, value);
				updated = cs1.executeUpdate();
			}
			catch (Exception e){
				System.err.println("Got an exception!: "+ e.getMessage());
				e.printStackTrace();
			}
			finally{
				if (cs1 != null)
				{
					cs1.close();
				}
			}
			FileNetPool.returnConnectionToPool(conn1);
		} catch (Exception e) {
			System.err.println("Got an exception!: "+ e.getMessage());
			e.printStackTrace();
		}
		return updated;
	}
	
	/**
	 * Only the first row is read. With no rows, getString fails, the error is printed and an empty
	 * string is returned.
	 */
	public String getChoiceListValue (String choiceListName, String key1){
		String param = "";
		try {
			Connection conn1 = FileNetPool.getConnectionFromPool();
			ResultSet rs = null; //Despues hay que cerrarlo
			CallableStatement cs1 = null;
			try {
				cs1 = conn1.prepareCall("{call GetChoiceListValue(?,?)}");
				cs1.setString(1, choiceListName);
				cs1.setString(2, key1);
				rs = cs1.executeQuery();
				rs.next();
				param = rs.getString("val_string");
			} catch (Exception e) {
				System.err.println("Got an exception for: "+ choiceListName+ " "+ key1);
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
			finally{
				if (rs != null)
				{
					rs.close();
				}
				if (cs1 != null)
				{
					cs1.close();
				}
			}
			FileNetPool.returnConnectionToPool(conn1);
		} catch (Exception e) {
			System.err.println("Got an exception!: "+ e.getMessage());
			e.printStackTrace();
		}
		return param;
	}
	
	/**
	 * Works like the two-key form, but passes a parent key and a child key to the three-parameter
	 * procedure.
	 */
	public String getChoiceListValue (String choiceListName, String parentKey1, String key2){
		String param = "";
		try {
			Connection conn1 = FileNetPool.getConnectionFromPool();
			ResultSet rs = null;
			CallableStatement cs1 = null;
			try {
				cs1 = conn1.prepareCall("{call GetChoiceListValue(?,?,?)}");
				cs1.setString(1, choiceListName);
				cs1.setString(2, parentKey1);
				cs1.setString(3, key2);
				rs = cs1.executeQuery();
				rs.next();
				param = rs.getString("val_string");
			} catch (Exception e) {
				System.err.println("Got an exception for: "+ choiceListName+ " "+ parentKey1+ " "+ key2);
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
			finally{
				if (rs != null)
				{
					rs.close();
				}
				if (cs1 != null)
				{
					cs1.close();
				}
			}
			FileNetPool.returnConnectionToPool(conn1);
		} catch (Exception e) {
			System.err.println("Got an exception!: "+ e.getMessage());
			e.printStackTrace();
		}
		return param;
	}
	
	/**
	 * Reads the text column of the first row instead of val_string, and returns an empty string
	 * when there is no row or an error.
	 */
	public String getChoiceListDisplay (String choiceListName, String key1){
		String param = "";
		try {
			Connection conn1 = FileNetPool.getConnectionFromPool();
			ResultSet rs = null; //Despues hay que cerrarlo
			CallableStatement cs1 = null;
			try {
				cs1 = conn1.prepareCall("{call GetChoiceListDisplay(?,?)}");
				cs1.setString(1, choiceListName);
				cs1.setString(2, key1);
				rs = cs1.executeQuery();
				rs.next();
				param = rs.getString("text");
			} catch (Exception e) {
				System.err.println("Got an exception for: "+ choiceListName+ " "+ key1);
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
			finally{
				if (rs != null)
				{
					rs.close();
				}
				if (cs1 != null)
				{
					cs1.close();
				}
			}
			FileNetPool.returnConnectionToPool(conn1);
		} catch (Exception e) {
			System.err.println("Got an exception!: "+ e.getMessage());
			e.printStackTrace();
		}
		return param;
	}
	
	/**
	 * Calls killAll on the three pools in turn; the instance keeps its pool references afterwards.
	 */
	public void killConnections(){
		CustomPool.killAll();
		FileNetPool.killAll();
		PEDBPool.killAll();
	}
	
	/**
	 * Cloning always fails, so instances come only through getSingleton.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}
}
