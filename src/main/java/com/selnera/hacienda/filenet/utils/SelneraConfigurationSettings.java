/*
 * Reads the settings for one configuration name from two XML files in a per-name folder, then uses
 * those settings to call stored procedures that fill an error-code map and a per-year forms map.
 * The constructors must run the two XML loaders before the two database loaders, because the
 * database loaders read the driver class, database type, server, port and credentials that the XML
 * loaders set. getSingleton keeps one shared instance, which is rebuilt whenever a different name
 * is asked for. getJdbcUrlByDbType builds the JDBC URLs that the pool managers also use, and
 * setSystemProperties copies the collected JVM property values into the JVM once.
 */
package com.selnera.hacienda.filenet.utils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class is responsible to retrieve information requited for the system
 * from the configuration files
 */
public class SelneraConfigurationSettings {
	/**
	 * Shared instance returned by getSingleton, and the configuration name it was built for; type
	 * starts null, so the first getSingleton call always builds.
	 */
	private static SelneraConfigurationSettings ref = null;
	private static String type = null;
	
	private String configType;
	
	private String username;
	private String password;
	private String usernamedb;
	private String passworddb;
	private String ceserver;
	private String ceport;
	private String ceinstance;
	
	private String peserver;
	private String peport;
	private String peinstance;
	
	private String schemaFn;
	private String schemaDb;
	
	private String customdb;
	private String filenetdb;
	private String pedb;
	
	private String dbType;
	private String driver;
	private String driverClass;
	
	private String filenetURI;
	private String filenetUsername;
	private String filenetPassword;
	private String filenetObjectStore;
	private String filenetPEConnectionPoint;
	private String conductorQueueName;
	
	/**
	 * Filled by loadErrorCodes as ErrorCode to ErrorDescription; a later row with the same code
	 * replaces the earlier one, and the map stays empty if the load fails.
	 */
	private Map<String, String> errorCodes = new HashMap<String, String>();
	/**
	 * Filled by loadFormsOrder, keyed by the year text returned by the first stored-procedure
	 * call.
	 */
	private Map<String, List<String>> formsOrder = new HashMap<String, List<String>>();
	
	/**
	 * loadFilenetSettings puts two JVM property names here, and setSystemProperties empties it as
	 * it applies them.
	 */
	private Map<String, String> systemPropertiesList = new HashMap<String, String>();
	
	/**
	 * Set by setSystemProperties so the properties are applied at most once per instance.
	 */
	private boolean isSystemPropertiesOn = false;
	
	public SelneraConfigurationSettings() {
		// The no-argument constructor reads the NPP folder and otherwise loads in the same order
		// as the other constructor.
		this.configType = "NPP";
		
		loadCustomDBSettings();
		loadFilenetSettings();
		loadErrorCodes();
		loadFormsOrder();
	}
	
	public SelneraConfigurationSettings(String configType) {
		this.configType = configType;
		
		// The XML loaders go first; if a parse fails, the fields it sets stay null and the
		// database loaders below fail, log the error and leave their maps empty.
		loadCustomDBSettings();
		loadFilenetSettings();
		loadErrorCodes();
		loadFormsOrder();
	}
	
	/**
	 * The name is compared ignoring case, so "npp" after "NPP" reuses the instance, but any other
	 * name rereads both files and both procedures. Callers already holding the old instance keep
	 * its settings, and a null name throws NullPointerException.
	 */
	public static synchronized SelneraConfigurationSettings getSingleton(String configType) {
		if (!configType.equalsIgnoreCase(type)) {
			System.out.println("SelneraConfigurationSettings: CREATING Singleton for " + configType);
			type = configType;
			ref = new SelneraConfigurationSettings(configType);
		}
		return (ref);
	}
	
	/**
	 * Sets the list of pair of values that represents a System Property in jvm.
	 * @return true if they were set
	 */
	public boolean setSystemProperties() {
		if (!isSystemPropertiesOn) {
			// Each entry is removed once set, so after the first call the map is empty and the
			// printed size is 0.
			Iterator<Map.Entry<String, String>> it = this.systemPropertiesList.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				
				System.out.println("Setting System Property: " + entry.getKey() + " = " + entry.getValue());
				System.setProperty(entry.getKey(), entry.getValue());
				
				it.remove();
			}
			
			isSystemPropertiesOn = true;
			System.out.println("SystemPropertiesList: " + this.systemPropertiesList.size());
		} else {
			// A second call only warns, and still returns true.
			System.out.println("WARNING: Code is trying to set System Properties again");
		}
		
		return isSystemPropertiesOn;
	}
	
	private void loadErrorCodes() {
		try {
			// Loads the JDBC driver named in dbConfig.xml; a null name throws here and is caught
			// by the outer handler.
			Class.forName(this.driverClass);
			
			// Uses schemadb, customdb and the usernamedb/passworddb pair, the same values
			// CECustomConnectionPoolManager uses.
			String url = getJdbcUrlByDbType(getSchemaDb(), getCustomdb());
			
			Connection conn1 = DriverManager.getConnection(url, getUsernamedb(), getPassworddb());
			
			ResultSet rs1 = null;
			
			try {
				CallableStatement cs1 = conn1.prepareCall("{ call GetErrorCodes }");
				
				rs1 = cs1.executeQuery();
				
				while (rs1.next()) {
					getErrorCodes().put(rs1.getString("ErrorCode"), rs1.getString("ErrorDescription"));
				}
				cs1.close();
			} catch(Exception e) {
				System.out.println("Got an exception in loadErrorCodes()!: " + e.getMessage());
				e.printStackTrace();
			} finally {
				// The result set and connection are closed even when the call fails; an exception
				// while closing reaches the outer catch.
				if(rs1 != null)
					rs1.close();
				
				conn1.close();
			}
			
		} catch(Exception e) {
			System.out.println("Got an exception in loadErrorCodes()!: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void loadFormsOrder() {
		
		List<String> yearsList = new ArrayList<String>();
		
		try {
			Class.forName(this.driverClass);
			
			// Uses schemafn, filenetdb and the username/password pair, the same values
			// FileNetCEConnectionPoolManager uses.
			String url = getJdbcUrlByDbType(this.schemaFn, getFilenetdb());
			
			Connection conn1 = DriverManager.getConnection(url, getUsername(), getPassword());
			
			ResultSet rsYear = null;
			ResultSet rs1 = null;
			ResultSet rs2 = null;
			try {
				// With only the list name and three nulls, the procedure returns the top-level
				// entries, read from column "text" and used as the years.
				CallableStatement csYear = conn1.prepareCall(" { call GetChoiceListInOrder(?,?,?,?) } ");
				
				csYear.setString(1, "Planilla Pages");
				csYear.setString(2, null);
				csYear.setString(3, null);
				csYear.setString(4, null);
				
				rsYear = csYear.executeQuery();

				while(rsYear.next()) {
					yearsList.add(rsYear.getString("text"));
				}
				csYear.close();
				
				// For each year, a second call passing the year lists its entries; a third call
				// per entry, passing year and entry, gives the list stored under that year.
				for(int i = 0; i < yearsList.size(); i++) {
					List<String> formsByYearList = new ArrayList<String>();
					CallableStatement cs1  = conn1.prepareCall("{ call GetChoiceListInOrder(?,?,?,?) }");
					
					cs1.setString(1, "Planilla Pages");
					cs1.setString(2, yearsList.get(i));
					cs1.setString(3, null);
					cs1.setString(4, null);
					
					rs1 = cs1.executeQuery();

					while(rs1.next()) {
						formsByYearList.add(rs1.getString("text"));
					}
					cs1.close();
					
					for(int j = 0; j < formsByYearList.size(); j++) {
						List<String> formsList = new ArrayList<String>();
						CallableStatement cs2  = conn1.prepareCall("{ call GetChoiceListInOrder(?,?,?,?) }");
						
						cs2.setString(1, "Planilla Pages");
						cs2.setString(2, yearsList.get(i));
						cs2.setString(3, formsByYearList.get(j));
						cs2.setString(4, null);
						
						rs2 = cs2.executeQuery();

						while(rs2.next()) {
							
							formsList.add(rs2.getString("text"));
						}
						
						this.getFormsOrder().put(yearsList.get(i), formsList);
						cs2.close();
					}
				}
			} catch(Exception e) {
				System.out.println("Got an exception in loadFormsOrder()!: " + e.getMessage());
				e.printStackTrace();
			} finally {
				if(rs1 != null)
					rs1.close();
				if(rs2 != null)
					rs2.close();
				if(rsYear != null)
					rsYear.close();
				
				conn1.close();
			}
			
		} catch(Exception e) {
			System.out.println("Got an exception in loadFormsOrder()!: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void loadCustomDBSettings() {
		try {
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			domFactory.setNamespaceAware(true);
			// Do not resolve external entities in the configuration file
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			// The path comes from the configuration name, so "NPP" reads
			// C:\Insol\Config\NPP\dbConfig.xml; if the parse fails, every field set here stays
			// null.
			Document doc = builder.parse("C:\\Insol\\Config\\" + this.configType + "\\dbConfig.xml");
			
			// Each expression takes the first matching text node anywhere in the document, so
			// element names must be unique, and a missing or empty element gives "" rather than
			// null.
			this.username = extractNodeValue(doc, "//username/text()");
			this.password = extractNodeValue(doc, "//password/text()");
			this.usernamedb = extractNodeValue(doc, "//usernamedb/text()");
			this.passworddb = extractNodeValue(doc, "//passworddb/text()");
			this.ceserver = extractNodeValue(doc, "//ceserver/text()");
			this.ceport = extractNodeValue(doc, "//ceport/text()");
			this.ceinstance = extractNodeValue(doc, "//ceinstance/text()");
			
			this.peserver = extractNodeValue(doc, "//peserver/text()");
			this.peport = extractNodeValue(doc, "//peport/text()");
			this.peinstance = extractNodeValue(doc, "//peinstance/text()");
			
			this.filenetdb = extractNodeValue(doc, "//filenetdb/text()");
			this.customdb = extractNodeValue(doc, "//customdb/text()");
			this.pedb = extractNodeValue(doc, "//pedb/text()");
			
			this.conductorQueueName = extractNodeValue(doc, "//conductorqueuename/text()");
			
			this.driver = extractNodeValue(doc, "//driver/text()");
			this.driverClass = extractNodeValue(doc, "//driverclass/text()");
			
			this.dbType = extractNodeValue(doc, "//dbtype/text()");
			
			this.schemaFn = extractNodeValue(doc, "//schemafn/text()");
			this.schemaDb = extractNodeValue(doc, "//schemadb/text()");
		} catch(Exception e) {
			System.out.println("Got an exception in loadCustomDBSettings()!: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void loadFilenetSettings() {
		try {
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			domFactory.setNamespaceAware(true);
			// Do not resolve external entities in the configuration file
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			// filenetConfig.xml sits in the same folder; its username and password elements are
			// separate from those in dbConfig.xml because this is another document.
			Document doc = builder.parse("C:\\Insol\\Config\\" + this.configType + "\\filenetConfig.xml");
			
			this.filenetURI = extractNodeValue(doc, "//uri/text()");
			this.filenetUsername = extractNodeValue(doc, "//username/text()");
			this.filenetPassword = extractNodeValue(doc, "//password/text()");
			this.filenetObjectStore = extractNodeValue(doc, "//objectstore/text()");
			this.setFilenetPEConnectionPoint(extractNodeValue(doc, "//peconnectionpoint/text()"));
			
			// The element names match the JVM property names; nothing reaches the JVM until
			// setSystemProperties is called.
			this.systemPropertiesList.put("java.security.auth.login.config", extractNodeValue(doc, "//java.security.auth.login.config/text()"));
			
			this.systemPropertiesList.put("filenet.pe.bootstrap.ceuri", extractNodeValue(doc, "//filenet.pe.bootstrap.ceuri/text()"));
		} catch(Exception e) {
			System.out.println("Got an exception in loadFilenetSettings()!: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a new XPath for each lookup; an expression that fails to compile is logged and
	 * treated as a missing node.
	 */
	private String extractNodeValue(Document doc, String expression) {
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		XPathExpression xpex;
		Node theNode = null;
		
		try {
			xpex = xpath.compile(expression);
			theNode = (Node) xpex.evaluate(doc, XPathConstants.NODE);
		} catch(XPathExpressionException xpee) {
			System.out.println("Got an exception!: " + xpee.getMessage());
			xpee.printStackTrace();
		}
		
		if(theNode != null) {
			return theNode.getNodeValue();
		} else {
			return "";
		}
	}

	public String getJdbcUrlByDbType(String schema, String dataBaseName) {
		String url = "";
		if(this.getDbType().equals("DB2")) {
			// An empty schema, which is what a missing schema element yields, leaves out
			// currentFunctionPath.
			if("".equals(schema)) {
				url = this.driver + this.getCeserver() + ":" + this.getCeport() + "/" + dataBaseName + ":" + "retrieveMessagesFromServerOnGetMessage=true;";
			} else  {
				url = this.driver + this.getCeserver() +
					":" + this.getCeport() + "/" + dataBaseName +
					":" + "currentFunctionPath=" + schema +
					";retrieveMessagesFromServerOnGetMessage=true;";
			}

		} else if(this.getDbType().equals("MSSQL")) {
			// The MSSQL form ignores the schema argument, and both forms use the ceserver and
			// ceport values for every database name passed in.
			url = "jdbc:sqlserver://" + this.getCeserver() +
				":" + this.getCeport() + ";instanceName=" + this.getCeinstance() +
				";DatabaseName=" + dataBaseName;
		}

		return url;
	}

	public String getDriver()
	{
		return this.driver;
	}

	public void setDriver(String driver)
	{
		this.driver = driver;
	}

	public String getDriverClass()
	{
		return this.driverClass;
	}

	public void setDriverClass(String driverClass)
	{
		this.driverClass = driverClass;
	}

	public String getCeserver()
	{
		return this.ceserver;
	}

	public String getCeport()
	{
		return this.ceport;
	}

	public String getCeinstance()
	{
		return this.ceinstance;
	}

	public String getUsername()
	{
		return this.username;
	}

	public String getCustomdb()
	{
		return this.customdb;
	}

	public String getFilenetdb()
	{
		return this.filenetdb;
	}

	public String getPassword()
	{
		return this.password;
	}

	public String getFilenetURI()
	{
		return this.filenetURI;
	}

	public String getFilenetUsername()
	{
		return this.filenetUsername;
	}

	public String getFilenetPassword()
	{
		return this.filenetPassword;
	}

	public String getFilenetObjectStore()
	{
		return this.filenetObjectStore;
	}

	public void setErrorCodes(Map<String, String> errorCodes)
	{
		this.errorCodes = errorCodes;
	}

	/**
	 * Returns the live map, so a change made by a caller is seen by every user of the shared
	 * instance.
	 */
	public Map<String, String> getErrorCodes()
	{
		return this.errorCodes;
	}

	public void setFormsOrder(Map<String, List<String>> formsOrder)
	{
		this.formsOrder = formsOrder;
	}

	public Map<String, List<String>> getFormsOrder()
	{
		// Returns the live map held by this instance.
		return this.formsOrder;
	}
 
	public String getPeserver() {
		return peserver;
	}

	public String getPeport() {
		return peport;
	}

	public String getPeinstance() {
		return peinstance;
	}
	
	public String getPedb() {
		return pedb;
	}
	
	/**
	 * Copies are refused: clone always throws.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException(); 
    }


	public String getFilenetPEConnectionPoint() {
		return filenetPEConnectionPoint;
	}

	/**
	 * Also called by loadFilenetSettings with the peconnectionpoint value.
	 */
	public void setFilenetPEConnectionPoint(String filenetPEConnectionPoint) {
		this.filenetPEConnectionPoint = filenetPEConnectionPoint;
	}

	public Map<String, String> getSystemPropertiesList() {
		// Returns the live map, which is empty once setSystemProperties has run.
		return systemPropertiesList;
	}

	public void setSystemPropertiesList(Map<String, String> systemPropertiesList) {
		// A replacement set after setSystemProperties has run is never applied, because the flag
		// stays set.
		this.systemPropertiesList = systemPropertiesList;
	}
	
	public String getConductorQueueName() {
		return conductorQueueName;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getSchemaFn() {
		return schemaFn;
	}

	public void setSchemaFn(String schemaFn) {
		this.schemaFn = schemaFn;
	}

	public String getSchemaDb() {
		return schemaDb;
	}

	public void setSchemaDb(String schemaDb) {
		this.schemaDb = schemaDb;
	}

	public String getUsernamedb() {
		return usernamedb;
	}

	public void setUsernamedb(String usernamedb) {
		this.usernamedb = usernamedb;
	}

	public String getPassworddb() {
		return passworddb;
	}

	public void setPassworddb(String passworddb) {
		this.passworddb = passworddb;
	}

}
