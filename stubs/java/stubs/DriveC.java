package stubs;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

/**
 * Stand-in for Windows drive C: on machines that have none. Handles the URL protocol "c", so
 * that c:\A\B\f.xml opens the file A/B/f.xml under the folder named by the system property
 * drive.c (read at each open; default "config").
 */
public class DriveC extends URLStreamHandlerProvider {

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		if (!"c".equalsIgnoreCase(protocol)) {
			return null;
		}
		return new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				String path = url.toExternalForm().substring(2).replace('\\', '/');
				File file = new File(System.getProperty("drive.c", "config"), path);
				return file.toURI().toURL().openConnection();
			}
		};
	}
}
