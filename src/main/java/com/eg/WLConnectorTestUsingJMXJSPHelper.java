/*
 * Reads connector connection-pool statistics from a WebLogic server over JMX and returns them as
 * text lines. getWLConnectorTestUsingJMX first builds the ServerRuntime ObjectName for the named
 * server. It then opens a JMXConnector to the runtime MBean server with the given credentials,
 * walks ConnectorServiceRuntime to its ConnectionPools and reads twelve attributes from each pool.
 * The result is always a two-element list: slot 0 holds the measure lines (empty after an early
 * failure) and slot 1 holds HTML-tagged debug lines, which are added only when debug is true.
 * Every path that opens the connector also closes it.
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

public class   WLConnectorTestUsingJMXJSPHelper{
	private String entity= this.getClass().getName();
	public WLConnectorTestUsingJMXJSPHelper(){
	
	}

	/**
	 * Closes the connector when one is given and swallows any failure from close. Callers can
	 * therefore call it on every path, including with null before a connection exists.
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
	 * Only constructs a helper; it makes no connection and reads no measures.
	 */
	public static void main(String args[]){
		new WLConnectorTestUsingJMXJSPHelper();
	
	}
	
	/**
	 * This method gets the Connector test measures.
	 * @param host String
	 * @param port int
	 * @param s_server String
	 * @param s_user String
	 * @param s_password String
	 * @param s_protocol String
	 * @param debug boolean
	 * @return ArrayList
	 */
	public ArrayList getWLConnectorTestUsingJMX(String host,int port,String s_server,String s_user,String s_password,String s_protocol,boolean debug){

			
			// outputArrayList is the returned pair, al_measures collects one line per pool, and
			// debugArrayList collects the diagnostic lines.
			ArrayList outputArrayList=new ArrayList();
			ArrayList debugArrayList=new ArrayList();
			ArrayList al_measures=new ArrayList();
			
			// Stays null until the connect in the second try, so the closes in the first try's
			// catch blocks do nothing.
			JMXConnector connector = null;
			
			ObjectName service;
			try {
				String runtime = "ServerRuntime";
				// Produces com.bea:Name=<server>,Type=ServerRuntime. A server name that ObjectName
				// cannot parse, such as one containing a comma, throws
				// MalformedObjectNameException and ends the call with an empty measure list.
				service = new ObjectName("com.bea:" + "Name=" + s_server
						+ ",Type=" + runtime);
				if(debug)	debugArrayList.add("<BR> Connected after authentication");
			} catch (MalformedObjectNameException e) {
				
				if(debug)	debugArrayList.add("<BR>eGurkha Exception: " +  e.toString());
				
				closeConnector(connector);
				// An empty list in slot 0 keeps the two-slot shape that callers read, even when
				// nothing was measured.
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return outputArrayList;
			}catch (Exception e) {
						
				if(debug)	debugArrayList.add("<BR>eGurkha Exception: . User name and password provided in test configuration may not be correct."+e.toString());
				
				closeConnector(connector);
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return outputArrayList;
				}
			try {
				closeConnector(connector);
				
				String jndiroot = "/jndi/";
				String mserver = "weblogic.management.mbeanservers.runtime";
				// The URL targets host:port with the given protocol and the JNDI path
				// /jndi/weblogic.management.mbeanservers.runtime, where the runtime MBean server
				// is bound.
				JMXServiceURL serviceURL = new JMXServiceURL(s_protocol, host, port,jndiroot + mserver);
								 
				Hashtable h = new Hashtable();
				h.put(Context.SECURITY_PRINCIPAL, s_user);
				h.put(Context.SECURITY_CREDENTIALS, s_password);
				// The provider package lets JMXConnectorFactory find a client for WebLogic
				// protocols such as t3.
				h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
						"weblogic.management.remote");
				
				// Bad credentials or an unreachable server throw here into the outer catch, which
				// closes the connector and still returns an empty measure list with the debug
				// lines.
				connector = JMXConnectorFactory.connect(serviceURL, h);

				MBeanServerConnection connection = connector.getMBeanServerConnection();

				if(debug)	debugArrayList.add("<BR> This is after establishing the connection "+connection);



				try{
					// Navigates ServerRuntime to ConnectorServiceRuntime to ConnectionPools. A
					// failure anywhere in this chain, or in a later per-pool read, lands in the
					// catch below, and lines already added for earlier pools are kept.
					ObjectName connServiceRT = (ObjectName) connection.getAttribute(service, "ConnectorServiceRuntime");
					
					ObjectName[] conPoolsRT=(ObjectName[])connection.getAttribute(connServiceRT,"ConnectionPools");

					int connPoolLength = conPoolsRT.length;
						if(debug)	debugArrayList.add("ConnectionPools  length :"+connPoolLength);
					
				for(int x = 0; x < connPoolLength; x++)
  				{
    					// Wraps the current pool in a one-element array, so the inner loop runs
    					// exactly once per pool.
    					ObjectName[] ctrConPoolsRT={conPoolsRT[x]};

					int ctrConPoolsRTLength = ctrConPoolsRT.length;
						for(int y = 0; y < ctrConPoolsRTLength; y++)
  						{

						// Prefixing with "" turns each attribute into text; a null attribute
						// becomes the string "null".
						String PoolName=""+connection.getAttribute(ctrConPoolsRT[y],"Name");
						String ActiveConnectionsCurrentCount		= "" + connection.getAttribute(ctrConPoolsRT[y],"ActiveConnectionsCurrentCount");
						String ActiveConnectionsHighCount		= "" + connection.getAttribute(ctrConPoolsRT[y],"ActiveConnectionsHighCount");
						String ConnectionsCreatedTotalCount		= "" + connection.getAttribute(ctrConPoolsRT[y],"ConnectionsCreatedTotalCount");
						String ConnectionsDestroyedTotalCount		= "" + connection.getAttribute(ctrConPoolsRT[y],"ConnectionsDestroyedTotalCount");
						String ConnectionsMatchedTotalCount		= "" + connection.getAttribute(ctrConPoolsRT[y],"ConnectionsMatchedTotalCount");
						String ConnectionsRejectedTotalCount		= "" + connection.getAttribute(ctrConPoolsRT[y],"ConnectionsRejectedTotalCount");
						String FreeConnectionsCurrentCount		= "" + connection.getAttribute(ctrConPoolsRT[y],"FreeConnectionsCurrentCount");
						String FreeConnectionsHighCount			= "" + connection.getAttribute(ctrConPoolsRT[y],"FreeConnectionsHighCount");
						String TransactionSupport			= "" + connection.getAttribute(ctrConPoolsRT[y],"TransactionSupport");
						String RecycledTotal				= "" + connection.getAttribute(ctrConPoolsRT[y],"RecycledTotal");
						String MaxCapacity				= "" + connection.getAttribute(ctrConPoolsRT[y],"MaxCapacity");
										    

						if(debug)	{debugArrayList.add("<br><b>Measures for "+PoolName+"</b>");
						debugArrayList.add("<br>Active connections current count     : "+ActiveConnectionsCurrentCount);
						debugArrayList.add("<br>Active connections high count        : "+ActiveConnectionsHighCount);
						debugArrayList.add("<br>Connections created total count      : "+ConnectionsCreatedTotalCount);
						debugArrayList.add("<br>Connections destroyed total count    : "+ConnectionsDestroyedTotalCount);
						debugArrayList.add("<br>Connections matched total count      : "+ConnectionsMatchedTotalCount);
						debugArrayList.add("<br>Connections rejected total count     : "+ConnectionsRejectedTotalCount);
						debugArrayList.add("<br>Free connections current             : "+FreeConnectionsCurrentCount);
						debugArrayList.add("<br>Free connections high count          : "+FreeConnectionsHighCount);
						debugArrayList.add("<br>Supports transaction                 : "+TransactionSupport);
						debugArrayList.add("<br>Recycled connections total count     : "+RecycledTotal);
						}					
	// Line format is WLConnectorTest:<pool> followed by ten values in fixed order.
	// TransactionSupport is logged but left out of the line, and MaxCapacity, read but not logged,
	// comes last. Example: WLConnectorTest:P,1,3,10,2,8,0,4,6,0,15.
	al_measures.add	(	"WLConnectorTest:"+PoolName+","+
					ActiveConnectionsCurrentCount+","+
					ActiveConnectionsHighCount+","+
					ConnectionsCreatedTotalCount+","+
					ConnectionsDestroyedTotalCount+","+
					ConnectionsMatchedTotalCount+","+
					ConnectionsRejectedTotalCount+","+
					FreeConnectionsCurrentCount+","+
					FreeConnectionsHighCount+","+
					RecycledTotal+","+
					MaxCapacity);	
						                
					}
  				}
			closeConnector(connector);
			}catch(Exception ex ){
				if(debug){
					debugArrayList.add(" <BR>************* Could't able to get the measures from ServerRunTime ****************** \n\n\n"+ex.toString());
					ex.printStackTrace();
				}
				closeConnector(connector);
			}
		}catch(Exception e){
				if(debug)	debugArrayList.add("Egurkha exception  :" + e.toString());
				closeConnector(connector);
			}



		// Reached after success and after either catch, so partial measures are returned together
		// with the debug lines.
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return  outputArrayList;	
	}	
}
