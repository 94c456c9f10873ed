/*
 * Gathers session counts for each web application component on one WebLogic server over JNDI and
 * returns them as text lines for a JSP page. getWLWebAppsTest7 first parses the port and runs the
 * password through decrypt. It then opens a context with getInitialContext, looks up the server's
 * MBeanHome and reads every WebAppComponentRuntime MBean. Every return gives a two-element list:
 * measure lines first, debug messages second. Each failure puts an empty list in the first slot,
 * and every exit after the login attempt calls closeContext.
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
import weblogic.management.runtime.WebAppComponentRuntimeMBean;

public class WLWebAppsTest7JSPHelper{
	/**
	 * Class name, used as the prefix of the debug and close-error messages.
	 */
	private String entity = this.getClass().getName();
	private static final int BASE_KEY = 124;
	/**
	 * Login failures and unreachable servers surface here as NamingException subtypes, which the
	 * caller's catch blocks tell apart.
	 */
	protected Context getInitialContext(String url, String s_user, String s_pass) throws NamingException {
		Environment env = new Environment();
    		env.setProviderUrl(url);
    		env.setSecurityPrincipal(s_user);
    		env.setSecurityCredentials(s_pass);
    		return env.getInitialContext();
	}
	
	// Decodes a colon-separated list of numeric offsets; values without a colon are returned unchanged
	protected String decrypt(String str) {
		// A null input passes both checks, reaches myTokenizer and comes back as null.
		// One-character or colon-free values are returned as they are.
		if ((str != null) && (str.length() < 2))return str;
		if ((str != null) && (str.indexOf(":") == -1))  return str;
		ArrayList tokens=myTokenizer(str, ":");
		if ((tokens == null) || (tokens.size() == 0))return null;
		int count = tokens.size();
		int l = count;
		byte b[] = new byte[count];
		String val = null;
		int cnt = count - 1;
		for (int i = 0; i < l; i++) {
			val = (String)tokens.get(i);
			int bt = 0;
			try{
				// A token that is not an integer, including the empty token between doubled
				// colons, stops decoding and returns the whole input unchanged.
				bt = Integer.parseInt(val);
			}catch(Exception oex){
			return str;
			}
			// For n tokens, token i becomes BASE_KEY minus its value plus 3*(n-1-i) and is stored
			// at index n-1-i, so the output is reversed. With three tokens, the first gets +6 and
			// lands last, and the third gets +0 and lands first. The byte cast keeps only the low
			// 8 bits.
			bt = (BASE_KEY - bt) + (cnt * 3);
			cnt--;
			b[--count] = (byte)bt;
		}
		// Uses the platform default charset.
		String decStr = new String(b);
		return decStr;
	}
	/**
	 * Keeps empty pieces, so "a::b" gives ["a","","b"] and a trailing delimiter adds a trailing
	 * empty string. Null or empty input gives null rather than an empty list. Scanning resumes one
	 * character past each match, which suits one-character delimiters.
	 */
	protected ArrayList myTokenizer(String str, String tok) {
		if ((str == null) || (str.length() == 0))return null;ArrayList al_tokens = new ArrayList();
		String token = null;
		int i = 0;
		int j = -1;
		if((j = str.indexOf(tok)) >= 0) {
			token = str.substring(i, j);
			al_tokens.add(token);
			i = j + 1;
			while((j = str.indexOf(tok, i)) >= 0) {
				token = str.substring(i, j);
				al_tokens.add(token);
				i = j + 1;
			}
		}
		// The text after the last delimiter is always added, or the whole string when no delimiter
		// occurs.
		token = str.substring(i);
		al_tokens.add(token);		
		return al_tokens;
	}	
	/**
	 * Returns "" on success or for a null ctx, and an error message if close throws. Callers add
	 * that message to the debug list only when it is non-blank.
	 */
	protected String closeContext(Context ctx) {
		if(ctx != null) {
			try {
				ctx.close();
				ctx = null;
			}
			catch(Exception ex) {
	   			return entity + ":closeContext: Error in Context close";
			}
		}
		return "";
	}	

	/**
	 * Sample run with debug on; the result is discarded.
	 */
	public static void main(String arg[]) {
		WLWebAppsTest7JSPHelper obj = new WLWebAppsTest7JSPHelper();
		obj.getWLWebAppsTest7("192.168.11.212", "7008", "weblogic","<password>","AdminServer","t3",true);
	}

	@SuppressWarnings("unchecked")
	public ArrayList getWLWebAppsTest7(String host,String s_port,String s_user,String s_password,String s_server,String s_protocol,boolean debug) {
		ArrayList outputArrayList=new ArrayList();
		ArrayList debugArrayList=new ArrayList();
		int port=0;
		MBeanHome 	home=null;
		Context 	ctx 	= null;
		Set webAppRuntimes  = null;
		WebAppComponentRuntimeMBean webApp;
		// The server name selects the JNDI entry "weblogic.management.home.<name>". Null or empty
		// falls back to "localhome".
		if((s_server == null) || (s_server.equals("")))
			s_server = "localhome";
		ArrayList al_measures = new ArrayList();
		try {
		 	// A bad port ends the call before any connection, and its message is added even when
		 	// debug is off.
		 	port=Integer.parseInt(s_port);
		}
		catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			debugArrayList.add( "" + nfe.toString() );
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;	
		}
	
		// Login, lookup and MBean query share one try, so any failure closes the context and
		// yields an empty measure list. The NamingException subtypes must precede Exception, or
		// Java rejects them as unreachable.
		try {
			s_password = decrypt(s_password);
			ctx =this.getInitialContext(s_protocol + "://"+host+":"+port,s_user,s_password);
			home = (MBeanHome)ctx.lookup("weblogic.management.home." + s_server);
			webAppRuntimes = home.getMBeansByType("WebAppComponentRuntime");
			// A server with no web application runtimes returns an empty measure list, not an
			// error.
			if ((webAppRuntimes == null) || (webAppRuntimes.size() == 0)) {
				if(debug == true)
					debugArrayList.add(entity + ":getWLWebAppsTest7: <BR>"+ " no EJBs deployed "+"<BR>");
				if(closeContext(ctx).trim().length()>0)
					debugArrayList.add(closeContext(ctx));
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return outputArrayList;
			}
			else 
				if(debug == true)
					debugArrayList.add(entity + ":getWLWebAppsTest7: context lookup created");
		} catch(NoPermissionException npe) {
			if(debug == true)
		    		debugArrayList.add(entity + ":getWLWebAppsTest7 Exception: User may not have sufficient permission "+ npe.toString());
			if(closeContext(ctx).trim().length()>0)
				debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;	
		} catch(NameNotFoundException nnf) {
			if(debug == true) {
		    		debugArrayList.add(entity + ":getWLWebAppsTest7: Please check the URL. Server name <b>" + s_server +"</b> is not found :" + nnf.toString());
		    		nnf.printStackTrace();
			}
			if(closeContext(ctx).trim().length()>0)
				debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;	
		} catch(CommunicationException ce) {
			if(debug == true)
		    		debugArrayList.add(entity + ":getWLWebAppsTest7: There is no server running at :" + s_protocol + "//"+host+":"+port+" : "+ce.toString());
			// This stack trace prints whether or not debug is set.
			ce.printStackTrace();
			if(closeContext(ctx).trim().length()>0)
				debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;	
		} catch (Exception e) {
			if(debug == true)
		    		debugArrayList.add(entity + ":getWLWebAppsTest7: Exception thrown while creating the Weblogic Context "+ e.toString());
		    	e.printStackTrace();
			if(closeContext(ctx).trim().length()>0)
				debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;	
		}	
	
		try {
			// Each runtime yields "WLWebAppsTest: name,current,high,total,-5". The fifth field is
			// always the literal -5 in this class.
			for (Iterator i = webAppRuntimes.iterator(); i.hasNext();) {
		    		webApp = (WebAppComponentRuntimeMBean)i.next();
				String str = webApp.getName();
				// Strips a single leading underscore, so "_app" becomes "app" and "__app" becomes
				// "_app".
				if((str!=null) && (str.startsWith("_"))) 
					str = str.substring(1);
				al_measures.add("WLWebAppsTest: " + str +","+  webApp.getOpenSessionsCurrentCount()+","+webApp.getOpenSessionsHighCount()+","+webApp.getSessionsOpenedTotalCount()+","+"-5");	
			}
			home = null;
			if(closeContext(ctx).trim().length()>0)
				debugArrayList.add(closeContext(ctx));
		}catch (Exception e) {
			// Any failure while reading an MBean discards all lines gathered so far, because an
			// empty list is returned in place of al_measures.
			if(debug == true) 
		    		debugArrayList.add(entity + ": Exception thrown while processing MBeans<br>"+ e.toString() );
		    	e.printStackTrace();
			if(closeContext(ctx).trim().length()>0)
				debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;	
		}	
		// Same two-slot shape as the early returns, now with the real measures.
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;	
	}
}
