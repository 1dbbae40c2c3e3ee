/*
 * Runs the library once end to end with settings of type NPP. It reads the configuration and
 * prints its values. It borrows and returns one connection from each of the three pools, reads and
 * updates system parameters through both SelneraUtils and SystemParameters, and looks up choice
 * lists and security groups. Last, it checks a login against the in-memory directory. The pools
 * serve every step up to the login, so killConnections comes last.
 */
import java.sql.Connection;
import java.util.Arrays;

import com.selnera.hacienda.filenet.utils.LDAPLogin;
import com.selnera.hacienda.filenet.utils.SelneraConfigurationSettings;
import com.selnera.hacienda.filenet.utils.SelneraSecuritySettings;
import com.selnera.hacienda.filenet.utils.SelneraUtils;
import com.selnera.hacienda.filenet.utils.SystemParameters;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.Directory;

/**
 * Calls each job of the library once, with the shipped settings under config/ (type NPP) and the
 * stand-ins in stubs/, and prints what came back.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		SelneraConfigurationSettings cs = SelneraConfigurationSettings.getSingleton("NPP");
		System.out.println("== Settings: server " + cs.getCeserver() + ":" + cs.getCeport() + ", databases "
				+ cs.getCustomdb() + ", " + cs.getFilenetdb() + ", " + cs.getPedb() + ", object store "
				+ cs.getFilenetObjectStore());
		// The schema database is the first argument and the custom database the second. For DB2,
		// an empty schema leaves currentFunctionPath out of the URL, as
		// SelneraConfigurationSettingsTest shows.
		System.out.println("== JDBC URL: " + cs.getJdbcUrlByDbType(cs.getSchemaDb(), cs.getCustomdb()));
		System.out.println("== Error codes: " + cs.getErrorCodes());
		System.out.println("== Forms order: " + cs.getFormsOrder());
		// The property is read back right after the call, so the output shows the value that
		// setSystemProperties put in place.
		System.out.println("== System properties set: " + cs.setSystemProperties() + ", filenet.pe.bootstrap.ceuri = "
				+ System.getProperty("filenet.pe.bootstrap.ceuri"));

		SelneraUtils utils = SelneraUtils.getSingleton("NPP");
		Connection conn = utils.getCustomConnection();
		System.out.println("== Custom pool lent " + conn.getMetaData().getURL());
		// Each connection goes back through the return method of the pool that lent it, before the
		// next pool is asked.
		utils.returnCustomConnection(conn);
		conn = utils.getFileNetConnection();
		System.out.println("== FileNet CE pool lent " + conn.getMetaData().getURL());
		utils.returnFileNetConnection(conn);
		conn = utils.getPEDBConnection();
		System.out.println("== PE pool lent " + conn.getMetaData().getURL());
		utils.returnPEDBConnection(conn);

		System.out.println("== MaxResults: " + utils.getSystemParameter("MaxResults"));
		// The parameter is read again after the update to show whether the new value reaches the
		// rows that getSystemParameter reads.
		utils.updateSystemParameter("MaxResults", "200");
		System.out.println("== MaxResults after update: " + utils.getSystemParameter("MaxResults"));
		SystemParameters parameters = SystemParameters.getSingleton("NPP");
		System.out.println("== ObjectStore: " + parameters.getSystemParameter("ObjectStore"));
		parameters.updateSystemParameter("ObjectStore", "OS2");
		System.out.println("== ObjectStore after update: " + parameters.getSystemParameter("ObjectStore"));

		// The two-key and three-key lookups give values, and getChoiceListDisplay goes the other
		// way, from a value to its text, so "2024" is taken here as a value.
		System.out.println("== Planilla Pages 2024: " + utils.getChoiceListValue("Planilla Pages", "2024")
				+ ", Forma 482 of 2024: " + utils.getChoiceListValue("Planilla Pages", "2024", "Forma 482")
				+ ", display of 2024: " + utils.getChoiceListDisplay("Planilla Pages", "2024"));

		SelneraSecuritySettings security = SelneraSecuritySettings.getSingleton();
		System.out.println("== AC groups: " + Arrays.toString(security.getGroupsAC()) + ", first: "
				+ security.getTestAC() + ", Library-Planilla AC groups: "
				+ Arrays.toString(security.getGroupsLibPlanillaAC()));
		System.out.println("== AC queue orders: " + security.getQueueOrdersMap("AC"));

		// The directory must be listening before mainF connects to it, and shutDown(true) closes
		// it once the check is printed.
		InMemoryDirectoryServer directory = Directory.start();
		System.out.println("== LDAP check:");
		LDAPLogin.mainF(args);
		directory.shutDown(true);

		utils.killConnections();
	}
}
