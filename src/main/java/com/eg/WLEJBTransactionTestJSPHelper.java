/*
 * Collects per-EJB transaction counters from a WebLogic server through the MBeanHome API and
 * formats one string per EJB. getWLEJBTransTest parses the port, passes the password through
 * decrypt (which relies on myTokenizer), opens a JNDI context with getInitialContext, looks up the
 * server's MBeanHome and reads its EJBTransactionRuntime MBeans. Every return is a two-element
 * list: measure strings first, debug messages second, with an empty measures list after any
 * failure. Once a context may exist, each exit path calls closeContext and appends any close error
 * text to the debug list.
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
import weblogic.management.runtime.EJBTransactionRuntimeMBean;

public class WLEJBTransactionTestJSPHelper {

	/**
	 * Fully qualified class name, used as the prefix of debug and close-error messages.
	 */
	private String entity = getClass().getName();
	
	/**
	 * Builds a WebLogic JNDI context for the provider URL, using the user and password as security
	 * principal and credentials; a NamingException from connecting propagates to the caller, which
	 * sorts it by subtype.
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
		// Strings shorter than two characters and strings without a colon come back unchanged, so
		// input not in the colon-separated numeric form passes through.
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
		
		// A null str reaches this point, and myTokenizer returns null for it, so the result is
		// null.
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
		    // Worked example: "61:59" gives tokens 61 and 59 with i starting at 1; the first
		    // yields (124-61)+1*3=66 stored in b[1], the second yields (124-59)+0*3=65 stored in
		    // b[0], so the bytes are {65,66}.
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
		    		// Any token that is not an integer, including an empty one from adjacent
		    		// colons, makes the whole input come back unchanged.
		    		return str;
			    }
		    	k = (KEY - x ) + (i * 3);
			    i--;
			    count--;
			    // Filling from the end reverses token order, so the first token becomes the last
			    // byte; the cast keeps only the low eight bits of k.
			    b[count] = (byte)k;
		    }
		    // The bytes are decoded with the platform default charset.
		    String decStr = new String(b);
		    return decStr;

		}
		else
		{
			return null;
		}
	}

	/**
	 * Splits str on each occurrence of c, keeping empty pieces between adjacent separators and the
	 * remainder after the last one, so "1::2" gives three pieces; null or empty str gives null.
	 * The scan resumes one character past each match, so c is treated as a single character.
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
	 * Returns an empty string when ctx is null or closes normally, and an error message when close
	 * throws; callers test the trimmed length to decide whether to log it.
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
	
	/**
	 * Runs one collection with debug on and discards the returned list.
	 */
	public static void main(String args[])
	{
		WLEJBTransactionTestJSPHelper obj = new WLEJBTransactionTestJSPHelper();
		obj.getWLEJBTransTest("192.168.11.212", "7008", "weblogic", "PASSWORD", "AdminServer", 
				                       "t3", true);
	}
		
	/**
	 * Each measure reads "WLEJBTransactionTest:<name>,<committed>,<rolledBack>,<timedOut>".
	 */
	public ArrayList getWLEJBTransTest(String host,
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
		Set ejbTransactionRuntimes = null;		
		//connection error handling
		if(s_server == null || s_server.equals(""))
	    {
			// A missing server name falls back to "localhome", giving the lookup name
			// weblogic.management.home.localhome.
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
			// The port error is recorded even when debug is false; no context exists yet, so
			// nothing is closed.
			debugArrayList.add(""+nfe.toString());
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}

		String url = null;
		// Handlers run from NamingException subtypes to Exception; Java rejects a subclass handler
		// placed after its superclass's, so this order must stay.
		try
		{
			s_password = decrypt(s_password);
			url = s_protocol + "://" + host + ":" + port;
			ctx = this.getInitialContext(url, s_user, s_password);
			home = (MBeanHome) ctx.lookup("weblogic.management.home." + s_server);
			ejbTransactionRuntimes = home.getMBeansByType ("EJBTransactionRuntime");

			// No EJB transaction runtimes means nothing to report, so this returns early with an
			// empty measures list rather than treating it as an error.
			if(ejbTransactionRuntimes == null || ejbTransactionRuntimes.size() == 0)
			{				
				if(debug)
				{
					debugArrayList.add(""+entity+":getWLEJBTransTest: <BR> no EJBs deployed <BR>");					
				}
				
				if(closeContext(ctx).trim().length()>0)
				{
					debugArrayList.add(closeContext(ctx));					
				}
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return outputArrayList;
			}	
			if(debug)
			{
				debugArrayList.add(""+entity+":getWLEJBTransTest: context lookup created");				
			}
		}
		catch(NoPermissionException npe)
		{
			if(debug)
			{
				debugArrayList.add(""+entity+":getWLEJBTransTest Exception: User may not have sufficient permission "+
						                  npe.toString());				
			}
			if(closeContext(ctx).trim().length()>0)
			{
				debugArrayList.add(closeContext(ctx));				
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		catch(NameNotFoundException nnf)
		{
			if(debug)
			{
				debugArrayList.add(""+entity+":getWLEJBTransTest: Please check the URL. Server name <b>" + s_server + "</b> is not found :"+nnf.toString());
				
				nnf.printStackTrace();
			}
			if(closeContext(ctx).trim().length()>0)
			{
				debugArrayList.add(closeContext(ctx));				
            }
			
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		catch(CommunicationException ce)
		{
			if(debug)
			{
				debugArrayList.add(""+entity+":getWLEJBTransTest: There is no server running at :" + s_protocol + "//" + host + ":" + port+" : "+ce.toString());
			}
			ce.printStackTrace();
			if(closeContext(ctx).trim().length()>0)
			{
				debugArrayList.add(closeContext(ctx));
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		catch(Exception e)
		{
			if(debug)
			{
				debugArrayList.add(""+entity+":getWLEJBTransTest: Exception thrown while creating the Weblogic Context "+e.toString());				
			}
			e.printStackTrace();
			if(closeContext(ctx).trim().length()>0)
			{
				debugArrayList.add(closeContext(ctx));				
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}

		try
		{
			// Only the null check uses serverRuntimes; its contents are never read.
			Set serverRuntimes = home.getMBeansByType ("ServerRuntime");
			if(serverRuntimes == null)
			{
				if(closeContext(ctx).trim().length()>0)
				{
					debugArrayList.add(closeContext(ctx));					
				}
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return outputArrayList;
			}
			EJBTransactionRuntimeMBean etr = null;
			// ejbTransactionRuntimes is non-empty here because the empty case returned earlier.
			Iterator i = ejbTransactionRuntimes.iterator();
			while(i.hasNext())
			{
				etr = (EJBTransactionRuntimeMBean)i.next();
				String output = "";
				output = "WLEJBTransactionTest:"+etr.getName()+","+
				etr.getTransactionsCommittedTotalCount()+","+
				etr.getTransactionsRolledBackTotalCount()+","+
				etr.getTransactionsTimedOutTotalCount();
				
				al_measures.add(output);
			 }

			 home = null;
			 // Closing inside the try means a failure while reading counters still reaches the
			 // handler below that closes the context.
			 if(closeContext(ctx).trim().length()>0)
			 {
				 debugArrayList.add(closeContext(ctx));			
			 }
		}
		catch(Exception e)
		{
			if(debug)
			{
				debugArrayList.add(""+entity+":getWLEJBTransTest Exception thrown while processing MBeans<br>"+e.toString());
			}
			e.printStackTrace();
			if(closeContext(ctx).trim().length()>0)
			{
				debugArrayList.add(closeContext(ctx));				
			}
			
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		
		// Success path keeps the same measures-then-debug layout as every early return.
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
				
		

		return outputArrayList;	
	}	
	
}   // end of WLEJBTransactionTestJSPHelper class
