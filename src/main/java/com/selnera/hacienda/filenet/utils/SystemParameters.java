/*
 * Holds a map of system parameter names to values, loaded once from the database when the shared
 * instance is first built. It also offers direct database reads and updates of single parameters.
 * The first getSingleton call fixes the configuration type; later calls return the same instance
 * whatever type they pass. getSystemParameter and updateSystemParameter go to the database each
 * time and neither reads nor changes the loaded map.
 */
package com.selnera.hacienda.filenet.utils;

import com.selnera.hacienda.filenet.pools.FileNetCEConnectionPoolManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class SystemParameters {
	
	/**
	 * Filled only by loadParameters at construction, or replaced wholesale by setParameters.
	 */
	private Map<String, String> parameters = new HashMap<String, String>();
	private FileNetCEConnectionPoolManager FileNetPool;

	private static SystemParameters ref=null;
	private SystemParameters(String configtype) {
		FileNetPool = FileNetCEConnectionPoolManager.getSingleton(configtype);
		loadParameters();
	}
	
	public static synchronized SystemParameters getSingleton(String configtype) {
		if(ref == null) {
			System.out.println("SystemParameters: CREATING Singleton");
			ref = new SystemParameters(configtype);
		}
		return ref;
	}
	
	/**
	 * Asks the choice-list procedure for the list named SystemParameters, with the other three
	 * arguments null, and keys each row's text to its val_string. Rows with either column null are
	 * skipped, and a repeated text keeps the value read last. After an error the map keeps
	 * whatever was read before it.
	 */
	private void loadParameters(){
		String key = null;
		String value = null;
		try {
			Connection conn1 = FileNetPool.getConnectionFromPool();
			ResultSet rs = null;
			CallableStatement cs1 = null;
			try {
				cs1 = conn1.prepareCall("{ call GetChoiceListInOrder(?,?,?,?)}");
				cs1.setString(1, "SystemParameters");
				cs1.setString(2, null);
				cs1.setString(3, null);
				cs1.setString(4, null);
				rs = cs1.executeQuery();
				while (rs.next()) {
					key = rs.getString("text");
					value = rs.getString("val_string");
					if (key != null && value != null)
					{
						parameters.put(key, value);
					}
				}
			} catch (Exception e) {
				System.out.println("Got an exception! " );
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
			finally {
				if (rs != null) {
					rs.close();
				}
				if (cs1 != null) {
					cs1.close();
				}
			}
			FileNetPool.returnConnectionToPool(conn1);
		} catch (Exception e) {
			System.out.println("Got an exception! " );
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the update count from the procedure, or 0 on failure.
	 */
	public int updateSystemParameter(String paramName, String value){
		Connection conn1 = null;
		CallableStatement cs1 = null;
		int updated = 0;
		try {
			conn1 = FileNetPool.getConnectionFromPool();
			try {
				cs1 = conn1.prepareCall("{call UpdateParameterValue(?,?)}");
				cs1.setString(1, paramName);
				cs1.setString(2, value);
				updated = cs1.executeUpdate();
			} catch (Exception e) {
				System.err.println("Got an exception!: "+ e.getMessage());
				e.printStackTrace();
			} finally {
				if (cs1 != null) {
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
	 * Stores the caller's map itself, so later changes the caller makes to it show through here.
	 */
	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Cloning always fails, so no second instance comes from clone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}
	
	/**
	 * Keeps the val_string of the last row returned, or an empty string when there are no rows or
	 * the call fails.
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
				while (rs.next()) {
					param = rs.getString("val_string");
				}			
			} catch (Exception e) {
				System.err.println("Got an exception! ");
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
			finally{
				if (rs != null) {
					rs.close();
				}
				if (cs1 != null) {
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
}
