/*
 * Connects to a WebLogic server over JNDI with the given credentials, looks up that server's
 * MBeanHome and turns each EJBPoolRuntime MBean into one comma-separated measure line. The
 * password first goes through decrypt, which splits it with myTokenizer, and getInitialContext
 * then builds the Context that closeContext closes on every exit path. The result is always a
 * two-element list: the measures, which are empty on any failure, followed by the debug messages.
 * Most failure descriptions are added only when debug is true.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;

import weblogic.jndi.Environment;
import weblogic.management.MBeanHome;
import weblogic.management.runtime.EJBPoolRuntimeMBean;

public class WLEJBPoolTestJSPHelper{
/**
 * Runtime class name, prefixed to debug messages so each line can be traced to this helper.
 */
private String entity = this.getClass().getName();
/**
 * Constant used in decrypt's per-token arithmetic.
 */
private static final int BASE_KEY = 124;
/**
   * get the initial context. It is used to create the context
   */
protected Context getInitialContext(String url, String s_user, String s_pass)
	throws NamingException
	{
	// The provider URL and credentials go into a WebLogic Environment, which builds the JNDI
	// context; a NamingException from a bad URL, a failed login or an unreachable server
	// propagates to the caller.
	Environment env = new Environment();
	env.setProviderUrl(url);
	env.setSecurityPrincipal(s_user);
	env.setSecurityCredentials(s_pass);
	return env.getInitialContext();
	}

/**
 * Returns the input unchanged when it is shorter than two characters, has no colon, or has a
 * non-integer token. Null input reaches myTokenizer, which returns null, so the result is null.
 * Otherwise each colon-separated integer becomes one byte, stored in reverse order.
 */
protected  String decrypt(String input) {
		if (input != null && input.length() < 2)
			return input;
		if (input != null && input.indexOf(":") == -1)
			return input;
		ArrayList tokens = myTokenizer(input, ":");
		if (tokens == null || tokens.size() == 0) {
			return null;
		} else {
			int count = tokens.size();
			int total = count;

			int ch = 0;
			byte bt[] = new byte[count];
			String token = null;
			// Token n uses multiplier count-1-n, because the multiplier starts at count-1 and
			// drops by one per token.
			int multiplier = count - 1;

			for (int n = 0; n < total; n++) {
				token = (String) tokens.get(n);
				int value = 0;
				try {
					value = (Integer.parseInt(token));
				} catch (Exception e) {
					return input;
				}

				// Example for "10:20": token 10 with multiplier 1 gives 124-10+3=117, and token 20
				// with multiplier 0 gives 104.
				ch = BASE_KEY - value + (multiplier * 3);

				multiplier--;

				// The array fills from the end, so in the example bt becomes [104,117]. The cast
				// keeps only the low 8 bits of ch.
				bt[--count] = (byte) ch;
			}
			// The bytes are decoded with the platform default charset.
			String decStr = new String(bt);
			return decStr;
		}
	}
/**
 * Splits input at each occurrence of delimiter and keeps empty pieces, so "a::b" gives [a, "", b]
 * and a trailing delimiter adds a final empty string. Null or empty input returns null.
 */
protected  ArrayList myTokenizer(String input, String delimiter) {

		if (input == null || input.length() == 0)
			return null;

		ArrayList parts = new ArrayList();
		String sub = null;
		int start = 0;
		int pos = input.indexOf(delimiter);
		while (pos >= 0) {
			sub = input.substring(start, pos);
			parts.add(sub);
			// Moves one character past the match, which fits the one-character ":" that decrypt
			// passes.
			start = pos + 1;
			pos = input.indexOf(delimiter, start);
		}
		sub = input.substring(start);
		parts.add(sub);
		return parts;
	}
	/**
	 * Close errors come back as text instead of exceptions. An empty string means the context was
	 * null or closed cleanly.
	 */
	protected String closeContext(Context ctx) {
		if (ctx != null) {
			try {
				ctx.close();
				// Clears only the local parameter, not the caller's reference.
				ctx = null;
			} catch (Exception e) {
				return entity + ":closeContext: Error in Context close";
			}
		}
		return "";
	}

public static void main(String args[])
{
// Runs one collection with debug enabled and discards the returned lists.
WLEJBPoolTestJSPHelper obj = new WLEJBPoolTestJSPHelper();
obj.getWLEJBPoolTest("203.0.113.10", "7008", "weblogic","<password>", "AdminServer", "t3", true);

}
	
public ArrayList getWLEJBPoolTest(String host, String s_port, String s_user, String s_password, String s_server, String s_protocol, boolean debug)
		{
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		int port = 0;
		MBeanHome home = null;
		Context ctx = null;
		Set ejbPoolRuntimes = null;
		// A null or empty server name falls back to "localhome" for the MBeanHome JNDI name.
		if (s_server == null || s_server.equals("")) 
			{
			s_server = "localhome";
			}
		
		ArrayList al_measures = new ArrayList();
		try
			{
			port = Integer.parseInt(s_port);
			}
		catch (NumberFormatException nfe)
			{
			// A non-numeric port ends the run before any context exists, and its text is added to
			// the debug list even when debug is false.
			nfe.printStackTrace();
			// Report the invalid port
			debugArrayList.add(nfe.toString() + (""));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
			}

		//get the InitialContext and the mbean home of s_server
		try
			{
				s_password = decrypt(s_password); //decrypt the string
				ctx = getInitialContext(s_protocol + "://" + host + ":" + port, s_user, s_password);
				// With s_server "AdminServer" the JNDI name is
				// "weblogic.management.home.AdminServer".
				home = (MBeanHome) ctx.lookup("weblogic.management.home." + s_server);
				ejbPoolRuntimes = home.getMBeansByType("EJBPoolRuntime");
				// With no pool MBeans there is nothing to report, so the context is closed and the
				// measures list stays empty.
				if (ejbPoolRuntimes == null || ejbPoolRuntimes.size() == 0)
					{
					if (debug)
					   {
					   	debugArrayList.add (entity+":getWLEJBPoolTest: " +  "<BR>" +  " no EJBs deployed "+"<BR>");
					   } 
					// closeContext is called once to test for an error text and, only if one came
					// back, again; the text from that second call is recorded.
					if((closeContext(ctx)).trim().length() > 0)  // Closing context
						debugArrayList.add(closeContext(ctx));
  		       		outputArrayList.add(new ArrayList());
  		       		outputArrayList.add(debugArrayList);
   					return outputArrayList;
    				}
    			if (debug)
    			   {
    			   	 debugArrayList.add (entity + ":getWLEJBPoolTest: context lookup created"); //connection created to the INSTANCE
    			   }
			} //end of try
		catch (NoPermissionException npe)
			{
			// Handlers run from most to least specific. Each closes the context, which may still
			// be null, and returns empty measures.
			if (debug)
			   {
			   	debugArrayList.add (entity + ":getWLEJBPoolTest Exception: User may not have sufficient permission " + npe.toString()); 
			   }
			if((closeContext(ctx)).trim().length() > 0)  // Closing context
				debugArrayList.add(closeContext(ctx));
  		    outputArrayList.add(new ArrayList());
  		    outputArrayList.add(debugArrayList);
   			return outputArrayList;
			}
		catch (NameNotFoundException nnf)
			{
			if (debug)
			   {
			   	debugArrayList.add (entity + ":getWLEJBPoolTest: Please check the URL. Server name <b>" + s_server + "</b> is not found :" + nnf.toString()); 
				nnf.printStackTrace();
			   }
			if((closeContext(ctx)).trim().length() > 0) 
				debugArrayList.add(closeContext(ctx));
   		    outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
   			return outputArrayList;
			}
		catch (CommunicationException ce)
			{
			if (debug)
				{
				debugArrayList.add (entity + ":getWLEJBPoolTest: There is no server running at :" + s_protocol + "://" + host + ":" + port + " : "+ ce.toString());
				}
			 // The stack trace is printed whether or not debug is set.
			 ce.printStackTrace();
			if((closeContext(ctx)).trim().length() > 0) 
				debugArrayList.add(closeContext(ctx));
   		    outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
   			return outputArrayList;
			}
		catch (Exception e)
			{
			if (debug)
			   {
			   	debugArrayList.add (entity + ":getWLEJBPoolTest: Exception thrown while creating the Weblogic Context "+ e.toString());
			   }
			e.printStackTrace();
			if((closeContext(ctx)).trim().length() > 0) 
				debugArrayList.add(closeContext(ctx));
  		    outputArrayList.add(new ArrayList());
   			outputArrayList.add(debugArrayList);
			return outputArrayList;
			}

		try
			{
				//get the MBeans
				
				Set serverRuntimes = home.getMBeansByType("ServerRuntime");
				// Only a null ServerRuntime set stops the run; an empty set continues.
				if (serverRuntimes == null) 
					{
					// Handle error.
					if((closeContext(ctx)).trim().length() > 0)  // Closing context
						debugArrayList.add(closeContext(ctx));
					outputArrayList.add(new ArrayList());
					outputArrayList.add(debugArrayList);
					return outputArrayList;
					}
				Iterator i = ejbPoolRuntimes.iterator();
				while(i.hasNext())
					{
					EJBPoolRuntimeMBean epr = (EJBPoolRuntimeMBean)i.next();
					// Each line reads "WLEJBPoolTest:<name>,<beans in use>,<idle beans>,<timeouts
					// total>,<waiters total>".
					al_measures.add("WLEJBPoolTest:" + epr.getName() + "," + epr.getBeansInUseCount() + "," + epr.getIdleBeansCount() + "," + epr.getTimeoutTotalCount() + "," + epr.getWaiterTotalCount()); 
					}
				
				
 				home = null;
				if((closeContext(ctx)).trim().length() > 0)  // Closing context   
				debugArrayList.add(closeContext(ctx));
			}
		catch (Exception e)
			{
			if (debug)
			   {
			   	debugArrayList.add (entity + ": getWLEJBPoolTest Exception thrown while processing MBeans<br>"+ e.toString()); //Error while retreiving the attributes
			   }
			e.printStackTrace();
			if((closeContext(ctx)).trim().length() > 0)  // Closing context
				debugArrayList.add(closeContext(ctx));
   		    outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
			}
		// On success the measures come first and the debug list second, matching every failure
		// path.
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);	
		return outputArrayList;
		}
	}
