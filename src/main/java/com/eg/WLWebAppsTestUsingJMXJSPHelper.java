/*
 * Reads web application session counters through a JMX remote connection to WebLogic's runtime
 * MBean server. getWLWebAppsTestUsingJMX builds the ServerRuntime object name, connects with the
 * given credentials, and walks each application runtime's component runtimes. It keeps only those
 * of type WebAppComponentRuntime. The result is a two-element list of measure lines then debug
 * messages, and closeConnector runs on every path.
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

public class WLWebAppsTestUsingJMXJSPHelper{
	private String entity = this.getClass().getName();
	/**
	 * Swallows close errors and ignores null, so it is safe to call before any connection exists.
	 */
	protected void closeConnector(JMXConnector ctx) {
		if(ctx != null) {
			try {
				ctx.close();
			}catch(Exception ex) {
			}
			ctx = null;
		}
		
	}
	public static void main(String arg[]) {
		// Only constructs the helper; no query runs.
		new WLWebAppsTestUsingJMXJSPHelper();
	}

	@SuppressWarnings("unchecked")
	public ArrayList getWLWebAppsTestUsingJMX(String host,int port,String s_server,String s_user,String s_password,String s_protocol,boolean debug) {
		ArrayList outputArrayList=new ArrayList();
		ArrayList debugArrayList=new ArrayList();
		ArrayList al_measures = new ArrayList();
		JMXConnector connector=null;
		ObjectName service;
	
		try{
			// A server name that does not form a valid ObjectName ends the call here with an empty
			// measure list.
			service = new ObjectName("com.bea:Name="+s_server+",Type=ServerRuntime");
			if(debug==true)
				debugArrayList.add("<BR> Connected after authentication");
		}
		catch (MalformedObjectNameException e) {
			if(debug==true)
				debugArrayList.add("<BR>Acmemon Exception: "+e.toString());
			closeConnector(connector);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;	
		}						
		catch (Exception e) {
			if(debug==true)	
				debugArrayList.add("<BR>Acmemon Exception: . User name and password provided in test configuration may not be correct."+e.toString());
			closeConnector(connector);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;	
		}
	
		try{
			// connector is still null here, so this close does nothing.
			closeConnector(connector);
			String jndiroot = "/jndi/";
			String mserver = "weblogic.management.mbeanservers.runtime";
			// Targets the path "/jndi/weblogic.management.mbeanservers.runtime". The password is
			// sent as given, with no decoding step.
			JMXServiceURL serviceURL = new JMXServiceURL(s_protocol, host, port, jndiroot + mserver);
			Hashtable h = new Hashtable();
			h.put(Context.SECURITY_PRINCIPAL, s_user);
			h.put(Context.SECURITY_CREDENTIALS, s_password);
			// Points JMXConnectorFactory at the weblogic.management.remote package for its
			// protocol provider.
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,"weblogic.management.remote");
			connector = JMXConnectorFactory.connect(serviceURL, h);
			MBeanServerConnection connection = connector.getMBeanServerConnection();
			try {
				// Walks ServerRuntime to ApplicationRuntimes, then to each application's
				// ComponentRuntimes. Every attribute read is a remote call.
				ObjectName[] appRT = (ObjectName[])connection.getAttribute(service,"ApplicationRuntimes");
				int appLength=appRT.length;
				for(int x=0;x<appLength;x++){
					ObjectName compRT[] = (ObjectName[])connection.getAttribute(appRT[x],"ComponentRuntimes");
					int y,compLength;
					String componentType="";
					compLength=compRT.length;
					for(y=0;y<compLength;y++){
						componentType=(String)connection.getAttribute(compRT[y],"Type");
						// Components of any other type are skipped.
						if(!componentType.toString().equals("WebAppComponentRuntime"))
							continue;
						String name = (String)connection.getAttribute(compRT[y],"Name");
						if((name!=null) && (name.startsWith("_"))) 
							name = name.substring(1); 
						Integer openSessionsCurrentCount = (Integer)connection.getAttribute(compRT[y],"OpenSessionsCurrentCount");
						Integer openSessionsHighCount = (Integer)connection.getAttribute(compRT[y],"OpenSessionsHighCount");
						Integer sessionsOpenedTotalCount = (Integer)connection.getAttribute(compRT[y],"SessionsOpenedTotalCount");
						Integer sessionInvalidationIntervalSecs = (Integer)connection.getAttribute(compRT[y],"SessionInvalidationIntervalSecs");
						// For example "WLWebAppsTest: shop,3,10,250,3600" gives name, current,
						// high, total and invalidation interval.
						String measureLine = "WLWebAppsTest: " + name +","+  openSessionsCurrentCount+","+openSessionsHighCount+","+sessionsOpenedTotalCount+","+sessionInvalidationIntervalSecs;
						al_measures.add(measureLine);
					}
				}
				closeConnector(connector);
			} catch (Exception ex) {
				// Lines already added remain in al_measures, so a failure partway through returns
				// partial results.
				if(debug==true)	{
					debugArrayList.add(" <BR>************* Could't able to get the measures from ServerRunTime ****************** \n\n\n" + ex.toString());
					ex.printStackTrace();
				}
				closeConnector(connector);
			}
		}
		catch (Exception e) {
			if(debug==true)	
				debugArrayList.add("Acmemon exception  :"+e.toString());
			closeConnector(connector);
		}
		// Unlike the early returns, this path always returns al_measures, which is empty if
		// connecting failed.
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;	
	}
}
