/*
 * Reads request and heap figures from a WebLogic runtime MBean server over JMX and returns them as
 * one formatted measure string. getEgurkhaThread9XTest first builds the ObjectName of the runtime
 * service, then connects with JMXConnectorFactory using the user and password as given, reads
 * ServerRuntime and its WorkManagerRuntimes, and sums pending requests while recording completed
 * requests per work manager. closeConnector is called on each path after a connector may be open.
 * decrypt and myTokenizer turn a colon-separated list of numbers into text.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.naming.NamingException;

import weblogic.jndi.Environment;

public class Egurkha9XTestJSPHelper {
	private static final int OFFSET = 124;
	private String entity = this.getClass().getName() ;
	
	/**
	 * Builds a WebLogic JNDI context for the provider URL with the given user and password; naming
	 * failures propagate.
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
	 * Input shorter than two characters, with no colon, or with a non-integer token is returned
	 * unchanged. Otherwise token t at index i of n gives the byte (124 - t) + 3*(n-1-i) at
	 * position n-1-i; for example "120:121" puts 7 at index 1 and 3 at index 0.
	 */
	protected String decrypt(String str) {
		if (str != null && str.length() < 2) {
			return (str);
		}
				
		if (str != null && (str.indexOf(":")) == -1) {
			return (str);
		}

		ArrayList _tokenList = myTokenizer(str, ":");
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
			decodedBytes[--length] = (byte) currentChar;
		}

		String decString = new String(decodedBytes);
		return (decString);
	}
	/**
	 * Splits on a one-character delimiter and keeps empty tokens; null or empty input gives null.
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
	 * Runs one collection against a fixed host and port over t3 and discards the result.
	 */
	public static void main(String[] args)
	{
		Egurkha9XTestJSPHelper obj=new Egurkha9XTestJSPHelper();
	    obj.getEgurkhaThread9XTest("203.0.113.10", 7008, "weblogic", "<password>", "t3", true);
	}

	/**
	 * Returns a list of the measures and the debug messages. On success the measures hold one
	 * string of total pending requests, the per-work-manager completed list, total heap and free
	 * heap; a failure after the object name is built leaves the measures empty and records the
	 * exception only when debug is set.
	 */
	public ArrayList getEgurkhaThread9XTest(String host,int port,String s_user, String s_password, String s_protocol,boolean debug)
	{

		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		ArrayList al_measures = new ArrayList();
		
		JMXConnector connector=null;
		
		ObjectName myRuntimeServiceObjectName = null;
		
		// Only the ObjectName is built in this block; no connection exists yet, so connector is
		// still null in both catches.
		try
		{	
			//use RuntimeService to get ServerRuntime and ThreadPoolRuntime
			myRuntimeServiceObjectName = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic" + ".management.mbeanservers.runtime.RuntimeServiceMBean");
			
			
			if(debug){debugArrayList.add("<BR> Connected after authentication");}
		}
		
	    catch(MalformedObjectNameException e)
	    { 
	    	if(debug){debugArrayList.add("<BR>eGurkha Exception: "+e.toString());}
	        closeConnector(connector);
	        outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList; 
	    }
	    catch (Exception e)
  		{
	    	if(debug){debugArrayList.add("<BR>eGurkha Exception: Could not create initial context. User name and password provided in test configuration may not be correct."+e.toString());}
	    	closeConnector(connector);
	    	outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
	    	return outputArrayList;
  		}
	    //so far to get RuntimeService object instance.
		
	    
	    try 
	    {
	    	//-	get an instance of Connector- JMXConnector or MBeanServerConnection
	    	closeConnector(connector);
	    	String jndiroot = "/jndi/";
			String mserver = "weblogic.management.mbeanservers.runtime";
			// The service URL path reaches the runtime MBean server through JNDI on the given
			// protocol, host and port.
			JMXServiceURL serviceURL = new JMXServiceURL(s_protocol, host,port, jndiroot + mserver);
			Hashtable h = new Hashtable();
			h.put(Context.SECURITY_PRINCIPAL, s_user);
			h.put(Context.SECURITY_CREDENTIALS, s_password);     
			// Lets the connector factory load WebLogic's client provider for protocols such as t3.
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,"weblogic.management.remote");
		    connector = JMXConnectorFactory.connect(serviceURL, h);
			MBeanServerConnection connection =connector.getMBeanServerConnection();
			if(debug){debugArrayList.add("<BR> This is after establishing the connection "+connection);}
			// - get MBeanServerConnection object instance
	
			//- Please get the ServerRuntime
			ObjectName serverRT =(ObjectName)connection.getAttribute(myRuntimeServiceObjectName, "ServerRuntime");
	
			
			//- From the serverRT, get the WorkManagerRuntime objects to get the request information
			ObjectName[] ThreadRT =(ObjectName[])connection.getAttribute(serverRT,"WorkManagerRuntimes");
	
	
	    	if(debug)
			{
				debugArrayList.add("<BR> ServerRT is  "+serverRT);
				debugArrayList.add("<BR> ThreadRT is  "+ThreadRT);
				debugArrayList.add("<BR> ThreadRT size is "+ThreadRT.length);
			}
	    	
	    	long heapFree=-5;
	    	long heapTotal=-5;
	    	Object pendingReq = new Object(); 
	    	Object servicedReq = new Object();
	    	long totalPending = 0;
	    	String servicedString ="";
	    	
	    	for (int x=0;x<ThreadRT.length;x++)
	    	{
	    		// PendingRequests is cast to Integer; if its text does not parse as a long, this
	    		// work manager is skipped and its completed count is left out too.
	    		pendingReq = ((Integer)connection.getAttribute(ThreadRT[x], "PendingRequests"));
	    		long parsed = -1;
	    		try
				{
	    			parsed = Long.parseLong(pendingReq.toString());
				}
				catch(Exception ex)
				{
					continue;
				}
	    		totalPending+=parsed;
		    	servicedReq = ((Long)connection.getAttribute(ThreadRT[x], "CompletedRequests"));
		    	// Each work manager appends "|name#completed", so managers A with 5 and B with 9
		    	// give "|A#5|B#9".
		    	servicedString+="|"+(connection.getAttribute(ThreadRT[x], "Name")+"#"+servicedReq.toString());
		    	if(debug)
				{
					debugArrayList.add("<BR> servicedString is "+servicedString);
				}
	    	}

	    		//-	connection.close
	    	closeConnector(connector);
	    		//-	via Java method get the freemem and totalmem.
		    	Runtime rt=Runtime.getRuntime();
		    	// These figures describe the JVM running this code and are read after the
		    	// connector is closed.
		    	heapTotal=rt.totalMemory();
		    	heapFree=rt.freeMemory();
	    	// With no work managers the field becomes "none" rather than empty.
	    	if(servicedString==null || servicedString.length()==0)
	    	{
	    		servicedString="none";
	    	}
	       	// Example: pending counts 2 and 3 with A#5 and B#9 give "eGurkhaNEWPERF:5,|A#5|B#9,"
	       	// followed by total and free heap.
	       	al_measures.add("eGurkhaNEWPERF:"+totalPending+","+servicedString+","+heapTotal+","+heapFree);
	}
	catch (Exception e)
	{
	   	if(debug){	debugArrayList.add("Egurkha exception  :"+e.toString());}
	   	closeConnector(connector);
	}
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;
	}
	/**
	 * Closes a non-null connector and ignores any exception from close; a null connector is left
	 * alone.
	 */
	protected void closeConnector(JMXConnector connector)
	{

			// close the connection
			if (connector != null)
			{
				try
				{
					connector.close();
				}
				catch (Exception e)
				{
				}
				connector = null;
			}
	}
}
