/*
 * Connects to a WebLogic domain runtime MBean server over JMX and, for one named server, reads the
 * counters of each JDBC data source along with its configured maximum capacity, producing one
 * comma-separated measure line per data source. getEgurkhaWorkManagerTest opens the connector,
 * queries the MBeans, closes the connector and returns a two-element list: the measures list
 * first, then the debug messages list. Callers read the two lists by position. The remaining
 * helpers split colon-separated text, reverse a numeric token encoding, build a JNDI context, and
 * close a connector without raising errors.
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

public class WLJDBCTestUsingJMXJSPHelper {

	private String entity = getClass().getName();

	/**
	 * Offset from which each numeric token is subtracted in decrypt.
	 */
	private static final int KEY_BASE = 124; 

	/**
	 * Builds a WebLogic JNDI environment from the provider URL and credentials; any
	 * NamingException goes to the caller.
	 */
	protected Context getInitialContext(String url, String s_user,String s_pass) throws NamingException {
		Environment env = new Environment();
		env.setProviderUrl(url);
		env.setSecurityPrincipal(s_user);
		env.setSecurityCredentials(s_pass);
		return env.getInitialContext();
	}

	/**
	 * Text shorter than two characters, or without a colon, comes back unchanged. Null text
	 * reaches myTokenizer, which returns null, so the result is null. A token that is not an
	 * integer makes the method return the original text.
	 */
	protected String decrypt( String text) {
		if (text != null && text.length() < 2)
			return text;
		if (text != null && text.indexOf(":") == -1)
			return text;
		ArrayList parts = myTokenizer(text, ":");
		if (parts == null || parts.size() == 0)
			return null;
		int s = 0;
		int count = parts.size();
		int n = count;
		byte[] bytes = new byte[count];
		String token = null;
		int i = count - 1;
		// tokens are stored in reverse order, each shifted by its position
		while (s < n) {
			token = (String) parts.get(s);
			int value = 0;
			try {
				value = Integer.parseInt(token);
			} catch (Exception e) {
				return text;
			}
			// Token s becomes byte KEY_BASE - value + 3*i, where i counts down from count-1, and
			// it is stored at index count-1-s, so the first token ends up last. For "100:110":
			// 124-100+3=27 goes to bytes[1], and 124-110+0=14 goes to bytes[0].
			int ch = KEY_BASE - value + i * 3;
			i--;
			count--;
			bytes[count] = (byte) ch;
			s++;
		}
		// The bytes are decoded with the platform default charset.
		String decStr = new String(bytes);
		return decStr;
	}

	/**
	 * Splits on every occurrence of the delimiter and keeps empty pieces, so "a::b" gives
	 * ["a","","b"] and "a:" gives ["a",""]. The index advances one character past each match,
	 * which fits the one-character ":" that decrypt passes.
	 */
	protected ArrayList myTokenizer(String text, String delimiter) {
		if (text == null || text.length() == 0)
			return null;
		ArrayList a = new ArrayList();
		String sub = null;
		int i = 0;
		int j = text.indexOf(delimiter);
		for (; j >= 0; j = text.indexOf(delimiter, i)) {
			sub = text.substring(i, j);
			a.add(sub);
			i = j + 1;
		}
		sub = text.substring(i);
		a.add(sub);
		return a;
	}

	/**
	 * Close failures are swallowed. Nulling ctx only clears the local parameter, not the caller's
	 * variable.
	 */
	protected void closeConnector(JMXConnector ctx) {

		if (ctx != null) {

			try {
				ctx.close();
			} catch (Exception e) {
			}
			ctx = null;
		}
	}

	public static void main(String[] args) {
		WLJDBCTestUsingJMXJSPHelper obj = new WLJDBCTestUsingJMXJSPHelper();
		obj.getEgurkhaWorkManagerTest("192.168.11.212",7008,"AdminServer","weblogic","<password>","t3",true);
	}



	/**
	 * Returns [measures, debug]. Debug entries are added only when debug is true, and the entries
	 * carry HTML break tags for display.
	 */
	public ArrayList getEgurkhaWorkManagerTest(String host, int port,String serverName, String s_user,String s_password, String s_protocol, boolean debug) {

		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		ArrayList al_measures = new ArrayList();
		JMXConnector connector = null;
		try {
			ObjectName objectName = new ObjectName("com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");

			if(debug)
				debugArrayList.add("<BR> Connected after authentication");

		}catch (MalformedObjectNameException e) {
			if(debug)
				debugArrayList.add("<BR>Zentor Exception: "+e.toString());

			// connector is still null on this path, so the close has no effect; an empty measures
			// list is returned.
			closeConnector(connector); 

			// adding blank entries
			outputArrayList.add( new ArrayList());
			// Adding debug details
			outputArrayList.add( debugArrayList);
			return outputArrayList;
		}
		catch (Exception e) {
			if(debug)
				debugArrayList.add("<BR>Zentor Exception: Could not create initial context. User name and password provided in test configuration may not be correct."+e.toString());

			closeConnector(connector); 

			// adding blank entries
			outputArrayList.add( new ArrayList());
			// Adding debug details
			outputArrayList.add( debugArrayList);
			return outputArrayList;
		}

		try { 
			closeConnector(connector); 
			String jndiroot="/jndi/";
			String mserver="weblogic.management.mbeanservers.domainruntime";
			// JMXServiceURL renders as
			// service:jmx:<protocol>://host:port/jndi/weblogic.management.mbeanservers.domainruntime.
			JMXServiceURL serviceURL = new JMXServiceURL(s_protocol, host,port, jndiroot + mserver);

			Hashtable h = new Hashtable();
			h.put(Context.SECURITY_PRINCIPAL, s_user);
			h.put(Context.SECURITY_CREDENTIALS, s_password);
			// Tells JMXConnectorFactory which package holds the client provider for a non-standard
			// protocol such as t3; without it the factory cannot resolve that protocol.
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,"weblogic.management.remote");
			connector = JMXConnectorFactory.connect(serviceURL,h);
			MBeanServerConnection connection = connector.getMBeanServerConnection();

			// serverName fills the Name, ServerRuntime and Location keys; the attribute yields the
			// ObjectNames of that server's data source runtime MBeans.
			ObjectName[] jdbcRT = (ObjectName[]) connection.getAttribute(new ObjectName("com.bea:Name="+serverName+",ServerRuntime="+serverName+",Location="+serverName+",Type=JDBCServiceRuntime"), "JDBCDataSourceRuntimeMBeans");


			if (jdbcRT != null) {
				Object obj = new Object();
				int  getExecuteThreadCurrentIdleCount = -5;
				int getPendingRequestCurrentCount= 0;
				int getServicedRequestTotalCount=0;
				int getExecuteThreadCount=0;
				double percentageutilization=-5;
				int threadPoolLength=0;
				int activeExecutiveThreads = 0;
				int hoggingThreadCount = 0;
				int standByThreadCount = 0;
				double value=0;
				// Each attribute is a separate remote call. An exception here skips to the outer
				// catch, but lines already added to al_measures are still returned.
				for (int x = 0; x < jdbcRT.length; x++) {				
					Integer   ActiveConnectionsCurrentCount = (Integer) connection.getAttribute(jdbcRT[x], "ActiveConnectionsCurrentCount");
					Integer   ConnectionsTotalCount = (Integer) connection.getAttribute(jdbcRT[x], "ConnectionsTotalCount");
					String   State = (String) connection.getAttribute(jdbcRT[x], "State");
					Integer   FailuresToReconnectCount = (Integer) connection.getAttribute(jdbcRT[x], "FailuresToReconnectCount");
					Integer   ConnectionDelayTime = (Integer) connection.getAttribute(jdbcRT[x], "ConnectionDelayTime");
					Integer   ActiveConnectionsHighCount = (Integer) connection.getAttribute(jdbcRT[x], "ActiveConnectionsHighCount");
					Integer   LeakedConnectionCount = (Integer) connection.getAttribute(jdbcRT[x], "LeakedConnectionCount");
					Integer   WaitingForConnectionCurrentCount = (Integer) connection.getAttribute(jdbcRT[x], "WaitingForConnectionCurrentCount");
					Integer   WaitingForConnectionHighCount = (Integer) connection.getAttribute(jdbcRT[x], "WaitingForConnectionHighCount");
					Integer   WaitSecondsHighCount = (Integer) connection.getAttribute(jdbcRT[x], "WaitSecondsHighCount");
					String   poolName = (String) connection.getAttribute(jdbcRT[x], "Name");
					//Code for getting MaxCapacity 
					ObjectName obj_JDBCSystemResource = new ObjectName("com.bea:Name="+poolName+",Type=JDBCSystemResource");


					ObjectName obj_JDBCDataSourceBean = (ObjectName) connection.getAttribute(obj_JDBCSystemResource, "JDBCResource");
					ObjectName obj_JDBCConnectionPoolParams = (ObjectName) connection.getAttribute(obj_JDBCDataSourceBean, "JDBCConnectionPoolParams");
					Integer MaxCapacity = (Integer)connection.getAttribute(obj_JDBCConnectionPoolParams,"MaxCapacity");	


					// constructing measures	
					al_measures.add("WLJDBCTest:"+poolName+","+WaitingForConnectionCurrentCount+","+MaxCapacity+","+ActiveConnectionsCurrentCount+","+State+","+FailuresToReconnectCount+","+ConnectionsTotalCount+","+ConnectionDelayTime+","+LeakedConnectionCount+","+ActiveConnectionsHighCount+","+WaitingForConnectionHighCount+","+WaitSecondsHighCount);

				}
			} else {
				// The error text goes into the measures list, not the debug list.
				al_measures.add("ERROR : WLJDBCTest.jsp JDBC DataSource Array jdbcRT[] is null");
			}
			closeConnector(connector);

		} catch (Exception e) {
			if (debug)
				debugArrayList.add("Zentor exception  :" + e.toString());
			closeConnector(connector);
		}

		/*
		 * returning measurements
		 */

		// Adding measurements

		outputArrayList.add(al_measures);
		// Adding debug details
		outputArrayList.add(debugArrayList);
		return outputArrayList;
	}

}
