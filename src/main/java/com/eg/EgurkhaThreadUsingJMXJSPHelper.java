/*
 * Reads per-queue execute thread statistics for one named WebLogic server over JMX and returns one
 * comma-separated record per execute queue, plus debug messages when asked. The collector builds
 * the server's ServerRuntime object name from s_server and connects to the runtime MBean server
 * with the given credentials. It then lists the ExecuteQueueRuntimes and reads each queue's name,
 * idle count, pending and serviced counts and thread array. The result is always a two-element
 * list, measures first and debug messages second, and the connector is closed through
 * closeConnector on each path.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import weblogic.management.runtime.ExecuteThread;

/**
 * Helper class that retrieves WebLogic execute queue thread measures over JMX.
 */
public class EgurkhaThreadUsingJMXJSPHelper
{
    /**
     * Name of this class.
     */
    private String entity = this.getClass().getName();

    /**
     * Constructor.
     */
    public EgurkhaThreadUsingJMXJSPHelper()
    {
    }

    /**
     * Closes the connector.
     */
    protected void closeConnector(JMXConnector ctx)
    {
        // Null is ignored and close failures are swallowed, so the collector can call this on
        // every path without its own checks.
        if (ctx != null)
        {
            try
            {
                ctx.close();
            }
            catch (Exception e)
            {
            }
            
            ctx = null;
        }
    }
    
    /**
     * main method
     */
    public static void main(String[] args)
    {
        // Only constructs the helper; no collection runs.
        new EgurkhaThreadUsingJMXJSPHelper();
    }
    
    /**
     * Collects execute queue measures of the given server over JMX. Returns a
     * list holding the measures list followed by the debug messages list.
     */
    public ArrayList getEgurkhaThreadUsingJMX(String host,int port, String s_server, String  s_user, String  s_password,String s_protocol, boolean  debug)
    {
    	
    	// Every return path fills outputArrayList with exactly two entries, measures list first
    	// and debug list second.
    	ArrayList  outputArrayList =new ArrayList();
        ArrayList debugArrayList=new ArrayList();
        ArrayList al_measures=new ArrayList();
        javax.management.remote.JMXConnector connector = null;
        javax.management.ObjectName service = null;
        
        try{
        	// s_server goes straight into the Name key. A value that breaks object name syntax,
        	// such as one containing a comma or colon, makes the constructor throw, and the catch
        	// blocks return an empty measures list.
        	service = new javax.management.ObjectName ("com.bea:Name=" +s_server + ",Type=ServerRuntime");
        	if(debug)
            {
            	debugArrayList.add("<BR> Connected after authentication");
            }
        	}
        catch(javax.management.MalformedObjectNameException e){
        	if (debug)
            {
                debugArrayList.add("<BR>eGurkha Exception: "+e.toString());
            }
        	closeConnector(connector);
        	
        	outputArrayList.add(new ArrayList());
        	outputArrayList.add(debugArrayList);
        	return outputArrayList;
        }
        
        catch(Exception e)
        {
            if (debug)
            {
                debugArrayList.add("<BR>eGurkha Exception: . User name and password provided in test configuration may not be correct."+e.toString());
            } 
            
            closeConnector(connector);

            	outputArrayList.add(new ArrayList());
            	outputArrayList.add(debugArrayList);
            
        	return outputArrayList;
        }
        
        try
        { 
        	// connector is still null here, so this call does nothing.
        	closeConnector(connector);
        	
        	
          String jndiroot = "/jndi/";    
          String mserver  = "weblogic.management.mbeanservers.runtime";
          JMXServiceURL serviceURL = new JMXServiceURL(s_protocol,host,port,jndiroot+mserver);
            
           Hashtable h = new Hashtable();
           h.put(Context.SECURITY_PRINCIPAL, s_user);
           h.put(Context.SECURITY_CREDENTIALS, s_password);
           h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
                           "weblogic.management.remote");
    
           // Opens and authenticates the connection. A failure here goes to the outer catch, and
           // the measures list stays empty.
           connector = JMXConnectorFactory.connect(serviceURL,h);
           javax.management.MBeanServerConnection connection = connector.getMBeanServerConnection();	
           if (debug)
           {
               debugArrayList.add("<BR> This is after establishing the connection " + connection);
           }
          
           // The inner try covers only the reads. If one fails partway through, the records
           // already added for earlier queues are kept.
           try {
        	    // The queue list is read straight from the ServerRuntime MBean named by s_server.
        	    javax.management.ObjectName[] executeQueueRuntimes = (javax.management.ObjectName[]) connection.getAttribute(service,"ExecuteQueueRuntimes");
        	    int exeQRTLength = executeQueueRuntimes.length;
        	    long heapFree=-5;
        	    long heapTotal=-5;
        	    Integer customJMSdest=0;
        	    String servicedString="";	   
        	    String output="";
        	    String name="";
        	    Integer getExecuteThreadCurrentIdleCount=null;
        	    Integer getPendingRequestCurrentCount=null;
        	    Integer getServicedRequestTotalCount=null;
        	    Double percentageutilization=null;
        	    ExecuteThread[] ex = null;
        	    int getExecuteThreadCount=0;
        	    for(int i = 0;i<exeQRTLength;i++)
        	    {

        	    	name = (String) connection.getAttribute(executeQueueRuntimes[i], "Name");
        	    	getExecuteThreadCurrentIdleCount = (Integer) connection.getAttribute(executeQueueRuntimes[i], "ExecuteThreadCurrentIdleCount");
        	    	getPendingRequestCurrentCount = (Integer) connection.getAttribute(executeQueueRuntimes[i], "PendingRequestCurrentCount");   
        	    	getServicedRequestTotalCount = (Integer) connection.getAttribute(executeQueueRuntimes[i], "ServicedRequestTotalCount");
        	        ex = (ExecuteThread[])connection.getAttribute(executeQueueRuntimes[i],"ExecuteThreads");
        	        // The thread count is the length of the returned thread array, not a separate
        	        // attribute.
        	        getExecuteThreadCount=ex.length;
        	        
        	        // Percentage of threads in the queue that are not idle
        	        if(getExecuteThreadCount==0)
        	        {
        	        percentageutilization=0d;
        	        }
        	        else
        	        {
        	        // Utilization is busy threads times 100 over all threads, so 10 threads with 3
        	        // idle gives 70.0. The zero check above reports 0.0 for a queue with no
        	        // threads instead of an infinite or NaN value.
        	        Double d = ((double)(getExecuteThreadCount-getExecuteThreadCurrentIdleCount.intValue()))*100;
        	        percentageutilization=d/getExecuteThreadCount;
        	        }
        	        if(debug)
        	        {
        	        debugArrayList.add("<BR>~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        	        debugArrayList.add("<BR>IdleThreads : "+ getExecuteThreadCurrentIdleCount);
        	        debugArrayList.add("<BR>% thread utilization : "+percentageutilization);
        	        debugArrayList.add("<BR>getPendingRequestCurrentCount : "+getPendingRequestCurrentCount);
        	        debugArrayList.add("<BR>getServicedRequestTotalCount : "+getServicedRequestTotalCount);
        	        debugArrayList.add("<BR>getExecuteThreadCount : "+getExecuteThreadCount);
        	        debugArrayList.add("<BR>******************************************************************");
        	        
        	        }
        	        // Record layout is queue name, idle count, utilization, pending, serviced,
        	        // with no trailing spaces. For example, queue Q with 3 idle of 10 threads, 2
        	        // pending and 500 serviced gives eGurkhaWLTHREAD:Q,3,70.0,2,500.
        	        output =  "eGurkhaWLTHREAD:"+name+","+getExecuteThreadCurrentIdleCount+","+percentageutilization+","+getPendingRequestCurrentCount+","+getServicedRequestTotalCount;
        	        al_measures.add(output);
        	       } 
        	    closeConnector(connector);
            } 
            	catch(Exception ex)
            	{
            		// With debug on, the stack trace also goes to standard error, in addition to
            		// the debug message.
            		if(debug)
            		{
            			debugArrayList.add(" <BR>************* Could't able to get the measures from ServerRunTime ****************** \n\n\n"+ex.toString());
            			ex.printStackTrace();
            		}
            		closeConnector(connector);
            	}

         
        }
        
        catch(Exception e)

        {
            // Reached when building the URL or connecting fails; al_measures is still empty then.
            if (debug)
            {
                debugArrayList.add("Egurkha exception  :"+e.toString());
            }
            closeConnector(connector);
        }
        
        outputArrayList.add(al_measures);
        outputArrayList.add(debugArrayList);
        
        return outputArrayList;
        
    }  
    
    
} // end class EgurkhaThreadUsingJMXJSPHelper
