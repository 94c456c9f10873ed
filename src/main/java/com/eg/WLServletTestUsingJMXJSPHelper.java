/*
 * Gathers the same per-servlet counters through the JMX remote API. getWLServletTestUsingJMX
 * builds the ServerRuntime object name, connects to the runtime MBean server and walks from
 * ApplicationRuntimes to ComponentRuntimes to Servlets. It writes one line per servlet in the same
 * "WLServletTest:" format as the MBeanHome helper. It returns [measure lines, debug messages].
 * Once connected, an error keeps any lines already gathered instead of discarding them.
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

	public class WLServletTestUsingJMXJSPHelper{
	
		/**
		 * Class name of this helper.
		 */
		private String entity	=	getClass().getName();
		
		/**
		 * Closes the connector if present and swallows any close exception, so cleanup never
		 * throws to the caller.
		 */
		protected void closeConnector(JMXConnector ctx)
		{
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception e) {
				}
				ctx = null ;
			}
		}
	
		public static void main(String args[])
			{
				// Only creates an instance; no query is run.
				WLServletTestUsingJMXJSPHelper obj	=	new WLServletTestUsingJMXJSPHelper();
			}
	
			public ArrayList getWLServletTestUsingJMX(String host,int port, String s_server, String s_user, String s_password, String s_protocol, boolean debug)
			{
				// Result shape is [measure lines, debug messages].
				ArrayList outputArrayList	=	new ArrayList();
				ArrayList debugArrayList	=	new ArrayList();
				
				
				ObjectName service;
				ObjectName[] appRT;
				ObjectName[] compRT;
				ObjectName[] servletRTs;
				ArrayList al_measures = new ArrayList();
				JMXServiceURL serviceURL;
				JMXConnector connector = null;
				
				try {
					// Server name goes straight into the object name, so a name containing
					// characters such as ',' can make it malformed and end the call with an empty
					// measure list.
					service = new ObjectName("com.bea:Name=" + s_server +
							",Type=ServerRuntime");
				} catch (MalformedObjectNameException e) {
					if(debug)
						debugArrayList.add("<BR>Agent Exception: " + e.toString());
					
					closeConnector(connector);
					
					outputArrayList.add(new ArrayList());
					outputArrayList.add(debugArrayList);
						
					return outputArrayList;
					
				} catch (Exception e) {
					if(debug)
						debugArrayList.add("<BR>Agent Exception: . User name and password provided in test configuration may not be correct." + e.toString());
					
					closeConnector(connector);
					
					outputArrayList.add(new ArrayList());
					outputArrayList.add(debugArrayList);
						
					return outputArrayList;
				}
		
				try {
					closeConnector(connector);
					
					String jndiroot ="/jndi/";
					String mserver = "weblogic.management.mbeanservers.runtime";

					serviceURL = new JMXServiceURL(s_protocol,host,port,jndiroot + mserver);
					
					Hashtable h = new Hashtable();
					// The credentials use the standard JNDI principal and credentials keys; unlike
					// the MBeanHome helper, the password is not decoded.
					h.put ("java.naming.security.principal", s_user);
					h.put ("java.naming.security.credentials", s_password);
					// Points JMXConnectorFactory at the WebLogic package that supplies the
					// connector for the given protocol.
					h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
						"weblogic.management.remote");
					connector = JMXConnectorFactory.connect(serviceURL, h);
					MBeanServerConnection connection = connector.getMBeanServerConnection();	

						try {
							// To get the application runtime mbeans
							appRT = (ObjectName[]) connection.getAttribute(service, "ApplicationRuntimes");
													
			    		    int appLength = appRT.length;
							// To get the component runtime mbeans
							for(int x=0;x<appLength;x++){
								compRT =  (ObjectName[]) connection.getAttribute(appRT[x],"ComponentRuntimes");
								int compLength=compRT.length;
								for(int y=0;y<compLength;y++){
									
									String componentName = (String) connection.getAttribute(compRT[y],"Name");
									
									// Only components whose Name begins with the server name are
									// examined.
									if(componentName.startsWith(s_server)){
										
										String componentType = (String) connection.getAttribute(compRT[y],"Type");
										
										// Only web application components expose a Servlets
										// attribute to walk.
										if (componentType.toString().equals("WebAppComponentRuntime") )
										{
											servletRTs =  (ObjectName[]) connection.getAttribute(compRT[y],"Servlets");
											
											int servletLength=servletRTs.length;
											
											for(int z=0;z<servletLength;z++)
											{
												// All counters are fetched for every servlet before
												// the name filter; the average appears only in debug
												// output.
												String name = (String) connection.getAttribute(servletRTs[z],"Name");
												String context = (String) connection.getAttribute(servletRTs[z],"ContextPath");
												
												Object ExecutionTimeAverage = connection.getAttribute(servletRTs[z],"ExecutionTimeAverage");
												Object ExecutionTimeHigh = connection.getAttribute(servletRTs[z],"ExecutionTimeHigh");
												Object ExecutionTimeLow = connection.getAttribute(servletRTs[z],"ExecutionTimeLow");
												Object ExecutionTimeTotal = connection.getAttribute(servletRTs[z],"ExecutionTimeTotal");
												Object InvocationTotalCount = connection.getAttribute(servletRTs[z],"InvocationTotalCount");
												Object ReloadTotalCount = connection.getAttribute(servletRTs[z],"ReloadTotalCount");
												
												if (debug)
													debugArrayList.add("Servlet Name: " + name + "->" + context + "<br>");
												
												// Same name filter as the MBeanHome helper: wildcard
												// names and console servlets are skipped.
												if (!name.startsWith("*") && !name.endsWith("*") && !name.startsWith("weblogic.management.console.webapp") ) {
													if (debug) {
														debugArrayList.add("<br>ServletName            : " + name);
														
														debugArrayList.add("<br>ExecutionTimeAverage   : " + ExecutionTimeAverage);
														
														debugArrayList.add("<br>ExecutionTimeHigh      : " + ExecutionTimeHigh);
														
														debugArrayList.add("<br>ExecutionTimeLow   \t   : " + ExecutionTimeLow);
														
														debugArrayList.add("<br>ExecutionTimeTotal     : " + ExecutionTimeTotal);
														
														debugArrayList.add("<br>InvocationTotalCount   : " + InvocationTotalCount);
														
														debugArrayList.add("<br>ReloadTotalCount       : " + ReloadTotalCount );
													
													}
													
													
													String output 	=	"";
													if (context != null) {
														// A slash is added only when neither the context
														// path nor the name provides one.
														if (context.endsWith("/")==false && name.startsWith("/")==false)	context += "/";
														
														
													}
													// Same line format as the MBeanHome helper, so one
													// parser can read output from either.
													output =	"WLServletTest:" + context + name + "," + ExecutionTimeHigh+ "," + ExecutionTimeLow+ "," + ExecutionTimeTotal+ "," +InvocationTotalCount+ "," +ReloadTotalCount;
													
													
													al_measures.add(output);
												}
												
											}
										}
									}
								}
							}
							
							closeConnector(connector);

						} catch (Exception ex) {
							// Lines added before the failure stay in al_measures and are still
							// returned.
							if (debug) {
								debugArrayList.add(" <BR>************* Could't able to get the measures from Servlets RunTime ****************** " + "\n\n\n"+ex.toString());
								ex.printStackTrace();
							}
							closeConnector(connector);
						}
				} catch  (Exception e) {
					// Reached when the URL cannot be built or the connection fails, so the measure
					// list is empty.
					if (debug) {
						debugArrayList.add("Agent exception  :"+e.toString());
					}
					closeConnector(connector);
				}
				
				// The measure list goes first even when partly filled or empty.
				outputArrayList.add(al_measures);
				outputArrayList.add(debugArrayList);
				return outputArrayList;
			}
	}
