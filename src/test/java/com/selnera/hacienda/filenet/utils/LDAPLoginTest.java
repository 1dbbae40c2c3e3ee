package com.selnera.hacienda.filenet.utils;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.Directory;

public class LDAPLoginTest {
	private InMemoryDirectoryServer directory;

	@Before
	public void startDirectory() throws Exception {
		directory = Directory.start();
	}

	@After
	public void stopDirectory() {
		directory.shutDown(true);
	}

	private static String mainFOutput() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured in a buffer, and the finally block restores System.out even if mainF
		// throws.
		System.setOut(new PrintStream(printed, true));
		try {
			LDAPLogin.mainF(new String[0]);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void loginSucceeds() {
		String printed = mainFOutput();
		assertTrue(printed, printed.contains("Success" + System.lineSeparator()));
	}

	@Test
	public void missingUserFails() throws Exception {
		// Without the user entry, the login check must print Failure.
		directory.delete("uid=user0001,OU=Staff Users,DC=corp,DC=example");
		String printed = mainFOutput();
		assertTrue(printed, printed.contains("Failure" + System.lineSeparator()));
	}
}
