/*
 * Collects JDBC connection pool statistics from a WebLogic server through the MBeanHome API and
 * formats one comma-separated string per pool. getWLJDBCTest parses the port, passes the password
 * through decrypt (built on myTokenizer), opens a JNDI context with getInitialContext, looks up
 * the server's MBeanHome and reads its JDBCConnectionPoolRuntime MBeans. Results come back as a
 * two-element list, measures then debug messages, with an empty measures list after any failure.
 * Most debug output depends on the debug flag, but port and MBean-processing errors are always
 * recorded.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import weblogic.jndi.Environment;
import weblogic.management.MBeanHome;
import weblogic.management.runtime.JDBCConnectionPoolRuntimeMBean;

public class WLJDBCTestJSPHelper {
	
	/**
	 * Fully qualified class name, used as the prefix of debug and close-error messages.
	 */
	private String entity = getClass().getName();
	
	/**
	 * Connects with the URL, user and password as provider URL, principal and credentials;
	 * NamingException subtypes propagate for the caller to classify.
	 */
	protected Context getInitialContext(String url, String s_user, String s_pass)
	throws NamingException
	{
		Environment env = new Environment();
	
		env.setProviderUrl(url);
		env.setSecurityPrincipal(s_user);
		env.setSecurityCredentials(s_pass);
		return env.getInitialContext();
	}

	/* Method name: decrypt
	 * Input : String
	 * Output : String
	 * Description : This method modifies the arg string which is in encrypted 
	 *               form back to normal string i.e decrypts it
	 */
	protected String decrypt(String str)
	{
		// Short strings and strings without a colon are returned as given, so input not in the
		// numeric colon form passes through.
		if(str != null && str.length() < 2)
		{
			return str;
		}
		
		if(str != null)
		{
			if(str.indexOf(":")==-1)
			{
				return str;
			}
		}
		
		// Null str falls through to here, and myTokenizer returns null for it, giving a null
		// result.
		ArrayList a = myTokenizer(str, ":");
		if(a != null)
		{
			if(a.size() == 0)
			{
				return null;
			}
		
		    int count = a.size(),c=count;
		    byte[] b = new byte[count];
		    int k=0;
		    String s = null;
		    // i counts down from count-1 and adds i*3 to each byte; for "61:59" the bytes are
		    // (124-59)+0=65 then (124-61)+3=66.
		    int i = count - 1;
		    for(int rr = 0; rr < c; rr++) 
		    {
			    s = ( String)a.get(rr);
			    int x=0;
			    try
			    {
			    	x=Integer.parseInt(s);
			    }
			    catch(Exception e2)
			    {
		    		// A token that does not parse as an integer makes the original input come back
		    		// unchanged.
		    		return str;
			    }
		    	k = (KEY - x ) + (i * 3);
			    i--;
			    count--;
			    // Bytes fill from the end, reversing token order; the cast keeps the low eight
			    // bits.
			    b[count] = (byte)k;
		    }
		    String decStr = new String(b);
		    return decStr;

		}
		else
		{
			return null;
		}
	}

	/**
	 * Splits on each occurrence of c, keeping empty pieces and the trailing remainder; null or
	 * empty str gives null, and c is treated as one character long.
	 */
	protected ArrayList myTokenizer(String str, String c)
	{
		if(str != null &&  str.length()!=0)
		{
			ArrayList a = new ArrayList();
			int i = 0;
			String sub = null;
			int j = 0;
			j = str.indexOf(c);
			while(j >= 0) 
			{
				sub = str.substring(i, j);
				a.add(sub);
				i = j + 1;
				j = str.indexOf(c, i);
			}
			sub = str.substring(i);
			a.add(sub);
			return a;
		}
		else
		{
			return null;
		}
	}	
	
	/**
	 * Empty string means success or null ctx; otherwise an error message for the caller to log.
	 */
	protected String closeContext(Context ctx)
	{
		if(ctx!=null)
		{
			try
			{
				ctx.close();
		        ctx = null;
			}
			catch(Exception r)
			{
		        return entity+":closeContext: "+
                       "Error in Context close";				
			}
		}
	    
		return "";

	}
    
	/**
	 * Base value from which decrypt subtracts each numeric token.
	 */
	private static final int KEY = 124;
	
	public static void main(String args[])
	{
		WLJDBCTestJSPHelper obj = new WLJDBCTestJSPHelper();
		obj.getWLJDBCTest("192.168.11.212", "7008", "weblogic", "PASSWORD", "AdminServer", 
				                       "t3", true);
	}
		
	/**
	 * Each measure starts with "WLJDBCTest:" and the pool name.
	 */
	public ArrayList getWLJDBCTest(
				               String host,
				               String s_port,
                               String s_user,
                               String s_password,
                               String s_server,
                               String s_protocol,
                               boolean debug)
	{
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		
		int port = 0;
		MBeanHome home = null;
		Context ctx = null;
		if(s_server == null || s_server.equals(""))
	    {
			// An empty or null server name becomes "localhome" in the MBeanHome lookup name.
			s_server = "localhome";
	    }
		ArrayList al_measures = new ArrayList();

		try
		{
			port = Integer.parseInt( s_port );
		}
		catch(NumberFormatException nfe)
		{
			nfe.printStackTrace();
			// Recorded regardless of debug; no context is open yet, so none is closed.
			debugArrayList.add(""+nfe.toString());
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}

		String url = null;
		// Specific NamingException subtypes are caught before Exception, an order Java requires.
		try
		{
			s_password =decrypt(s_password);
			url = s_protocol + "://" + host + ":" + port;
			ctx = this.getInitialContext(url, s_user, s_password);
			home = (MBeanHome) ctx.lookup("weblogic.management.home." + s_server);
			if(debug)
			{
				debugArrayList.add(""+entity+":getWLJDBCTest: context lookup created");				
			}
		}
		catch(NameNotFoundException nnf)
		{
			if(debug)
			{
				debugArrayList.add(""+entity+":getWLJDBCTest: Please check the URL. Server name <b>" + s_server + "</b> is not found");
				nnf.printStackTrace();
			}
			// The close result is discarded in these handlers, so close errors here are not
			// logged.
			closeContext(ctx);			
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		catch(CommunicationException ce)
		{
			if(debug)
			{
				debugArrayList.add(""+entity+":getWLJDBCTest: There is no server running at :" + s_protocol + "//" + host + ":" + port);
				ce.printStackTrace();
			}
			closeContext(ctx);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		catch(Exception e)
		{
			if(debug)
			{
				debugArrayList.add(""+entity+":getWLJDBCTest: Exception thrown while creating the Weblogic Context");
				
				e.printStackTrace();
			}
			closeContext(ctx);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}

		try
		{
		    Set jdbcRuntimes = home.getMBeansByType ("JDBCConnectionPoolRuntime");
		    // An empty set only adds a debug note; the loop then adds nothing and the method still
		    // returns normally.
		    if(jdbcRuntimes.size()==0 || jdbcRuntimes==null)
		    {
		        if(debug)
		        {
					debugArrayList.add(""+entity+":getWLJDBCTest: There is  no JDBC pools ");
					       
		        }
		    }
			JDBCConnectionPoolRuntimeMBean jcp = null;
			Iterator i = jdbcRuntimes.iterator();
			while(i.hasNext())
			{
				jcp = (JDBCConnectionPoolRuntimeMBean)i.next();
				String output = "";
				output = "WLJDBCTest:"+jcp.getName();
					
				// Eleven values follow the name in fixed order, from waiting-current through
				// wait-seconds-high, so this field order defines the output format.
				output+= ","+jcp.getWaitingForConnectionCurrentCount()+","+
				jcp.getMaxCapacity()+","+
				jcp.getActiveConnectionsCurrentCount()+","+
				jcp.getPoolState()+","+
				jcp.getFailuresToReconnectCount()+","+
				jcp.getConnectionsTotalCount()+","+
			    jcp.getConnectionDelayTime()+","+
				jcp.getLeakedConnectionCount()+","+
				jcp.getActiveConnectionsHighCount()+","+
				jcp.getWaitingForConnectionHighCount()+","+
				jcp.getWaitSecondsHighCount();
								
				al_measures.add(output);
			 }
			home = null;
			if(closeContext(ctx).trim().length()>0)
			{
				debugArrayList.add(closeContext(ctx));			
			}
		}
		catch(Exception e)
		{
			// Added regardless of debug; only the stack trace depends on the flag.
			debugArrayList.add(""+entity+":getWLJDBCTest: Exception thrown while processing MBeans<br>"+e);				
			if(debug)
			{
			    e.printStackTrace();
			}
			if(closeContext(ctx).trim().length()>0)
			{
				debugArrayList.add(closeContext(ctx));
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		// Measures first, debug second, matching the layout of the early returns.
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;
	}
}   // end of WLJDBCTestJSPHelper class
