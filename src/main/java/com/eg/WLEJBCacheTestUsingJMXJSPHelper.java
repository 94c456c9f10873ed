/*
 * Gathers EJB cache statistics from a WebLogic server over JMX and emits the same WLEJBCacheTest
 * line format as the MBeanHome-based helper. getWLEJBCacheTestUsingJMX connects to the runtime
 * MBean server and walks ServerRuntime to ApplicationRuntimes to ComponentRuntimes. It keeps only
 * EJBComponentRuntime components and reads five counters from the CacheRuntime of each stateful or
 * entity EJB. It returns a two-element list of measures then debug lines. Any exception after the
 * connection attempt stops the walk, keeps the lines gathered so far and records the error even
 * when debug is off.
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

public class WLEJBCacheTestUsingJMXJSPHelper{
	
	private String entity= this.getClass().getName();
	
	public WLEJBCacheTestUsingJMXJSPHelper(){
	}

	/**
	 * Closes the connector if present and ignores close failures, so it can be called with null on
	 * early-exit paths.
	 */
	protected void closeConnector(JMXConnector ctx){
		if(ctx!=null){
			try{
				ctx.close();
			}catch(Exception e){}
			ctx=null;
		}
	}
	/**
	 * Only constructs a helper and reads no measures.
	 */
	public static void main(String args[]){
		new WLEJBCacheTestUsingJMXJSPHelper();	
	}
	
	/**
	 * This method gets the EJB cache test measures.
	 * @param host String
	 * @param port int
	 * @param serverName String
	 * @param s_user String
	 * @param s_password String
	 * @param s_protocol String
	 * @param debug boolean
	 * @return ArrayList
	 */
	public ArrayList getWLEJBCacheTestUsingJMX(String host,int port,String serverName,String s_user,String s_password,String s_protocol,boolean debug){

			
			ArrayList outputArrayList=new ArrayList();
			ArrayList debugArrayList=new ArrayList();
			ArrayList al_measures=new ArrayList();
			
			JMXConnector connector = null;
			
			ObjectName service;
			try {
				String runtime = "ServerRuntime";//Name property corresponds to the server name you see in the WebLogic Server Administration Console. 
				// A server name that ObjectName cannot parse throws MalformedObjectNameException
				// and returns an empty measure list.
				service = new ObjectName("com.bea:" + "Name=" + serverName
						+ ",Type=" + runtime);
				if(debug)	debugArrayList.add("<BR> Connected after authentication");
			} catch (MalformedObjectNameException e) {
				
				if(debug)	debugArrayList.add("<BR>eGurkha Exception: " +  e.toString());
				closeConnector(connector);
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return outputArrayList;
			}catch (Exception e) {
						
				if(debug)	debugArrayList.add("<BR>eGurkha Exception:  User name and password provided in test configuration may not be correct."+e.toString());
				closeConnector(connector);
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return outputArrayList;
				}
			try {
				closeConnector(connector);
				
				String jndiroot = "/jndi/";
				String mserver = "weblogic.management.mbeanservers.runtime";
				JMXServiceURL serviceURL = new JMXServiceURL(s_protocol, host, port,jndiroot + mserver);
								 
				Hashtable h = new Hashtable();
				h.put(Context.SECURITY_PRINCIPAL, s_user);
				h.put(Context.SECURITY_CREDENTIALS, s_password);
				h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
						"weblogic.management.remote");
				
				// Login or connection failures throw into the catch at the end, leaving the
				// measure list empty.
				connector = JMXConnectorFactory.connect(serviceURL, h);

				MBeanServerConnection connection = connector.getMBeanServerConnection();				
			
			
				// Applications, their components and their EJBs are walked in nested loops; each
				// level reads an array-valued attribute of the level above.
				ObjectName[] appRT=(ObjectName[])connection.getAttribute(service,"ApplicationRuntimes");
					int appLength = appRT.length;
						for(int x = 0; x < appLength; x++)
  						{
					if(debug)	debugArrayList.add("Application name: " + (String)connection.getAttribute(appRT[x],"Name"));
							ObjectName[] compRT=(ObjectName[])connection.getAttribute(appRT[x],"ComponentRuntimes");
								int compLength = compRT.length;
									for(int y = 0; y < compLength; y++)
  									{
								
									// Components are filtered by their Type attribute. A null Type
									// would throw here and end the walk via the catch.
									String componentType		= (String) connection.getAttribute(compRT[y],"Type");

									if(debug)	{	debugArrayList.add("  Component name: " + (String)connection.getAttribute(compRT[y],"Name"));
										debugArrayList.add("Type   : "+componentType.toString());
									}
							                                    
										if(componentType.toString().equals("EJBComponentRuntime")){		
											ObjectName[] ejbRTs=(ObjectName[])connection.getAttribute(compRT[y],"EJBRuntimes");
												int ejbLength = ejbRTs.length;
											       		for(int z = 0; z < ejbLength; z++)
	  													{
														String ejbName			= (String) connection.getAttribute(ejbRTs[z],"Name");
														String ejbType		= (String) connection.getAttribute(ejbRTs[z],"Type");

											// Only stateful and entity EJBs have their
											// CacheRuntime read; all other EJB types are skipped
											// without a line.
											if("StatefulEJBRuntime".equals(ejbType) || "EntityEJBRuntime".equals(ejbType))
											{					
												ObjectName myCacheRuntime = (ObjectName) connection.getAttribute(ejbRTs[z],"CacheRuntime");	
										
	
													  
											String ActivationCount			= "" + connection.getAttribute(myCacheRuntime,"ActivationCount");
											String PassivationCount		= "" + connection.getAttribute(myCacheRuntime,"PassivationCount");
											String CachedBeansCurrentCount		= "" + connection.getAttribute(myCacheRuntime,"CachedBeansCurrentCount");
											String CacheHitCount		= "" + connection.getAttribute(myCacheRuntime,"CacheHitCount");
											String CacheAccessCount			= "" + connection.getAttribute(myCacheRuntime,"CacheAccessCount");
										    
	// One line per cached EJB: WLEJBCacheTest:<ejb>,activations,passivations,cached
	// beans,hits,accesses, for example WLEJBCacheTest:E,4,1,3,20,25.
	al_measures.add	(	"WLEJBCacheTest:"+ejbName+","+
					ActivationCount+","+
					PassivationCount+","+
					CachedBeansCurrentCount+","+
					CacheHitCount+","+
					CacheAccessCount);	
											}
														}
										}
									}
						}
					
		closeConnector(connector);
		}catch(Exception e){
						// Unlike the other debug lines, this one is added even when debug is
						// false.
						debugArrayList.add("Egurkha exception  :" + e.toString());
						closeConnector(connector);
					}
	

			
		// Reached after success and after the catch, so partial measures from applications already
		// walked are still returned.
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return  outputArrayList;
	
	}
	
	
}
