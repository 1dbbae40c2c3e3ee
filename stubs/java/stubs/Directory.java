package stubs;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Stand-in for the company directory: UnboundID's in-memory LDAP server on 127.0.0.1 port 389,
 * base DC=corp,DC=example, holding the admin entry that LDAPLogin binds as and the user entry it
 * reads. Stop it with shutDown(true).
 */
public class Directory {

	public static InMemoryDirectoryServer start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("DC=corp,DC=example");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getByName("127.0.0.1"), 389, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add("dn: DC=corp,DC=example", "objectClass: domain", "dc: corp");
		server.add("dn: uid=admin,DC=corp,DC=example", "objectClass: account",
				"objectClass: simpleSecurityObject", "uid: admin", "userPassword: <password>");
		server.add("dn: OU=Staff Users,DC=corp,DC=example", "objectClass: organizationalUnit", "ou: Staff Users");
		server.add("dn: uid=user0001,OU=Staff Users,DC=corp,DC=example", "objectClass: account", "uid: user0001");
		server.startListening();
		return server;
	}
}
