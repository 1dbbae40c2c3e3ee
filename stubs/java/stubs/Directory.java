package stubs;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;

import javax.net.ssl.SSLContext;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustStoreTrustManager;
import com.unboundid.util.ssl.cert.ManageCertificates;

/**
 * Stand-in for the company directory: UnboundID's in-memory LDAP server over TLS (LDAPS) on
 * 127.0.0.1 port 636, base DC=corp,DC=example, holding the admin entry that LDAPLogin binds as and
 * the user entry it reads. Its certificate, for directory-16.corp.example, is made once per run
 * in target/directory.p12 and made the Java process's trusted one, as the company's would be.
 * Stop it with shutDown(true).
 */
public class Directory {
	private static final File KEY_STORE = new File("target/directory.p12");
	private static final char[] PIN = "changeit".toCharArray();
	private static SSLUtil ssl;

	public static synchronized InMemoryDirectoryServer start() throws Exception {
		if (ssl == null) {
			KEY_STORE.delete();
			ManageCertificates.main((InputStream) null, null, null, "generate-self-signed-certificate",
					"--keystore", KEY_STORE.getPath(), "--keystore-password", new String(PIN),
					"--keystore-type", "PKCS12", "--alias", "directory",
					"--subject-dn", "CN=directory-16.corp.example",
					"--subject-alternative-name-dns", "directory-16.corp.example");
			ssl = new SSLUtil(new KeyStoreKeyManager(KEY_STORE, PIN, "PKCS12", "directory"),
					new TrustStoreTrustManager(KEY_STORE, PIN, "PKCS12", true));
			SSLContext.setDefault(ssl.createSSLContext());
		}
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("DC=corp,DC=example");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps",
				InetAddress.getByName("127.0.0.1"), 636, ssl.createSSLServerSocketFactory(), null));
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
