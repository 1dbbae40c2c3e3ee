/*
 * Checks that a fixed administrator account can bind to an LDAP directory with simple
 * authentication and read one fixed entry, then prints Success or Failure. mainF builds the JNDI
 * environment and opens an InitialDirContext. It prints and clears the environment the context
 * reports, with the credential masked, then reads the entry's attributes and closes the context.
 * The result is SUCCESS only when both the bind and the read succeed.
 */
package com.selnera.hacienda.filenet.utils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LDAPLogin {
	
	  public static void mainF(String[] args) {
		  String SUCCESS = " SUCCESS ";
		  String FAILURE = " FAILURE ";
		  String result = "";
		    String username = "admin"; // Admin Username
		    String password = "<password>"; // Admin Password

		    // 11 is only the initial capacity; five entries are put.
		    Hashtable<String, String> env = new Hashtable<String, String>(11);

		 boolean connected = false;
		    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		    env.put(Context.PROVIDER_URL, "ldaps://"+"directory-16.corp.example:636");
		    env.put(Context.SECURITY_AUTHENTICATION, "simple");
		    env.put(Context.SECURITY_PRINCIPAL, "uid="+username+",DC=corp,DC=example");
		    env.put(Context.SECURITY_CREDENTIALS, password);

		    try {
		      // Create initial context
		      DirContext ctx = new InitialDirContext(env);
		      Hashtable environment = ctx.getEnvironment();
		      Iterator it = environment.entrySet().iterator();
		      while (it.hasNext()) {
		          Map.Entry entry = (Map.Entry)it.next();
		          System.out.println("Setting System Property: "+entry.getKey() + " = "
		                  + (Context.SECURITY_CREDENTIALS.equals(entry.getKey()) ? "****" : entry.getValue()));
		          it.remove(); // avoids a ConcurrentModificationException
		      }
		      try {
		        // A NamingException from this read skips connected = true and lands in the catch
		        // below, the same as one from the bind.
		        ctx.getAttributes("uid=user0001,OU=Staff Users,DC=corp,DC=example");
		        connected = true;
		      } finally {
		        // Close the context when we're done
		        ctx.close();
		      }
		    } catch (NamingException e) {
		      e.printStackTrace();
		      connected = false;
		    } finally {
		      // This finally also runs when an exception other than NamingException escapes the
		      // try: it prints Failure, that exception then propagates, and the result line below
		      // is not printed.
		      if (connected) {
		        System.out.println("Success");
		        result = SUCCESS;
		      } else {
		        System.out.println("Failure");
		        result = FAILURE;
		      }
		    }
		    System.out.println("result: "+result);
		  }
}
