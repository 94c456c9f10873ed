/*
 * Reads a WebLogic server's name, state and socket counts over remote JMX from its ServerRuntime
 * MBean. getWLServerTestUsingJMX builds the object name from s_server, connects to the runtime
 * MBean server with the given credentials, reads four attributes and formats one measure string.
 * closeConnector releases the connector. The result is the measures list followed by the debug
 * messages, with measures empty on any failure.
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

public class WLServerTestUsingJMXJSPHelper {
	private String entity = this.getClass().getName();
	
	/**
	 * Ignores a null connector and swallows close errors, so callers can call it on any exit path.
	 */
	protected void closeConnector (JMXConnector ctx) {
		if (ctx != null) {
			try {
				ctx.close();
			} catch (Exception e) {
			}
			ctx = null;
		}
	}

	public static void main(String [] args){
	
		WLServerTestUsingJMXJSPHelper obj = new WLServerTestUsingJMXJSPHelper();

	}
	public  ArrayList getWLServerTestUsingJMX(String host, int port, String s_server,String s_user, String s_password, String s_protocol, boolean debug) {
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		ArrayList al_measures = new ArrayList();
		ObjectName service;
		JMXConnector connector = null;
		
        try {
			// An s_server holding characters that are not valid in an object name key value makes
			// this throw, and the method returns early with empty measures.
			service = new ObjectName("com.bea:Name=" + s_server+ ",Type=ServerRuntime");
			
        } catch (MalformedObjectNameException e) {
			if (debug) debugArrayList.add("<BR>eGurkha Exception: "+e.toString());
			closeConnector(connector);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
        } catch (Exception e) {
			if (debug) debugArrayList.add("<BR>eGurkha Exception: . User name and password provided  in test configuration may not be correct."+e.toString());
			closeConnector(connector);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		try {
			closeConnector(connector);
			String jndiroot = "/jndi/";
			String mserver = "weblogic.management.mbeanservers.runtime";
			JMXServiceURL serviceURL = new JMXServiceURL(s_protocol, host, port, jndiroot + mserver); 
			Hashtable h = new Hashtable(); 
			h.put(Context.SECURITY_PRINCIPAL, s_user); 
			h.put(Context.SECURITY_CREDENTIALS, s_password);
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES ,"weblogic.management.remote");
			// Connection or authentication failures are caught by the outer handler, which records
			// them only when debug is on.
			connector = JMXConnectorFactory.connect(serviceURL, h);
			MBeanServerConnection connection = connector.getMBeanServerConnection();
			if (debug) debugArrayList.add("<BR> This is after establishing the connection "+connection);
			try{
				// Name is used only in the debug message. The casts expect State to be a String,
				// OpenSocketsCurrentCount an Integer and SocketsOpenedTotalCount a Long.
				String name = (String)connection.getAttribute(service, "Name");
				String state = (String)connection.getAttribute(service, "State");
				Integer openSocketsCurrentCount = (Integer)connection.getAttribute(service, "OpenSocketsCurrentCount");
				Long socketsOpenedTotalCount = (Long)connection.getAttribute(service, "SocketsOpenedTotalCount");

				// Example: state RUNNING, 4 open sockets and 250 opened in total give
				// "WLServerTest:RUNNING,4,250".
				String s_measures = "WLServerTest:" + state + ","
						  + openSocketsCurrentCount + "," 
						  + socketsOpenedTotalCount;

				al_measures.add(s_measures);
			  	if (debug) debugArrayList.add("Server name: "+name+".   Server state: "+state) ;
	
				closeConnector(connector);
			} catch (Exception ex){
				// Attribute read failures get their own handler, so the debug text shows that the
				// connection succeeded but reading failed. The connector is still closed.
				if (debug) {
					debugArrayList.add(" <BR>"
						+ "************* Could't able to get the measures from ServerRunTime "
						+ "****************** \n" + "\n" + "\n" +ex.toString());
					ex.printStackTrace();
				}
				closeConnector(connector);
			} 
        } catch (Exception e) {
			if (debug) debugArrayList.add("Egurkha exception  :" + e.toString());
			closeConnector(connector);
		}
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;	
	}
}
