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

/**
 * Collects the same EJB transaction counters by walking runtime MBeans over a JMX remote
 * connection. The result is always [measures, debug messages].
 */
public class WLEJBTransactionTestUsingJMXJSPHelper {

	private String entity = getClass().getName();

	/**
	 * Closes the connector if present and swallows any close failure, so cleanup never replaces
	 * the error already being handled.
	 */
	protected void closeConnector(JMXConnector ctx)
	{
		if(ctx!=null)
		{
			try
			{
				ctx.close();
			}
			catch(Exception r)
			{			
			}
	        ctx = null;
		}
	}
	
    public static void main(String[] args) {  
        new WLEJBTransactionTestUsingJMXJSPHelper();
 }
		
    /**
     * s_password is sent as given, with no decrypt step. If the walk fails part-way, the entries
     * already collected are still returned.
     */
    public ArrayList getWLEJBTransactionTestUsingJMX (String  host,
    											      int port,
                    								  String  serverName,
                                                      String  s_user,
                                                      String  s_password,
                                                      String  s_protocol,
                                                      boolean debug)
    {
    	ArrayList al_measures = new ArrayList();
        JMXConnector connector = null;
        ObjectName service;
    	
    	ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
    	
        // BEGIN -- ObjectName try
        try {
            // serverName goes straight into the ObjectName, so a name containing ',', '=' or ':'
            // ends in MalformedObjectNameException and an empty result.
            service = new ObjectName("com.bea:Name=" + serverName +
                    ",Type=ServerRuntime");
            if (debug)
            {
            	debugArrayList.add("<BR> Connected after authentication");
            }
            
        }

        //Pick up a MalformedObjectNameException and print to debug log.
        catch (MalformedObjectNameException ex) {
        	if (debug)
            {
            	debugArrayList.add("<BR>eGurkha Exception: " + ex.toString());
            	
            }

        	//Clean up to release resources.
        	closeConnector(connector);
        	
        	outputArrayList.add(new ArrayList());
    		outputArrayList.add(debugArrayList);
    		return outputArrayList; // Return from test if try does not work 
        }

        //Pick up all Exceptions in generic catch and print to debug log.
        catch (Exception ex) {
        	if (debug)
            {
        		debugArrayList.add("<BR>eGurkha Exception:  User name and password provided in test configuration may not be correct." +
                ex.toString());            		
            }

        	//Clean up to release resources.
        	closeConnector(connector);
        	
        	outputArrayList.add(new ArrayList());
    		outputArrayList.add(debugArrayList);
    		return outputArrayList; // Return from test if try does not work 
        }

        //END -- ObjectName try

        //BEGIN - Retrieve runtime info for each application deployed to the instance
        try {

            // Close the connection if there was one open.
        	closeConnector(connector);
        	
        	String jndiroot = "/jndi/";
            String mserver =
                    "weblogic.management.mbeanservers.runtime";
            JMXServiceURL serviceURL = new JMXServiceURL(s_protocol,
                                                         host, port,
                                                         jndiroot +
                                                         mserver);

            //Connect to serviceURL
            Hashtable h = new Hashtable();
            h.put(Context.SECURITY_PRINCIPAL, s_user);
            h.put(Context.SECURITY_CREDENTIALS, s_password);
            // Lets JMXConnectorFactory find the WebLogic connector provider for protocols such as
            // t3.
            h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
                  "weblogic.management.remote");
            connector = JMXConnectorFactory.connect(serviceURL, h);

            MBeanServerConnection connection =
                connector.getMBeanServerConnection();

            //Get ObjectName[] for each application
            ObjectName[] appRT =
                (ObjectName[])connection.getAttribute(service,
                                                      "ApplicationRuntimes");

            // The walk goes ServerRuntime, ApplicationRuntimes, ComponentRuntimes, EJBRuntimes,
            // then TransactionRuntime. Each level is an ObjectName array read as an attribute.
            int appLength = appRT.length;

            //Get ObjectName[] for each component
            for (int x = 0; x < appLength; x++) 
            {
            	if(debug)
            	{
            		debugArrayList.add("Application name: " +(String)connection.getAttribute(appRT[x], "Name"));
            	}
                ObjectName[] compRT =
                    (ObjectName[])connection.getAttribute(appRT[x],
                                                          "ComponentRuntimes");

                int compLength = compRT.length;

                //Inspect each component of the application
                for (int y = 0; y < compLength; y++) {

                    //Determine the type of component
                    String componentType =
                        (String)connection.getAttribute(compRT[y],
                                                        "Type");

                    if(debug)
                    {
                    	debugArrayList.add("  Component name: " +
                                (String)connection.getAttribute(compRT[y],"Name"));
                    	debugArrayList.add("Type   : " +componentType.toString());
                    }

                    //Check if component is an EJB component
                    if (componentType.toString().equals("EJBComponentRuntime")) {

                        // Only components of type EJBComponentRuntime have EJBRuntimes. Other
                        // component types are skipped.
                        ObjectName[] ejbRTs =
                            (ObjectName[])connection.getAttribute(compRT[y],"EJBRuntimes");

                        int ejbLength = ejbRTs.length;

                        //Loop through each EJB runtime of the component
                        for (int z = 0; z < ejbLength; z++) 
                        {
                        	String ejbName = (String) connection.getAttribute( ejbRTs[z], "Name");
                        	
                        	//Collect TransactionRuntime attributes
                            ObjectName myTxRuntime =
                                (ObjectName)connection.getAttribute(ejbRTs[z],"TransactionRuntime");
                        	
                        	// Concatenating with "" turns each attribute into text, and a null
                        	// value becomes "null".
                        	String TransactionsCommittedTotalCount =
								"" + connection.getAttribute( myTxRuntime,"TransactionsCommittedTotalCount");
                            
                            String TransactionsRolledBackTotalCount =
                            	"" + connection.getAttribute( myTxRuntime,"TransactionsRolledBackTotalCount");
                            
                            String TransactionsTimedOutTotalCount =
								"" + connection.getAttribute( myTxRuntime, "TransactionsTimedOutTotalCount");

							// Same record format as the MBeanHome helper:
							// "WLEJBTransactionTest:<ejb>,<committed>,<rolledBack>,<timedOut>".
							String output = "WLEJBTransactionTest:"+ejbName+","+
							TransactionsCommittedTotalCount+","+
							TransactionsRolledBackTotalCount+","+
							TransactionsTimedOutTotalCount;
							
							al_measures.add(output);
                        }
					}
				}
			}

            //Release the connection once all measures are collected
            closeConnector(connector);
        }

        //Pick up all Exceptions thrown by the code above and record them in the debug log.
        catch (Exception ex) 
        {            
        	// Unlike the earlier catches, this one does not return, so measures gathered before
        	// the exception are still reported.
        	if(debug)
        	{
        		debugArrayList.add("Egurkha exception  :"+ex.toString());
        	}
        	closeConnector(connector);
        }

        outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
        return outputArrayList; // Return from test it executes correctly
    }  

}
