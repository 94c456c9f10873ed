/*
 * Collects EJB pool counts from a WebLogic server through its JNDI-published MBeanHome and returns
 * them as comma-separated record strings. getWLEJBPoolsTest parses the port and passes the
 * password through decrypt, which uses myTokenizer. It then opens a naming context with
 * getInitialContext and looks up the server's MBeanHome. One record is built for each
 * EJBPoolRuntime MBean. closeContext is called on each exit path that follows the lookup. The
 * result is a two-element list: the records, then the debug messages.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;

import weblogic.jndi.Environment;
import weblogic.management.MBeanHome;
import weblogic.management.runtime.EJBPoolRuntimeMBean;

public class WLEJBPoolsTestJSPHelper {

	private String entity = this.getClass().getName();

	/**
	 * Base value of the decrypt arithmetic; each byte is OFFSET minus the stored number plus three
	 * times the byte's position.
	 */
	private static final int OFFSET = 124;


	
	/**
	 * Returns a Weblogic Initial Context.
	 *
	 */
	protected Context getInitialContext(String url, String s_user,
			String s_pass) throws NamingException {
		// Provider URL and credentials go into a WebLogic Environment, which creates the JNDI
		// context; naming failures propagate to the caller.
		Environment env = new Environment();
		env.setProviderUrl(url);
		env.setSecurityPrincipal(s_user);
		env.setSecurityCredentials(s_pass);
		return (env.getInitialContext());
	}

	/**
	 * Decrypts the password using the Offset technique and returns the decrypted string
	 *
	 */
	protected String decrypt(String input) {
		// Inputs shorter than two characters and inputs without a colon come back unchanged; null
		// falls through to myTokenizer, which returns null, so null yields null.
		if(input != null && input.length() < 2) {
			return input;
		}
		if(input != null && input.indexOf(":") == -1) {
			return input;
		}
		// Each colon-separated part must be a decimal integer that yields one output byte.
		ArrayList parts = myTokenizer(input, ":");
		if ( (parts == null) || (parts.size() == 0)) {
			return null;
		}
		int count = parts.size();
		int total = count;
		byte [] bytes = new byte[count];

		String s = null;
		// The first part fills the last byte and i tracks that byte's index, so part rr lands at
		// position count-1-rr with i equal to that position.
		int i = count - 1;
		for(int rr = 0; rr < total; rr++) {
			s = (String)parts.get(rr);
			int x = 0;
			try {
				x = Integer.parseInt(s);
			} catch(Exception e2) {
				// Any part that does not parse as an integer means the whole input is returned as
				// given.
				return input;	//password not encrypted. Return as it is
			}
			// Worked example: for input 1:2, the first part 1 goes to index 1, giving 124-1+3=126,
			// and the second part 2 goes to index 0, giving 124-2+0=122; the cast keeps only the
			// low eight bits.
			int k = OFFSET - x + i * 3;
			i--;
			bytes[--count] = (byte) k;
		}
		// The bytes are turned into text with the platform default charset.
		String decStr = new String(bytes);
		return decStr;
	}


	/**
	 * returns arraylist of delimited substrings
	 *
	 */
	protected ArrayList myTokenizer(String input, String delimiter) {
		// Splits on every occurrence of the delimiter, keeping empty pieces, so a:b: gives a, b
		// and an empty string. Null or empty input gives null. Advancing by one past the match
		// assumes a one-character delimiter.
		if ( (input == null) || (input.length() == 0)) {
			return null;
		}
		ArrayList parts = new ArrayList();

		String sub = null;
		int i = 0;
		int j = input.indexOf(delimiter);
		while (j >= 0) {
			sub = input.substring(i, j);
			parts.add(sub);
			i = j + 1;
			j = input.indexOf(delimiter, i);
		}
		sub = input.substring(i);
		parts.add(sub);
		return parts;
	}


	/**
	 * Closes a naming context
	 *
	 */
	protected String closeContext(Context ctx) {
		// Returns an empty string on success or when ctx is null, and an error message only when
		// close throws; callers add the message to the debug list only when it is non-blank.
		if (ctx != null) {
			try {
				ctx.close();
				ctx = null;
			} catch (Exception r) {
				return entity + ":closeContext: Error in Context close";
			}
		}
		return "";
	}


	public static void main(String[] args) {
		WLEJBPoolsTestJSPHelper obj = new WLEJBPoolsTestJSPHelper();
		// Runs one collection with the fixed arguments shown and ignores the returned lists.
		obj.getWLEJBPoolsTest("192.168.11.212", "7008", "weblogic", "<password>", "AdminServer", "t3", true);
	}

	/**
	 * Element 0 of the result holds the records and element 1 the debug messages; every failure
	 * path returns an empty list as element 0.
	 */
	public ArrayList getWLEJBPoolsTest(String host, String s_port, String s_user,
			String s_password, String s_server, String s_protocol, boolean debug) {
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		int port = 0;
		MBeanHome home = null;
		javax.naming.Context ctx = null;
		Set ejbPoolRuntimes = null;
		if ( (s_server == null) || (s_server.equals(""))) {
			// A missing server name falls back to localhome, so the lookup becomes
			// weblogic.management.home.localhome.
			s_server = "localhome";
		}
		
		ArrayList al_measures = new ArrayList();
		
		try {
			// A non-numeric port is reported in the debug list even when debug is off, and the
			// method returns before any connection is made.
			port = Integer.parseInt(s_port);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			debugArrayList.add(nfe.toString());
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}//catch

		/**
		 * STEP 1: Get root Naming context
		 *
		 */

		try {
			// The password is passed through decrypt first, so plain-text passwords without a
			// colon are used unchanged.
			s_password = this.decrypt(s_password);
			ctx = getInitialContext(s_protocol + "://" + host + ":" + port,
					s_user, s_password);
			home = (MBeanHome)
					ctx.lookup("weblogic.management.home." + s_server);
					// No pool runtimes means no EJBs are deployed, and the method returns an empty
					// record list rather than an error.
					ejbPoolRuntimes = home.getMBeansByType("EJBPoolRuntime");
					if( (ejbPoolRuntimes == null) || (ejbPoolRuntimes.size() == 0)) {
						if (debug) {
							debugArrayList.add(entity + ":getWLEJBPoolsTest: <BR>" +
	 					" no EJBs deployed " + "<BR>");
							}
							if (this.closeContext(ctx).trim().length() > 0) debugArrayList.add(this.closeContext(ctx));
							outputArrayList.add(new ArrayList());
							outputArrayList.add(debugArrayList);
							return outputArrayList;
							//	EJB may not be deployed
					}
					if (debug) {
						debugArrayList.add(entity + ":getWLEJBPoolsTest: context lookup created");
					}
		}
		catch (NoPermissionException npe) {
			if (debug) {
				debugArrayList.add(entity + ":getWLEJBPoolsTest Exception: User may not have sufficient permission " + npe.toString());
			}
			if (this.closeContext(ctx).trim().length() > 0) debugArrayList.add(this.closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (NameNotFoundException nnf) {
			if (debug) {
				debugArrayList.add(entity + ":getWLEJBPoolsTest: Please check the URL. Server name <b>" + s_server + "</b> is not found :" +
						nnf.toString());
				nnf.printStackTrace();
			}
			if (this.closeContext(ctx).trim().length() > 0) debugArrayList.add(this.closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (javax.naming.CommunicationException ce) {
			if (debug) {
				debugArrayList.add(entity + ":getWLEJBPoolsTest: There is no server running at :" + s_protocol +
						"//" + host + ":" + port + " : " +  ce.toString());
			}
			ce.printStackTrace();
			if (this.closeContext(ctx).trim().length() > 0) debugArrayList.add(this.closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		catch (Exception e) {
			if (debug) {
				debugArrayList.add(entity + ":getWLEJBPoolsTest: Exception thrown while creating the Weblogic Context " + e.toString());
			}
			e.printStackTrace();
			if (this.closeContext(ctx).trim().length() > 0) debugArrayList.add(this.closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		/**
		 * STEP 2: Process server runtime MBean
		 *
		 */
		try {
			// The ServerRuntime set is only checked for null; the records come from the pool
			// runtimes fetched in step 1.
			Set serverRuntimes = home.getMBeansByType("ServerRuntime");
			if (serverRuntimes == null) {
				if (this.closeContext(ctx).trim().length() > 0) debugArrayList.add(this.closeContext(ctx));
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return outputArrayList;
			}

		 	Iterator i = ejbPoolRuntimes.iterator();
				
				while (i.hasNext()) {
				    
					EJBPoolRuntimeMBean epr = (EJBPoolRuntimeMBean)i.next();
				
				    // Each record is the pool name followed by seven counts: in use, idle,
				    // timeouts, waiters, accesses, misses and destroyed, for example
				    // WLEJBPoolsTest:Pool,1,4,0,0,20,2,0.
				    al_measures.add("WLEJBPoolsTest:"+epr.getName()+","+epr.getBeansInUseCount()+","+epr.getIdleBeansCount()+","+
							epr.getTimeoutTotalCount()+","+epr.getWaiterTotalCount()+","+epr.getAccessTotalCount()+","+
							epr.getMissTotalCount()+","+epr.getDestroyedTotalCount());
				}
		
		home = null;
		if (this.closeContext(ctx).trim().length() > 0) debugArrayList.add(this.closeContext(ctx));
		}
		catch (Exception e) {
			if (debug) {
				debugArrayList.add(entity + ":getWLEJBPoolsTest Exception thrown while processing MBeans<br>"
						 + e.toString());
			}
			e.printStackTrace();
			if (this.closeContext(ctx).trim().length() > 0) debugArrayList.add(this.closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}

		/**
		 * Package up the output results and return them
		 *
		 */
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;

	}
}
