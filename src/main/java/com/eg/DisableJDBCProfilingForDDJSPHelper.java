/*
 * Connects to a WebLogic server over JNDI with a user and a possibly encoded password, looks up
 * the management home for one named server, and calls resetStatementProfile on each JDBC
 * connection pool runtime whose name is in a comma-separated list. getDisableJDBCProfilingForDD
 * drives the work: it parses the port, passes the password through decrypt (which splits it with
 * myTokenizer), opens the context with getInitialContext, checks that JTARuntime MBeans exist,
 * then walks the JDBCConnectionPoolRuntime MBeans. Each exit returns a two-element list of a
 * result list and a debug list, and each exit after the port is parsed first closes the context
 * through closeContext.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;

import weblogic.jndi.Environment;
import weblogic.management.MBeanHome;
import weblogic.management.runtime.JDBCConnectionPoolRuntimeMBean;

public class DisableJDBCProfilingForDDJSPHelper {

		
	/**
	 * Base value in decrypt: each numeric token is subtracted from it before the positional shift
	 * is added.
	 */
	private static final int OFFSET = 124;
	/**
	 * Runtime class name, used as the prefix of debug and error messages.
	 */
	private String entity = this.getClass().getName() ;
	
	/**
	 * Builds a WebLogic JNDI context for the provider URL, authenticating with the user and
	 * password; naming failures propagate to the caller, which turns them into debug messages.
	 */
	protected Context getInitialContext(String url, String s_user, String s_pass) throws NamingException
	  {
	         Environment env = new Environment();
		 env.setProviderUrl(url);
	         env.setSecurityPrincipal(s_user);
	         env.setSecurityCredentials(s_pass);
	         return env.getInitialContext();
	  }
	
	/**
	 * Returns the input unchanged when it is shorter than two characters, has no colon, or has a
	 * token that is not an int; a null input yields null. Otherwise token t at index i of n
	 * becomes the byte (124 - t) + 3*(n-1-i), stored at position n-1-i, so token order is
	 * reversed. Example: "100:110" puts 124-100+3 = 27 at index 1 and 124-110 = 14 at index 0.
	 */
	protected String decrypt(String str) {
		if (str != null && str.length() < 2) {
			return (str);
		}
		
		if (str != null && (str.indexOf(":")) == -1) {
			return (str);
		}

		ArrayList _tokenList = myTokenizer(str, ":");
		// Only a null input reaches this return, since a string of two or more characters with a
		// colon always gives at least two tokens.
		if (_tokenList == null || _tokenList.size() == 0) {
			return (null);
		}

		int length = _tokenList.size();
		int tokenCount = length;
		byte[] decodedBytes = new byte[_tokenList.size()];
		String token = null;
		int currentChar = 0;
		int iValue = 0;
		// tokens are stored in reverse order, each shifted by its position
		for (int i = 0, j = length - 1; i < tokenCount; i++) {
			token = (String) _tokenList.get(i);
			try {
				iValue = Integer.parseInt(token);
			} catch (Exception e) {
				return (str);
			}
			currentChar = (OFFSET - iValue) + (3 * j);
			j--;
			// The cast keeps only the low 8 bits, so a result outside the byte range wraps.
			decodedBytes[--length] = (byte) currentChar;
		}

		// Bytes are turned into text with the platform default charset.
		String decString = new String(decodedBytes);
		return (decString);
	}
	/**
	 * Splits on each occurrence of delim and keeps empty tokens between adjacent delimiters and at
	 * either end, so "a::b" gives a, an empty token and b; null or empty input returns null. start
	 * skips one character past each match, so delim is expected to be one character long, as it is
	 * in decrypt.
	 */
	protected ArrayList myTokenizer(String str, String delim) {
		if ((str == null) || (str.length() == 0)) {
			return (null);
		}

		ArrayList tokenList = new ArrayList();
		String token = null;
		int start = 0;
		int end = str.indexOf(delim);
		while (end >= 0) {
			token = str.substring(start, end);
			tokenList.add(token);

			start = end + 1;
			end = str.indexOf(delim, start);
		}
		token = str.substring(start);
		tokenList.add(token);
		return (tokenList);
	}
	
	/**
	 * Returns an error text when close throws and an empty string otherwise, including for a null
	 * context; callers add it to the debug list only when it is not blank.
	 */
	protected String closeContext(Context ctx) {
		// close the context
		if (ctx != null) {
			try {
				ctx.close();
				ctx = null;

			} catch (Exception e) {
				return (entity + ":closeContext: Error in Context close");
			}
		}
		return ("");
	}
	/**
	 * Runs one reset against a fixed host and port over t3 with an empty pool list and discards
	 * the result.
	 */
	public static void main(String[] args) {
		DisableJDBCProfilingForDDJSPHelper obj = new DisableJDBCProfilingForDDJSPHelper();
		obj.getDisableJDBCProfilingForDD("203.0.113.10", "7008", "weblogic", "<password>", "AdminServer", "t3",
				true, "");
	}

	/**
	 * Returns a list of the results and the debug messages; the results list is empty on every
	 * path, since nothing is added to al_measures. Most debug text is added only when debug is
	 * true, but the port error and context-close errors are always recorded.
	 */
	public ArrayList getDisableJDBCProfilingForDD(String host,
			String s_port, String s_user, String s_password, String s_server,
			String s_protocol, boolean debug, String poolNames) {

		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();

		int port = 0;
		
		
		MBeanHome home = null;
		Context ctx = null;
		java.util.Set runtimes = null;
		
		int idx=0;
		// A null or empty server name falls back to this default, which becomes part of the JNDI
		// name looked up below.
		if (s_server == null || s_server.equals("")) {
			s_server = "localhome";
		}
		//getting port number from String to Int.
		
		ArrayList al_measures = new ArrayList();
		// A non-numeric port returns at once, before any context is opened, with the exception
		// text in the debug list.
		try {
					port = Integer.parseInt(s_port);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					debugArrayList.add("" + nfe.toString());
					outputArrayList.add(new ArrayList());
					outputArrayList.add(debugArrayList);
					return outputArrayList;
				}
		try
		{
			// A password with no colon passes through decrypt unchanged.
			s_password = decrypt(s_password);
			ctx = getInitialContext(s_protocol + "://" + host + ":" + port, s_user, s_password);
			if (debug)
				debugArrayList.add(entity + ":getDisableJDBCProfilingForDD: context lookup created");
			
			
			// A server name with no management home raises NameNotFoundException, handled below.
			home = (MBeanHome) ctx.lookup("weblogic.management.home." + s_server);
			// JTARuntime MBeans are only checked for presence; a null or empty set ends the call
			// with empty results.
			runtimes = home.getMBeansByType("JTARuntime");
			if (runtimes == null || runtimes.size() == 0) {
				if (debug)
					debugArrayList.add(entity + ":getDisableJDBCProfilingForDD: <BR>" + " no JTARuntime configured " + "<BR>");
				if (closeContext(ctx).trim().length() > 0) {
					debugArrayList.add(closeContext(ctx));
				}
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return outputArrayList;
			} else {
				if (debug)
					debugArrayList.add(entity + ":getDisableJDBCProfilingForDD: context lookup created");
			}
			//-- JTARuntime done 
		} catch (NoPermissionException npe) {
			if (debug) {
				debugArrayList.add(entity + ":getDisableJDBCProfilingForDD  Exception: User may not have sufficient permission " + npe.toString());
			}
			if (closeContext(ctx).trim().length() > 0) {
				debugArrayList.add(closeContext(ctx));
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (NameNotFoundException nnf) {
			if (debug) {
				debugArrayList.add(entity + ":getDisableJDBCProfilingForDD: Please check the URL. Server name <b>" + s_server + "</b> is not found :" + nnf.toString());
				nnf.printStackTrace();
			}
			if (closeContext(ctx).trim().length() > 0) {
				debugArrayList.add(closeContext(ctx));
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}

		catch (CommunicationException ce) {
			// Raised when nothing answers at the provider URL; the stack trace is printed here
			// whether or not debug is set.
			if (debug) {
				debugArrayList.add(entity + ":getDisableJDBCProfilingForDD: There is no server running at :" + s_protocol + "//" + host + ":" + port + " : " + ce.toString());
			}
			ce.printStackTrace();
			if (closeContext(ctx).trim().length() > 0) {
				debugArrayList.add(closeContext(ctx));
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (Exception e) {
			if (debug) {
				debugArrayList.add(entity + ":getDisableJDBCProfilingForDD: Exception thrown while creating the Weblogic Context " + e.toString());
			}
			e.printStackTrace();
			if (closeContext(ctx).trim().length() > 0) {
				debugArrayList.add(closeContext(ctx));
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		
		
		try 
		{
			// Pool runtimes come from the same home; with none, the call closes the context and
			// returns empty results.
			java.util.Set jdbcRuntimes = home.getMBeansByType("JDBCConnectionPoolRuntime");
			
			if( (jdbcRuntimes == null ) || (jdbcRuntimes.size() == 0 ) )
			{ 
				if( debug ) 
					debugArrayList.add( "<br>WLJDBCTest.jsp : " + s_server + " has no JDBC pools"); 
				if(closeContext(ctx).trim().length()>0)
				{
					debugArrayList.add(closeContext(ctx));
				}
			    
				outputArrayList.add( new ArrayList());
			    outputArrayList.add( debugArrayList);
			    return outputArrayList;
			}
		   	// Used as a set: only the keys are read, the values are placeholders.
		   	Hashtable connectionPoolsList = new Hashtable();
		   	// Each pass takes the text before the next comma as a name and drops it from
		   	// poolNames, and the remainder is the last name; names are not trimmed, so "A,,B" adds
		   	// A, an empty name and B, and " B" would not match a pool named B. A null poolNames
		   	// throws here and ends on the catch below.
		   	while( (idx = poolNames.indexOf(",")) > -1 )
		    {
		    	connectionPoolsList.put(poolNames.substring(0,idx), "dummy");
		    	poolNames = poolNames.substring(idx+1);
		    }
		    connectionPoolsList.put(poolNames, "dummy");
		    Iterator it = jdbcRuntimes.iterator();
		    JDBCConnectionPoolRuntimeMBean jcp;
		    while( it.hasNext() )
		    {
		    	jcp = (JDBCConnectionPoolRuntimeMBean)it.next();
		    	// Pools whose names are not in the list are left untouched.
		    	if( connectionPoolsList.containsKey(jcp.getName()) )
		    	{
		    		jcp.resetStatementProfile();
		    	}	
		    }
			home=null;
			if(closeContext(ctx).trim().length()>0)
			{
				debugArrayList.add(closeContext(ctx));
			}
		} catch(Exception e)
		{
			if (debug) {
				debugArrayList
						.add(entity
								+ ":getDisableJDBCProfilingForDD: Exception thrown while processing MBeans<br>"
								+ e.toString());
			}
			e.printStackTrace();
			if (closeContext(ctx).trim().length() > 0) {
				debugArrayList.add(closeContext(ctx));
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		// On success the result list is al_measures, still empty.
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;
	}
}
