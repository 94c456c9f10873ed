/*
 * Collects locking counters for stateful EJBs through a remote JMX connection to the WebLogic
 * runtime MBean server. It first builds the ServerRuntime ObjectName for serverName, then connects
 * with the given credentials. It walks applications, their components and each EJB component's EJB
 * runtimes, and reads four attributes from each stateful bean's LockingRuntime. The result is a
 * two-element list of measure lines and debug messages, in the same layout as the JNDI-based lock
 * helper.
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

public class WLEJBLockTestUsingJMXJSPHelper
	{
	private String entity = this.getClass().getName();
	/**
	 * Close failures are swallowed, and the null assignment affects only the local parameter, so
	 * callers see no outcome.
	 */
	protected void closeConnector(JMXConnector ctx)
		{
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
	public static void main(String[] args)
  	 {
  	 	// Only constructs an instance; no collection runs.
  	 	new  WLEJBLockTestUsingJMXJSPHelper ();
  	 }
public ArrayList getWLEJBLockTestUsingJMX(String host, int port, String serverName, String s_user, String s_password, String s_protocol, boolean debug)
     {
		
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		ArrayList al_measures = new ArrayList();
		JMXConnector connector = null;
		ObjectName service=null;
		try
			{
			// For "AdminServer" this gives "com.bea:Name=AdminServer,Type=ServerRuntime".
			// Characters not allowed in an ObjectName value make the constructor throw
			// MalformedObjectNameException, which is handled below.
			service = new ObjectName("com.bea:Name=" + serverName + ",Type=ServerRuntime");
			if(debug)
			{
				debugArrayList.add("<BR> Connected after authentication");
			}
			}
		catch(MalformedObjectNameException e)
		{
			if(debug)
			{
				debugArrayList.add("<BR>Acmemon Exception: " + e.toString());
			}
			// connector is still null here, so closeConnector does nothing.
			closeConnector(connector);
			outputArrayList.add (new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		catch (Exception e)
		{
			if(debug)
			{
				debugArrayList.add("<BR>Acmemon Exception:  User name and password provided in test configuration may not be correct." + e.toString());
			}
			closeConnector(connector);
			outputArrayList.add (new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		try
		{
			// connector is still null at this point, so this call has no effect.
			closeConnector(connector);
			String jndiroot = "/jndi/";
			String mserver = "weblogic.management.mbeanservers.runtime";
			// The service URL path is "/jndi/weblogic.management.mbeanservers.runtime" on the
			// given protocol, host and port.
			JMXServiceURL serviceURL = new JMXServiceURL(s_protocol, host, port,jndiroot + mserver);
			Hashtable h = new Hashtable();
			h.put(Context.SECURITY_PRINCIPAL, s_user);
			h.put(Context.SECURITY_CREDENTIALS, s_password);
			// Points JMXConnectorFactory at the WebLogic remote package to find the protocol
			// provider.
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,"weblogic.management.remote");
			connector = JMXConnectorFactory.connect(serviceURL, h);
			MBeanServerConnection connection =
									connector.getMBeanServerConnection();
			ObjectName [] appRT = (ObjectName [])
			connection.getAttribute(service, "ApplicationRuntimes");
				
			// For each application collect the locking data
			// of its stateful EJBs.
			int appLength = appRT.length;
			// Only components of type EJBComponentRuntime are searched, and within them only EJBs
			// whose Type is StatefulEJBRuntime yield measures.
			for (int x = 0; x < appLength; x++)
			{
				if(debug)
				{
					debugArrayList.add("Application name: " +
													(String)connection.getAttribute(appRT[x], "Name"));
				}
				// get the ComponentRuntimes for this application
				ObjectName [] compRT = (ObjectName [])
							connection.getAttribute(appRT[x], "ComponentRuntimes");
				int compLength = compRT.length;
				for (int y = 0; y < compLength; y++)
					{
					// get the ComponentRuntime for this deployment
					// determine the component type and
					// output data.
					String componentType = (String)
							 connection.getAttribute(compRT[y], "Type");
					if(debug)
					{
						debugArrayList.add("Component name: " +
																(String)connection.getAttribute(compRT[y], "Name"));
						debugArrayList.add("Type   : " +
																componentType.toString());
					}		 
					if (componentType.toString().equals("EJBComponentRuntime"))
						{
						ObjectName [] ejbRTs = (ObjectName [])
								connection.getAttribute(compRT[y], "EJBRuntimes");
						int ejbLength = ejbRTs.length;
						for (int z = 0; z < ejbLength; z++)
							{
							String ejbName=(String)connection.getAttribute(ejbRTs[z], "Name");
							String ejbType = (String)connection.getAttribute(ejbRTs[z], "Type");
							if("StatefulEJBRuntime" .equals(ejbType))
							{
								ObjectName myLockingRuntime = (ObjectName)connection.getAttribute(ejbRTs[z], "LockingRuntime");
								// Concatenating with "" turns each attribute into text, so a null
								// attribute appears as "null" in the measure line.
								String LockEntriesCurrentCount = ""+connection.getAttribute(myLockingRuntime,  "LockEntriesCurrentCount"); 
								String LockManagerAccessCount = ""+connection.getAttribute(myLockingRuntime,  "LockManagerAccessCount"); 
								String TimeoutTotalCount = ""+connection.getAttribute(myLockingRuntime,  "TimeoutTotalCount"); 
								String WaiterTotalCount = ""+connection.getAttribute(myLockingRuntime,  "WaiterTotalCount"); 
								// Uses the same "WLEJBLockTest:" prefix and field order as the
								// JNDI lock helper's measure lines.
								al_measures.add("WLEJBLockTest:"+ ejbName + "," + LockEntriesCurrentCount + "," + LockManagerAccessCount + "," + TimeoutTotalCount + "," + WaiterTotalCount );
							}
						}
					}
				}
				
			}
				closeConnector(connector);
			}
			catch (Exception e)
			{
				// Any failure during connect or traversal is recorded even when debug is false,
				// and measures gathered before the failure are still returned.
				debugArrayList.add("Acmemon exception  :" + e.toString());
				closeConnector(connector);
			}
			outputArrayList.add (al_measures);
			outputArrayList.add(debugArrayList);
			return outputArrayList; 
     }
}
