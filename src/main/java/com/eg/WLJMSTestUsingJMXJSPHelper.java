/*
 * Gathers the same JMS server statistics as the MBeanHome-based helper, but over a JMX remote
 * connection to WebLogic's runtime MBean server. getWLJMSTestUsingJMX first builds the
 * ServerRuntime ObjectName. It then connects with the given credentials and walks from
 * ServerRuntime to its JMSRuntime to every JMS server, reading thirteen attributes from each. The
 * results come back in the same two-list layout, measure lines then debug strings, as the other
 * helper's lines.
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

public class WLJMSTestUsingJMXJSPHelper {

	private String entity;

	public WLJMSTestUsingJMXJSPHelper() {
		entity = getClass().getName();
	}

	/**
	 * Close errors are swallowed and a null connector is ignored, so it may be called on any path,
	 * including repeatedly.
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
		new WLJMSTestUsingJMXJSPHelper();
	}

	/**
	 * The port is already an int here. The result is always [measure lines, debug strings], and
	 * the measure list may be partial or empty after a failure.
	 */
	public ArrayList getWLJMSTestUsingJMX(String host, int port, String s_server, String s_user, String s_password, String s_protocol, boolean debug) {
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		ArrayList al_measures = new ArrayList();

		JMXConnector connector = null;
		ObjectName service;
		try {
			// A server name containing ',' yields a key without '=', which ObjectName rejects as
			// malformed and which makes the method return early.
			service = new ObjectName("com.bea:Name=" + s_server + "," + "Type=ServerRuntime");
			if (debug) {
				debugArrayList.add("<BR> Connected after authentication");
			}
		} catch (MalformedObjectNameException e) {
			if (debug) {
				debugArrayList.add("<BR>Zentrix Exception: " + e.toString());
			}
			closeConnector(connector);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (Exception e) {
			if (debug) {
				debugArrayList.add("<BR>Zentrix Exception: . User name and password provided in test configuration may not be correct." + e.toString());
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
			// Targets WebLogic's runtime MBean server, bound in JNDI under
			// /jndi/weblogic.management.mbeanservers.runtime.
			JMXServiceURL serviceURL = new JMXServiceURL(s_protocol, host, port, jndiroot + mserver);

			java.util.Hashtable env = new java.util.Hashtable();
			env.put(Context.SECURITY_PRINCIPAL, s_user);
			env.put(Context.SECURITY_CREDENTIALS, s_password);
			// Tells JMXConnectorFactory to look for the protocol's client provider under the
			// weblogic.management.remote package.
			env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
			connector = JMXConnectorFactory.connect(serviceURL, env);
			MBeanServerConnection connection = connector.getMBeanServerConnection();
			if (debug) {
				debugArrayList.add("<BR> This is after establishing the connection " + connection);
			}

			try {

				// Navigation runs ServerRuntime to its JMSRuntime ObjectName, then to the array of
				// JMS server ObjectNames; each hop is a remote getAttribute call.
				ObjectName jmsRuntime = (ObjectName) connection.getAttribute(service, "JMSRuntime");
				ObjectName[] jmsServers = (ObjectName[]) connection.getAttribute(jmsRuntime, "JMSServers");

				if (debug) {
					debugArrayList.add("<BR> nt \u2014\u2014\u2013Total Targeted JmsServers = " + jmsServers.length);
				}

				for (int y = 0; y < jmsServers.length; y++) {

					String name = (String) connection.getAttribute(jmsServers[y], "Name");
					// String.valueOf turns a null attribute value into the text "null" instead of
					// failing.
					String BytesReceivedCount = String.valueOf(connection.getAttribute(jmsServers[y], "BytesReceivedCount"));
					String BytesCurrentCount = String.valueOf(connection.getAttribute(jmsServers[y], "BytesCurrentCount"));
					String BytesPendingCount = String.valueOf(connection.getAttribute(jmsServers[y], "BytesPendingCount"));
					String BytesHighCount = String.valueOf(connection.getAttribute(jmsServers[y], "BytesHighCount"));
					String MessagesReceivedCount = String.valueOf(connection.getAttribute(jmsServers[y], "MessagesReceivedCount"));
					String MessagesCurrentCount = String.valueOf(connection.getAttribute(jmsServers[y], "MessagesCurrentCount"));
					String MessagesPendingCount = String.valueOf(connection.getAttribute(jmsServers[y], "MessagesPendingCount"));
					String MessagesHighCount = String.valueOf(connection.getAttribute(jmsServers[y], "MessagesHighCount"));
					String DestinationsCurrentCount = String.valueOf(connection.getAttribute(jmsServers[y], "DestinationsCurrentCount"));
					String DestinationsHighCount = String.valueOf(connection.getAttribute(jmsServers[y], "DestinationsHighCount"));
					String SessionPoolsCurrentCount = String.valueOf(connection.getAttribute(jmsServers[y], "SessionPoolsCurrentCount"));
					String SessionPoolsHighCount = String.valueOf(connection.getAttribute(jmsServers[y], "SessionPoolsHighCount"));
					if (debug) {
						debugArrayList.add("<BR> --> JMSServer Name: " + name);
						debugArrayList.add("<BR> --> BytesReceivedCount: " + BytesReceivedCount);
						debugArrayList.add("<BR> --> BytesCurrentCount: " + BytesCurrentCount);
						debugArrayList.add("<BR> --> BytesPendingCount: " + BytesPendingCount);
						debugArrayList.add("<BR> --> BytesHighCount: " + BytesHighCount);
						debugArrayList.add("<BR> --> MessagesReceivedCount: " + MessagesReceivedCount);
						debugArrayList.add("<BR> --> MessagesCurrentCount: " + MessagesCurrentCount);
						debugArrayList.add("<BR> --> MessagesPendingCount: " + MessagesPendingCount);
						debugArrayList.add("<BR> --> MessagesHighCount: " + MessagesHighCount);
						debugArrayList.add("<BR> --> DestinationsCurrentCount: " + DestinationsCurrentCount);
						debugArrayList.add("<BR> --> DestinationsHighCount: " + DestinationsHighCount);
						debugArrayList.add("<BR> --> SessionPoolsCurrentCount Name: " + SessionPoolsCurrentCount);
						debugArrayList.add("<BR> --> SessionPoolsHighCount: " + SessionPoolsHighCount);
					}

					// Same field order as the other helper's measure line, so consumers can parse
					// both alike.
					String output = "WLJMSTest:" + name + "," + BytesReceivedCount + "," + BytesCurrentCount + "," + BytesPendingCount + "," + BytesHighCount + "," + MessagesReceivedCount + "," + MessagesCurrentCount + "," + MessagesPendingCount + "," + MessagesHighCount + "," + DestinationsCurrentCount + "," + DestinationsHighCount + "," + SessionPoolsCurrentCount + "," + SessionPoolsHighCount;
					al_measures.add(output);

				}
			} catch (Exception ex) {
				// This message is recorded even when debug is false. Lines built before the
				// failure stay in the measure list and are still returned.
				debugArrayList.add(" <BR>************* Could't able to get the measures from ServerRunTime ****************** \n\n\n" + ex.toString());
				if (debug) {
					ex.printStackTrace();
				}
				closeConnector(connector);
			}
			closeConnector(connector);
		} catch (Exception e) {
			// Reached on URL, connect or authentication failures; the measure list stays empty and
			// the connector is closed if it was opened.
			debugArrayList.add("Zentrix exception  :" + e.toString());
			closeConnector(connector);
		}
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;
	}

}
