/*
 * Collects state and socket counts for WebLogic servers through the WebLogic JNDI MBeanHome
 * interface. getWLServerTest parses the port, passes the password through decrypt, opens a context
 * with getInitialContext, looks up the MBeanHome for the named server, then formats one measure
 * string per ServerRuntime MBean. decrypt relies on myTokenizer to split colon-separated numbers.
 * After a successful lookup, and on the lookup failure paths, closeContext closes the context, and
 * any non-empty error text it returns is added to the debug messages. The result is a two-element
 * list of measures, then debug messages.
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
import weblogic.management.runtime.ServerRuntimeMBean;

public class WLServerTestJSPHelper {
	private String entity;
	
	public WLServerTestJSPHelper() {
		entity = getClass().getName();
	}
	/**
	 * Builds a WebLogic Environment from the provider URL and credentials. getInitialContext
	 * connects and authenticates, and it throws NamingException subclasses that the caller handles
	 * by type.
	 */
	protected Context getInitialContext(String url,String s_user, String s_pass) throws NamingException {
		Environment env = new Environment();
		env.setProviderUrl(url);
		env.setSecurityPrincipal(s_user);
		env.setSecurityCredentials(s_pass);
	
		return env.getInitialContext();
	}
	private static final int KEY = 124;
	//to decrypt	
	protected String decrypt(String str) {
		// Values shorter than two characters, or without a ':', are returned unchanged. A null
		// value passes both checks and reaches myTokenizer, which returns null, so decrypt returns
		// null.
		if ( null!=str && str.length()<2 ){
			return str;			
		}else if(null!=str && str.indexOf(":")==-1){
			return str;
		}
		int total=0, count;
		String decStr;
		byte[] bytes;
		ArrayList tokens = myTokenizer(str,":");

		if( tokens== null || tokens.size() == 0){
			return null;
		}
		count = tokens.size();
		total = count;
		bytes = new byte[total];
		String token = null;
		int i,k,temp;
		// k counts down from count-1 while i counts up, and bytes is filled from the end, so the
		// first token lands in the last byte. Example: "1:2" gives bytes[1] = 124-1+3*1 = 126 and
		// bytes[0] = 124-2+3*0 = 122.
		for (i=0, k=count-1; i <total; i++, k--){			
			token = (String) tokens.get(i);
			// Any token that is not an integer, including an empty one between two adjacent
			// colons, makes the method return the input unchanged.
			try{temp = Integer.parseInt(token);}
			catch(Exception e) { return str;}
			// The (byte) cast keeps only the low eight bits, so results outside -128..127 wrap
			// around.
			bytes[--count] = (byte) (KEY - temp + (3*k));
		}
		// The bytes are decoded with the platform default charset.
		decStr = new String(bytes);
		return decStr;
	}
	
	/**
	 * Splits on every occurrence of the delimiter and keeps empty pieces, so "1::2:" gives ["1",
	 * "", "2", ""]. start advances by one character, which matches the single-character ':' used
	 * here. Returns null for null or empty input.
	 */
	protected ArrayList myTokenizer(String str, String delimiter) {
		if (str == null || str.length() == 0) return null;

		ArrayList result = new ArrayList();
		int j, start = 0;
		String sub = null;
		for (j=str.indexOf(delimiter); j>=0 ; j=str.indexOf(delimiter, start)) {
			sub = str.substring(start,j);
			result.add(sub);
			start = j+1;
		}
		sub = str.substring(start);
		result.add(sub);
		return result;
	}

	/**
	 * Returns an empty string on success or when ctx is null, and an error message if close
	 * throws. Callers add any non-empty result to the debug list.
	 */
	protected String closeContext(Context ctx) {	if (null!=ctx){
			try {
				ctx.close();
				ctx=null;
			} catch (Exception e) {
				return entity + ":closeContext: Error in Context close";
			}
		}
		return "";
	}
	public static void main(String [] args){
	
		WLServerTestJSPHelper obj = new WLServerTestJSPHelper();
		obj.getWLServerTest("192.168.11.212","7008","weblogic","<password>","AdminServer","t3",true);


	}
	public  ArrayList getWLServerTest(String host, String s_port, 
	String s_user, String s_password, String s_server,String s_protocol, boolean debug) {
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
        int port = 0;
        MBeanHome home = null;
        Context ctx=null;
        // A null or empty server name falls back to "localhome", which gives the lookup name
        // weblogic.management.home.localhome.
        if(s_server == null || s_server.equals(""))
        	s_server = "localhome";
		ArrayList al_measures = new ArrayList();

		try { 
	    	// A non-numeric port returns at once with empty measures. Its message is added even
	    	// when debug is off.
	    	port = Integer.parseInt(s_port);
		} catch(NumberFormatException nfe) {
			nfe.printStackTrace();
			debugArrayList.add("" + nfe.toString());
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		try {
			s_password = decrypt(s_password);
			ctx = getInitialContext (s_protocol+"://" + host + ":" + port,
					s_user,
					s_password);
			// Failures in this block are handled by exception type below. Each handler closes the
			// context and returns empty measures plus the debug messages.
			home = (MBeanHome) ctx.lookup("weblogic.management.home."+s_server); 
			if (debug) 
				debugArrayList.add(entity+":getWLServerTest: context lookup created");
		} catch (NoPermissionException npe) {
			if (debug) debugArrayList.add(entity+":getWLServerTest Exception: User may not have sufficient permission "+npe.toString());
			if (closeContext(ctx).trim().length()>0) debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (NameNotFoundException nnf) {
			if (debug) {
			    debugArrayList.add(entity+":getWLServerTest: Please check the URL. Server name <b>"+ s_server + "</b> is not found :"+nnf.toString());
			    nnf.printStackTrace();
			}
			if (closeContext(ctx).trim().length()>0) debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (CommunicationException ce) {
			if (debug) debugArrayList.add(entity+":getWLServerTest: There is no server running at :"+ s_protocol+"//"+host+":"+port +" : "+ce.toString());
			ce.printStackTrace();
			if (closeContext(ctx).trim().length()>0) debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}  catch (Exception e) {
			if (debug) debugArrayList.add(entity+":getWLServerTest: Exception thrown while creating the Weblogic Context "+e.toString());
			e.printStackTrace();
			if (closeContext(ctx).trim().length()>0) debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		try { 
            // Every ServerRuntime MBean visible through this home is reported, so al_measures may
            // hold several strings or none. An empty set only adds a debug note.
            Set serverRuntimes = home.getMBeansByType("ServerRuntime");
            if (serverRuntimes.size() == 0) {
                if (debug) debugArrayList.add(entity+":getWLServerTest: There is no server runtimes ");
            }
            for (Iterator iterator = serverRuntimes.iterator(); iterator.hasNext();) {
                ServerRuntimeMBean elr = (ServerRuntimeMBean)iterator.next();
				// Example: a server in state RUNNING with 3 open sockets and 120 opened in total
				// yields "WLServerTest:RUNNING,3,120".
				String s_measures = "WLServerTest:" + elr.getState() + ","
						  + elr.getOpenSocketsCurrentCount() + "," 
						  + elr.getSocketsOpenedTotalCount();
				al_measures.add(s_measures);
            }
            home = null;
			if (closeContext(ctx).trim().length()>0) debugArrayList.add(closeContext(ctx));
		} catch (Exception e) {
            // A failure while reading the MBeans discards any measures already gathered and
            // returns a fresh empty list instead.
            if (debug){
            	e.printStackTrace();
			  	debugArrayList.add(entity+":getWLServerTest: Exception thrown while processing MBeans<br>" + e);
            }			
			if (closeContext(ctx).trim().length()>0) debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
       }

		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;	
	}
}
