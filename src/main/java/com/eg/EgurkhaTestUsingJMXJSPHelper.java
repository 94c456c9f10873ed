/*
 * Gathers the same execute-queue summary as EgurkhaTestJSPHelper, but through a JMX remote
 * connector rather than a JNDI MBeanHome. getEgurkhaTestUsingJMX builds the ServerRuntime object
 * name, connects to the runtime MBean server, reads the ExecuteQueueRuntimes attribute, and then
 * queries each queue's name and counts; closeConnector releases the connector on each path.
 * Connection or read failures do not return early: they fall through to the final return with an
 * empty measure list and any debug messages.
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

public class EgurkhaTestUsingJMXJSPHelper {
	private String entity = this.getClass().getName();

	
	/**
	 * Swallows any close failure, so callers cannot tell whether the close succeeded. A null
	 * connector is ignored, and setting ctx to null changes only the parameter.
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

	/**
	 * Only constructs an instance and makes no call.
	 */
	public static void main(String[] args) {
		EgurkhaTestUsingJMXJSPHelper obj = new EgurkhaTestUsingJMXJSPHelper();

	}// End of Main

	/**
	 * Unlike the JNDI helpers, this method takes port as an int and sends s_password without
	 * decrypt. s_server goes verbatim into the object name, so a value such as "a,b" makes it
	 * malformed and returns at once.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getEgurkhaTestUsingJMX(String host, int port, String s_server,
			String s_user, String s_password, String s_protocol,
			boolean debug) {

		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();

		ArrayList al_measures = new ArrayList();

		JMXConnector connector = null;

		ObjectName service = null;

		try {
			service = new ObjectName("com.bea:Name=" + s_server
					+ ",Type=ServerRuntime"); 

			
			if(debug) debugArrayList.add("<BR> Connected after authentication");
		} catch (MalformedObjectNameException e) {
			if(debug) debugArrayList.add("<BR>eGurkha Exception: " + e.toString());
			closeConnector(connector);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (Exception e) {
			if(debug) debugArrayList
					.add("<BR>eGurkha Exception: . User name and password provided  in test configuration may not be correct."
					+ e.toString());
			closeConnector(connector);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}

		// Now connecting and getting the Execute Queue Name,
		// Pending Request Count and Serviced Request Count.

		try {
			// connector is still null at this point, so this close has no effect.
			closeConnector(connector);
			String jndiroot = "/jndi/";
			String mserver = "weblogic.management.mbeanservers.runtime";
			JMXServiceURL serviceURL = new JMXServiceURL(s_protocol, host,
					port, jndiroot + mserver);
			Hashtable props = new Hashtable();
			props.put("java.naming.security.principal", s_user);
			props.put("java.naming.security.credentials", s_password);
			// Tells JMXConnectorFactory where to find the protocol's connector provider; principal
			// and credentials travel under the standard JNDI environment keys.
			props.put("jmx.remote.protocol.provider.pkgs",
					"weblogic.management.remote");
			
			connector = JMXConnectorFactory.connect(serviceURL, props);
			MBeanServerConnection connection = connector
					.getMBeanServerConnection();
			
			if (debug)
				debugArrayList.add("<BR> This is after establishing the connection "
						+ connection);

			try {
				// Yields the object names of the server's execute queues. A failed read or a null
				// result ends in the inner catch, with no measure line.
				ObjectName[] executeQueueRuntimes = (ObjectName[]) connection
						.getAttribute(service, "ExecuteQueueRuntimes");
				int exeQRTLength = executeQueueRuntimes.length;
				String output = "";
				long heapFree = -5;
				long heapTotal = -5;

				String exe_queueName = "";
				Integer pendingReq = 0;
				Integer totalPending = new Integer(0);
				String servicedString = "";

				for (int i = 0; i < exeQRTLength; i++) {
					exe_queueName = (String) connection.getAttribute(
							executeQueueRuntimes[i], "Name");

					pendingReq = (Integer) connection.getAttribute(
							executeQueueRuntimes[i],
							"PendingRequestCurrentCount");
					// Sum with unboxing; a null PendingRequestCurrentCount would throw here and
					// also end in the inner catch.
					totalPending = totalPending + pendingReq;
					Integer servicedReq = (Integer) connection.getAttribute(
							executeQueueRuntimes[i],
							"ServicedRequestTotalCount");
					servicedString += "|" + exe_queueName + "#" + servicedReq;

				}

				// Adding 2 more metrics FreeMemory and TotalMemory
				Runtime rt = Runtime.getRuntime();
				heapTotal = rt.totalMemory();
				heapFree = rt.freeMemory();

				// Same line format as EgurkhaTestJSPHelper; the heap figures again describe the
				// JVM running this method.
				output = "eGurkhaNEWPERF:" + totalPending + ","
						+ servicedString + "," + heapTotal + "," + heapFree;

				al_measures.add(output);
				// Closing the Connector
				closeConnector(connector);

			} catch (Exception ex) {

				// Failures after connecting are reported only in debug mode and then fall through
				// to the shared return.
				if (debug) {
					debugArrayList
							.add(" <BR>************* Could't able to get the measures from ServerRunTime ****************** \n\n\n"
									+ ex.toString());
					ex.printStackTrace();
				}
				closeConnector(connector);
			}
		} catch (Exception e) {

			if (debug) {
				debugArrayList.add("Egurkha exception  :" + e.toString());
				e.printStackTrace();
			}

			closeConnector(connector);
		}

		// Reached on success and on every connection or read failure; al_measures stays empty
		// unless the line was built.
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;

	}

}// End of the Class
