/*
 * Connects over JMX to a WebLogic runtime MBean server and walks from one named server's
 * application runtimes, through their component runtimes, down to each EJB runtime. It builds one
 * comma-separated measure line per stateless, stateful or message-driven bean. The public method
 * returns a two-element list: the measure strings first, then debug messages, which are collected
 * only when debug is true. Exceptions are caught inside the method, and the connector is closed
 * through closeConnector on every return path.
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

public class EgurkhaEjp7UsingJMXJSPHelper {
	private String entity = this.getClass().getName();

	private static final int KEY_BASE = 124;

	/**
	 * Any exception from close is swallowed. Setting ctx to null changes only this parameter, not
	 * the caller's variable.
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

	public static void main(String args[]) {
		new EgurkhaEjp7UsingJMXJSPHelper();
	}

	/**
	 * Each measure line has the form
	 * "eGurkhaWLEJB:app/ejb,kind,committed,rolledBack,timedOut,cached,waiters,timeouts,idle,inUse".
	 * For example, a stateful bean Cart in app shop with 5 commits, 1 rollback, 0 tx timeouts, 3
	 * cached, 2 waiters and 0 lock timeouts gives "eGurkhaWLEJB:shop/Cart,Stateful
	 * Session,5,1,0,3,2,0,0,0".
	 */
	public ArrayList getEgurkhaEjp7UsingJMX(String host, int port,
			String serverName, String s_user, String s_password,
			String s_protocol, boolean debug) {
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		ArrayList al_measures = new ArrayList();
		JMXConnector connector = null;
		ObjectName service;

		try {
			// The server name is placed unescaped into the key list, so a name that makes the
			// ObjectName malformed ends the call before any connection is made.
			service = new ObjectName("com.bea:Name=" + serverName
					+ ",Type=ServerRuntime");
			if (debug) {
				debugArrayList.add("<BR> Connected after authentication");
			}
		} catch (javax.management.MalformedObjectNameException e) {
			if (debug) {
				debugArrayList.add("<BR>eGurkha Exception: " + e.toString());
			}
			// The connector is still null at this point, so this close does nothing.
			closeConnector(connector);
			// An empty measures list keeps the result at two elements, so callers can always read
			// index 0 and index 1.
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (Exception e) {
			if (debug) {
				debugArrayList
						.add("<BR>eGurkha Exception:  User name and password provided in test configuration may not be correct."
								+ e.toString());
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
			JMXServiceURL serviceURL = new JMXServiceURL(s_protocol, host,
					port, jndiroot + mserver);

			Hashtable h = new Hashtable();
			h.put(Context.SECURITY_PRINCIPAL, s_user);
			h.put(Context.SECURITY_CREDENTIALS, s_password);
			// The credentials travel under the JNDI context keys, and the provider package tells
			// JMXConnectorFactory where to load the client for the given protocol.
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
					"weblogic.management.remote");
			connector = JMXConnectorFactory.connect(serviceURL, h);

			MBeanServerConnection connection = connector
					.getMBeanServerConnection();

			ObjectName[] appRT = (ObjectName[]) connection.getAttribute(service,
					"ApplicationRuntimes");

			int appLength = appRT.length;
			for (int x = 0; x < appLength; x++) {

				ObjectName[] compRT = (ObjectName[]) connection.getAttribute(
						appRT[x], "ComponentRuntimes");

				int compLength = compRT.length;
				for (int y = 0; y < compLength; y++) {

					String componentType = (String) connection.getAttribute(
							compRT[y], "Type");

					// Only EJB component runtimes are descended into. Other component types are
					// skipped without output.
					if (componentType.toString().equals("EJBComponentRuntime")) {
						ObjectName[] ejbRTs = (ObjectName[]) connection
								.getAttribute(compRT[y], "EJBRuntimes");

						int ejbLength = ejbRTs.length;

						for (int z = 0; z < ejbLength; z++) {

							// The application name is looked up again for each EJB, although it
							// depends only on x.
							String appName = (String) connection.getAttribute(
									appRT[x], "Name");
							String ejbName = (String) connection.getAttribute(
									ejbRTs[z], "Name");
							String ejbType = (String) connection.getAttribute(
									ejbRTs[z], "Type");
							ObjectName myTxRuntime = (ObjectName) connection
									.getAttribute(ejbRTs[z],
											"TransactionRuntime");

							// The transaction counters are read before the type checks, so they
							// are fetched even for a type that matches none of the three branches.
							// String.valueOf turns a null attribute into the text "null".
							String l_TransactionsCommitted = String.valueOf(connection
									.getAttribute(myTxRuntime,
											"TransactionsCommittedTotalCount"));
							String l_TransactionsRolledBack = String.valueOf(connection
									.getAttribute(myTxRuntime,
											"TransactionsRolledBackTotalCount"));
							String l_TransactionsTimedOut = String.valueOf(connection
									.getAttribute(myTxRuntime,
											"TransactionsTimedOutTotalCount"));

							if ("StatelessEJBRuntime".equals(ejbType)) {
								String ejbLabel = appName + "/"
										+ ejbName + ","
										+ "Stateless Session";
								ObjectName myPoolRuntime = (ObjectName) connection
										.getAttribute(ejbRTs[z], "PoolRuntime");
								// Stateless beans report no cache count, so a fixed "0" keeps
								// every line at the same nine numeric positions.
								String l_CachedBeansCurrent = "0";
								String l_Waiter = String.valueOf(connection.getAttribute(
										myPoolRuntime, "WaiterTotalCount"));
								String l_Timeout = String.valueOf(connection.getAttribute(
										myPoolRuntime, "TimeoutTotalCount"));
								String l_IdleBeans = String.valueOf(connection.getAttribute(
										myPoolRuntime, "IdleBeansCount"));
								String l_BeansInUse = String.valueOf(connection.getAttribute(
										myPoolRuntime, "BeansInUseCount"));

								String s_temp = null;
								s_temp = "eGurkhaWLEJB:" + ejbLabel + ","
										+ l_TransactionsCommitted + ","
										+ l_TransactionsRolledBack + ","
										+ l_TransactionsTimedOut + ","
										+ l_CachedBeansCurrent + "," + l_Waiter
										+ "," + l_Timeout + "," + l_IdleBeans
										+ "," + l_BeansInUse;
								al_measures.add(s_temp);
							}

							if ("StatefulEJBRuntime".equals(ejbType)) {
								String ejbLabel = appName + "/"
										+ ejbName + ","
										+ "Stateful Session";
								// Stateful beans take their waiter and timeout counts from the
								// locking runtime rather than a pool, and their idle and in-use
								// fields are fixed at "0".
								ObjectName myCacheRuntime = (ObjectName) connection
										.getAttribute(ejbRTs[z], "CacheRuntime");
								ObjectName myLockingRuntime = (ObjectName) connection
										.getAttribute(ejbRTs[z],
												"LockingRuntime");
								String l_CachedBeansCurrent = String.valueOf(connection
										.getAttribute(myCacheRuntime,
												"CachedBeansCurrentCount"));
								String l_Waiter = String.valueOf(connection.getAttribute(
										myLockingRuntime, "WaiterTotalCount"));
								String l_Timeout = String.valueOf(connection.getAttribute(
										myLockingRuntime, "TimeoutTotalCount"));
								String l_IdleBeans = "0";
								String l_BeansInUse = "0";

								String s_temp = null;
								s_temp = "eGurkhaWLEJB:" + ejbLabel + ","
										+ l_TransactionsCommitted + ","
										+ l_TransactionsRolledBack + ","
										+ l_TransactionsTimedOut + ","
										+ l_CachedBeansCurrent + "," + l_Waiter
										+ "," + l_Timeout + "," + l_IdleBeans
										+ "," + l_BeansInUse;
								al_measures.add(s_temp);
							}

							// Message-driven beans read the same pool attributes as stateless
							// beans and differ only in the "Message" label.
							if ("MessageDrivenEJBRuntime".equals(ejbType)) {
								String ejbLabel = appName + "/"
										+ ejbName + "," + "Message";
								ObjectName myPoolRuntime = (ObjectName) connection
										.getAttribute(ejbRTs[z], "PoolRuntime");
								String l_CachedBeansCurrent = "0";
								String l_Waiter = String.valueOf(connection.getAttribute(
										myPoolRuntime, "WaiterTotalCount"));
								String l_Timeout = String.valueOf(connection.getAttribute(
										myPoolRuntime, "TimeoutTotalCount"));
								String l_IdleBeans = String.valueOf(connection.getAttribute(
										myPoolRuntime, "IdleBeansCount"));
								String l_BeansInUse = String.valueOf(connection.getAttribute(
										myPoolRuntime, "BeansInUseCount"));

								String s_temp = null;
								s_temp = "eGurkhaWLEJB:" + ejbLabel + ","
										+ l_TransactionsCommitted + ","
										+ l_TransactionsRolledBack + ","
										+ l_TransactionsTimedOut + ","
										+ l_CachedBeansCurrent + "," + l_Waiter
										+ "," + l_Timeout + "," + l_IdleBeans
										+ "," + l_BeansInUse;
								al_measures.add(s_temp);
							}

						}
					}
				}
			}
			closeConnector(connector);
		} catch (Exception e) {
			if (debug) {
				debugArrayList.add("Egurkha exception  :" + e.toString());
			}
			closeConnector(connector);
		}
		// The order is fixed: measures at index 0, debug messages at index 1.
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;

	}

}
