/*
 * Connects over JMX to a WebLogic runtime MBean server and collects thread statistics.
 * getEgurkhaThread9XTest returns a two-element list: first a list of measure lines of the form
 * eGurkhaWLTHREAD:name,idle,utilization,pending,completed, then a list of HTML-tagged debug
 * messages. It builds the RuntimeService object name, opens a connector with the given user and
 * password, and writes one row per WorkManagerRuntime. It then adds one row for the
 * ThreadPoolRuntime and closes the connector. decrypt splits a colon-separated number list with
 * myTokenizer and rebuilds a string from it, and getInitialContext builds a JNDI context through
 * the WebLogic Environment class.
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
import weblogic.management.runtime.ExecuteThread;

public class EgurkhaThread9XTestJSPHelper {
	
	private  String entity=this.getClass().getName();
	
	/**
	 * Builds a WebLogic JNDI context for the provider URL, authenticated with the given principal
	 * and credentials; naming failures propagate to the caller.
	 */
	protected  Context getInitialContext(String url, String s_user,
			String s_pass) throws NamingException {

		Environment env = new Environment();
		env.setProviderUrl(url);
		env.setSecurityPrincipal(s_user);
		env.setSecurityCredentials(s_pass);
		return (env.getInitialContext());		
	}
	
	// Decodes a colon-separated list of numbers back into a string; returns the input unchanged if it is not in that form
	protected  String decrypt(String str)
    {
    	// A null input passes both checks and reaches myTokenizer, which returns null for it, so
    	// the method returns null; strings shorter than two characters or with no colon come back
    	// unchanged.
    	if(str!=null && str.length()<2)
    	{
    		return str;
    	}
    	if(str!=null && str.indexOf(":")==-1)
    	{
    		return str;
    	}
    	ArrayList a=myTokenizer(str,":");
    	if(a!=null && a.size()!=0)
    	{
    	
    	// Tokens are read left to right but stored from the end of the byte array, while i counts
    	// down from count-1; with three tokens the first goes to b[2] with 6 added, and the last
    	// goes to b[0] with 0 added.
    	int count=a.size();
    	int c=count;
    	byte[] b=new byte[count];
    	String s=null;
    	int i=count-1;
    	for(int rr=0;rr<c;rr++)
    	{
    	s=(String)a.get(rr);
    	int x=0;
    	try
    	{
    	x=Integer.parseInt(s);
    	}catch(Exception e2){
    		return str;
    	}
    	int k=KEY-x+i*3;
		i--;
		count--;
		// The cast keeps only the low eight bits of k, so results outside the byte range wrap.
		b[count]=(byte)k;
    	}
    	// The bytes are decoded with the platform default charset.
    	String decStr=new String(b);
    	return decStr;
    	}
    	return null;
    }
	
	private static final int KEY = 124;
	/**
	 * Splits on every occurrence of the separator and keeps empty pieces, so "1::2:" yields "1",
	 * "", "2", ""; null or empty input gives null rather than an empty list, and stepping by j+1
	 * assumes a one-character separator.
	 */
	protected  ArrayList myTokenizer(String str, String c) {
		
		  if (str == null || str.length() == 0) return null;
		  ArrayList a=new ArrayList();
		  String sub = null;
		  int i=0;
	      int j = str.indexOf(c);
	      while (j >= 0) {
	         sub = str.substring(i, j);
	         a.add(sub);
	         i = j+1;
	         j = str.indexOf(c, i);
	      }
	      sub = str.substring(i);
	      a.add(sub);
		return a;
	 }

	/**
	 * Closes the connector and swallows any failure from close, so it can be used on every exit
	 * path, including when the connector is still null.
	 */
	protected void closeConnector(JMXConnector ctx){
		if(ctx!=null)
		{
			try{
				ctx.close();
			}catch(Exception r){
				
			}
			ctx=null;
		}
		
	} 
	
	/**
	 * Runs one collection on port 7008 over t3 with debug on; the returned lists are discarded.
	 */
	public static void main(String[] args) {
		EgurkhaThread9XTestJSPHelper obj = new EgurkhaThread9XTestJSPHelper();
		obj.getEgurkhaThread9XTest("203.0.113.10",7008,"weblogic","<password>","t3",true);
	}
	
	/**
	 * s_password goes to the connector as given, without decrypt. If the service name cannot be
	 * built, an empty measure list is returned; on any later failure the rows already collected
	 * are still returned.
	 */
	public  ArrayList getEgurkhaThread9XTest(String host,int port,String s_user,String s_password,String s_protocol,boolean debug)
	{	
		
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		ArrayList al_measures = new ArrayList();
		JMXConnector connector=null;
		
		ObjectName service;
		try {
			// Building the object name is the only step in this try, so the connector is still
			// null when either catch block closes it.
			service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
			
			if(debug)
			{
				debugArrayList.add("<BR> Connected after authentication");
			}
		} catch (MalformedObjectNameException e1) {
			if(debug)
			{
				debugArrayList.add("<BR>eGurkha Exception: "+e1.toString());
			}
			closeConnector(connector);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}catch (Exception e) {
			if(debug)
			{
				debugArrayList.add("<BR>eGurkha Exception: Could not create initial context. User name and password provided in test configuration may not be correct."+e.toString());
			}
			closeConnector(connector);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		
		
        try {
        	closeConnector(connector);
            String jndiroot = "/jndi/";
            String mserver = "weblogic.management.mbeanservers.runtime";
            // The JNDI path selects the runtime MBean server, and s_protocol becomes the JMX URL
            // protocol, for example t3.
            JMXServiceURL serviceURL = new JMXServiceURL(s_protocol, host, port,jndiroot + mserver);
            Hashtable h = new Hashtable();
            h.put(Context.SECURITY_PRINCIPAL, s_user);
            h.put(Context.SECURITY_CREDENTIALS, s_password);
            // The JMX factory loads its protocol provider from the weblogic.management.remote
            // package.
            h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,"weblogic.management.remote");
            connector = JMXConnectorFactory.connect(serviceURL, h);
            MBeanServerConnection connection = connector.getMBeanServerConnection();
            if(debug)
            	debugArrayList.add("<BR> This is after establishing the connection "+connection);
            
            ObjectName serverRT  = (ObjectName) connection.getAttribute (service, "ServerRuntime");
    		ObjectName []	ThreadRT	= (ObjectName[]) connection.getAttribute (serverRT, "WorkManagerRuntimes");   		
    		if(debug)
            {
            	debugArrayList.add("<BR> ServerRT is  " + serverRT);
        		debugArrayList.add("<BR> ThreadRT is  " + ThreadRT);
        		debugArrayList.add("<BR> ThreadRT size is "+ThreadRT.length);
            }
    		
    	
    		
    		Object name=new Object();
    		// The work-manager loop reads only the name, pending and completed counts, so each of
    		// its rows carries these start values: -5 for both idle count and utilization.
    		int getExecuteThreadCurrentIdleCount=-5;
    		int getPendingRequestCurrentCount =0;
    		int getServicedRequestTotalCount =0;
    		int getExecuteThreadCount=0;
    		double percentageutilization=-5;

    		int threadPoolLength=0;
    		int activeExecutiveThreads=0;
    		int hoggingThreadCount=0;
    		int standByThreadCount=0;
    		double value=0.0;
    		
    		for (int x = 0; x < (ThreadRT.length); x++)
    		{
    			
    			name = connection.getAttribute (ThreadRT[x], "Name");
    			getPendingRequestCurrentCount = (Integer)connection.getAttribute (ThreadRT[x], "PendingRequests");
    			// CompletedRequests arrives as a Long; intValue keeps only its low 32 bits.
    			getServicedRequestTotalCount = ((Long)connection.getAttribute (ThreadRT[x], "CompletedRequests")).intValue();
    			
    			al_measures.add("eGurkhaWLTHREAD:"+name+","+getExecuteThreadCurrentIdleCount+","+percentageutilization+","+getPendingRequestCurrentCount+","+getServicedRequestTotalCount);

    		} //for loop for WorkManagerRuntimes

    		// The thread pool is read in its own try, so a failure here still returns the
    		// work-manager rows already in al_measures.
    		try
    		{
    		ObjectName ThreadPoolRT = (ObjectName)connection.getAttribute (serverRT, "ThreadPoolRuntime");
    		name		  			 = "ThreadPool";
  			activeExecutiveThreads =((ExecuteThread[])connection.getAttribute (ThreadPoolRT, "ExecuteThreads")).length;
  			getExecuteThreadCurrentIdleCount = (Integer)connection.getAttribute(ThreadPoolRT, "ExecuteThreadIdleCount");
  			getPendingRequestCurrentCount	 = (Integer)connection.getAttribute (ThreadPoolRT, "PendingUserRequestCount");
  			getServicedRequestTotalCount = ((Long)connection.getAttribute (ThreadPoolRT, "CompletedRequestCount")).intValue();
  			threadPoolLength = ((Integer)connection.getAttribute (ThreadPoolRT, "ExecuteThreadTotalCount")).intValue();
  			hoggingThreadCount = ((Integer)connection.getAttribute (ThreadPoolRT, "HoggingThreadCount")).intValue();
  			standByThreadCount = ((Integer)connection.getAttribute (ThreadPoolRT, "StandbyThreadCount")).intValue();
  			if(debug)
  			{
  				debugArrayList.add("<BR>activeExecutiveThreads:"+activeExecutiveThreads);
  				debugArrayList.add("<BR>getExecuteThreadCurrentIdleCount:"+getExecuteThreadCurrentIdleCount);
  				
  				debugArrayList.add("<BR>getPendingRequestCurrentCount:"+getPendingRequestCurrentCount);
  				debugArrayList.add("<BR>getServicedRequestTotalCount:"+getServicedRequestTotalCount);
  				debugArrayList.add("<BR>threadPoolLength:"+threadPoolLength);
  				debugArrayList.add("<BR>hoggingThreadCount:"+hoggingThreadCount);
  				debugArrayList.add("<BR>standByThreadCount:"+standByThreadCount+"<BR>");
  			}
  			
  			// Busy threads are the total minus idle minus standby. For example, total 20, idle 5
  			// and standby 3 give 12 busy and 12/20*100 = 60.0. Zero busy gives 0; a negative count
  			// leaves the earlier value, initially -5.
  			if((threadPoolLength - (getExecuteThreadCurrentIdleCount + standByThreadCount)) > 0)
				percentageutilization = ((double)(threadPoolLength - (getExecuteThreadCurrentIdleCount + standByThreadCount)) / threadPoolLength) * 100 ;
  			else if((threadPoolLength - (getExecuteThreadCurrentIdleCount + standByThreadCount)) == 0)
				percentageutilization = 0;
  			
  			// The connector is closed before the row is added, because no remote reads follow.
  			closeConnector(connector);
	    		al_measures.add("eGurkhaWLTHREAD:"+name+","+getExecuteThreadCurrentIdleCount+","+percentageutilization+","+getPendingRequestCurrentCount+","+getServicedRequestTotalCount);
    		
    		}
    		catch(Exception ex)
    		{
    			if(debug)
    			{
    				debugArrayList.add(" <BR>************* Could't able to get the measures from ThreadPoolRT ****************** \n\n\n"+ex.toString() );
    				ex.printStackTrace();
    			}
    			closeConnector(connector);
    		}
		}catch(Exception e12){
			if(debug)
			{
				debugArrayList.add("Egurkha exception  :"+e12.toString());
			}
			closeConnector(connector);
		}
		
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		
		return outputArrayList;
	}
	
	
}
