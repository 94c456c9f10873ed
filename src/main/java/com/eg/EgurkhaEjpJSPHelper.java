package com.eg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;

import weblogic.jndi.Environment;
import weblogic.management.MBeanHome;
import weblogic.management.WebLogicMBean;
import weblogic.management.WebLogicObjectName;

/**
 * Gathers EJB home runtime measures through a WebLogic JNDI context and MBeanHome, returning them
 * with debug messages.
 */
public class EgurkhaEjpJSPHelper {
	private String entity = this.getClass().getName();

	private static final int KEY_BASE = 124;

	// Context Creation for localHome or RemoteHome server
	protected Context getInitialContext(String url, String s_user,
			String s_pass) throws NamingException {
		// Configure the environment and create the context
		Environment env = new Environment();
		env.setProviderUrl(url);
		env.setSecurityPrincipal(s_user);
		env.setSecurityCredentials(s_pass);
		return env.getInitialContext();
	}

	/**
	 * Null input gives null. Input shorter than two characters, input without ':' and input with
	 * any non-integer token, including an empty one, are returned unchanged. Otherwise each
	 * ':'-separated integer yields one byte.
	 */
	protected String decrypt(String str) {

		// return str unchanged if it is shorter than two characters

		if (str != null && str.length() < 2) {
			return str;
		}

		if (str != null && str.indexOf(":") == -1) {
			return str;
		}

		ArrayList tokens = myTokenizer(str, ":");

		if (tokens == null || tokens.size() == 0) {
			return null;
		}

		int count = tokens.size();
		int total = count;
		byte[] bytes = new byte[count];
		String token = null;
		int pos = count - 1;
		int value = 0;
		int code = 0;

		for (int idx = 0; idx < total; idx++) {

			token = (String) tokens.get(idx);
			value = 0;

			try {
				value = Integer.parseInt(token);
			} catch (Exception e) {
				return str;
			}

			// pos equals the index written, so token idx is stored at bytes[count-1-idx] with
			// offset pos*3. For "100:124": 124-100+3=27 goes to bytes[1], and 124-124+0=0 goes to
			// bytes[0]. The cast keeps only the low 8 bits.
			code = (KEY_BASE - value + (pos * 3));
			pos--;

			count--;
			bytes[count] = (byte) code;
		}

		String decStr = new String(bytes);
		return decStr;

	}

	// tokenizer

	protected ArrayList myTokenizer(String str, String delimiter) {

		if (str == null || str.length() == 0) {
			return null;
		}

		ArrayList parts = new ArrayList();
		String sub = null;
		int start = 0;

		int found = str.indexOf(delimiter);

		while (found >= 0) {
			sub = str.substring(start, found);
			parts.add(sub);
			start = found + 1;
			found = str.indexOf(delimiter, start);
		}

		sub = str.substring(start);
		parts.add(sub);

		return parts;

	}

	// Close the Context connection

	protected String closeContext(Context ctx) {
		if (ctx != null) {
			try {
				ctx.close();
				ctx = null;
			} catch (Exception e) {
				return entity + ":closeContext: Error in Context close";
			}
		}
		return "";
	}

	public static void main(String args[]) {
		EgurkhaEjpJSPHelper obj = new EgurkhaEjpJSPHelper();
		obj.getEgurkhaEjpTest("203.0.113.10", "7008", "weblogic",
				"password", "AdminServer", "t3", true, null, true);
	}

	/**
	 * Returns the same two-element shape: measures first, debug messages second. The measure
	 * filter applies only when onlySelectEjbs is true and monitoredEjbs is non-null. The EJB's
	 * Name attribute is matched with equals.
	 */
	public ArrayList getEgurkhaEjpTest(String host, String s_port,
			String s_user, String s_password, String s_server,
			String s_protocol, boolean debug, ArrayList monitoredEjbs,
			boolean onlySelectEjbs) {
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		int port = 0;
		javax.naming.Context ctx = null;
		if (s_server == null || s_server.equals("")) {
			s_server = "localhome";
		}
		ArrayList al_measures = new ArrayList();

		try {
			// A bad port returns at once, and its message is added even when debug is false.
			port = Integer.parseInt(s_port);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			debugArrayList.add(nfe.toString());
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}

		// Create the Weblogic context
		try {
			ctx = getInitialContext(s_protocol + "://" + host + ":" + port,
					s_user, s_password);
			if (debug) {
				debugArrayList.add(entity
						+ ":getEgurkhaEjpTest: context lookup created");
			}

		} catch (NoPermissionException npe) {
			if (debug) {
				debugArrayList
						.add(entity
								+ ":getEgurkhaEjpTest Exception: User may not have sufficient permission "
								+ npe.toString());
			}
			String outputStr = closeContext(ctx);
			if (outputStr.trim().length() > 0) {
				debugArrayList.add(outputStr);
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (NameNotFoundException nnf) {
			if (debug) {
				debugArrayList
						.add(entity
								+ ":getEgurkhaEjpTest: Please check the URL. Server name <b>"
								+ s_server + "</b> is not found :"
								+ nnf.toString());
				nnf.printStackTrace();
			}
			String outputStr = closeContext(ctx);
			if (outputStr.trim().length() > 0) {
				debugArrayList.add(outputStr);
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (CommunicationException ce) {
			if (debug) {
				debugArrayList.add(entity
						+ ":getEgurkhaEjpTest: There is no server running at :"
						+ s_protocol + "//" + host + ":" + port + " : "
						+ ce.toString());
			}
			ce.printStackTrace();

			String outputStr = closeContext(ctx);
			if (outputStr.trim().length() > 0) {
				debugArrayList.add(outputStr);
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;

		} catch (Exception e) {
			if (debug) {
				debugArrayList
						.add(entity
								+ ":getEgurkhaEjpTest: Exception thrown while creating the Weblogic Context "
								+ e.toString());
			}
			e.printStackTrace();
			String outputStr = closeContext(ctx);
			if (outputStr.trim().length() > 0) {
				debugArrayList.add(outputStr);
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}

		MBeanHome home;

		try {

			// The lookup name is fixed; s_server only appears in messages.
			home = (MBeanHome) ctx
					.lookup("weblogic.management.home.localhome");

			Set allMBeans = home.getAllMBeans();
			Object name = new Object();
			Object txCommit = new Object();
			Object txRollback = new Object();
			Object txInflight = new Object();
			Object cacheCount = new Object();

			Iterator it = allMBeans.iterator();

			for (; it.hasNext();) {
				WebLogicMBean mbean = (WebLogicMBean) it.next();

				WebLogicObjectName objectName = mbean.getObjectName();

				// Here the fourth numeric field is the in-flight count, not the timed-out count of
				// the JMX helper. Entity and stateful rows send the last four fields as "0". The
				// Entity kind field carries a leading space.
				if (objectName.getType().equals("EJBEntityHomeRuntime")) {
					WebLogicMBean mBean = home
							.getMBean(new WebLogicObjectName(objectName
									.getCanonicalName()));
					name = mBean.getAttribute("Name");
					txCommit = mBean
							.getAttribute("TransactionsCommittedTotalCount");
					txRollback = mBean
							.getAttribute("TransactionsRolledBackTotalCount");
					txInflight = mBean
							.getAttribute("TransactionsInFlightTotalCount");
					// The cached count is read from the iterated MBean, while the transaction
					// counts come from the one re-fetched by canonical name.
					cacheCount = mbean.getAttribute("CachedBeansCurrentCount");

					if (onlySelectEjbs && monitoredEjbs != null) {
						if (monitoredEjbs.contains(name)) {

							al_measures.add("eGurkhaWLEJB:" + name
									+ ", Entity," + txCommit + ","
									+ txRollback + "," + txInflight + ","
									+ cacheCount + "," + "0" + "," + "0" + ","
									+ "0" + "," + "0");
						}

					} else {
						al_measures.add("eGurkhaWLEJB:" + name + ", Entity,"
								+ txCommit + "," + txRollback + "," + txInflight
								+ "," + cacheCount + "," + "0" + "," + "0"
								+ "," + "0" + "," + "0");

					}
				} else if (objectName.getType().equals("EJBStatefulHomeRuntime")) {
					WebLogicMBean mBean = home
							.getMBean(new WebLogicObjectName(objectName
									.getCanonicalName()));
					name = mBean.getAttribute("Name");
					txCommit = mBean
							.getAttribute("TransactionsCommittedTotalCount");
					txRollback = mBean
							.getAttribute("TransactionsRolledBackTotalCount");
					txInflight = mBean
							.getAttribute("TransactionsInFlightTotalCount");
					cacheCount = mbean.getAttribute("CachedBeansCurrentCount");

					if (onlySelectEjbs && monitoredEjbs != null) {
						if (monitoredEjbs.contains(name)) {
							al_measures.add("eGurkhaWLEJB:" + name
									+ ",Stateful Session,"
									+ txCommit + "," + txRollback + ","
									+ txInflight + "," + cacheCount + "," + "0"
									+ "," + "0" + "," + "0" + "," + "0");

						}
					} else {

						al_measures.add("eGurkhaWLEJB:" + name
								+ ",Stateful Session,"
								+ txCommit + "," + txRollback + "," + txInflight
								+ "," + cacheCount + "," + "0" + "," + "0"
								+ "," + "0" + "," + "0");

					}
				} else if (objectName.getType().equals("EJBStatelessHomeRuntime")) {

					WebLogicMBean mBean = home
							.getMBean(new WebLogicObjectName(objectName
									.getCanonicalName()));
					name = mBean.getAttribute("Name");
					txCommit = mBean
							.getAttribute("TransactionsCommittedTotalCount");
					txRollback = mBean
							.getAttribute("TransactionsRolledBackTotalCount");
					txInflight = mBean
							.getAttribute("TransactionsInFlightTotalCount");
					cacheCount = mbean.getAttribute("CachedBeansCurrentCount");
					// Only stateless homes report waiter, timeout, idle and in-use counts.
					Object numWaits = mbean.getAttribute("WaiterTotalCount");
					Object numTimeouts = mbean
							.getAttribute("TimeoutTotalCount");
					Object numIdle = mbean
							.getAttribute("CachedBeansIdleCurrentCount");
					Object numInUse = mbean
							.getAttribute("CachedBeansInUseCurrentCount");

					if (onlySelectEjbs && monitoredEjbs != null) {
						if (monitoredEjbs.contains(name)) {
							al_measures.add("eGurkhaWLEJB:" + name
									+ ",Stateless Session," + txCommit + ","
									+ txRollback + "," + txInflight + ","
									+ cacheCount + "," + numWaits + ","
									+ numTimeouts + "," + numIdle + ","
									+ numInUse);

						}
					} else {
						al_measures.add("eGurkhaWLEJB:" + name
								+ ",Stateless Session," + txCommit + ","
								+ txRollback + "," + txInflight + ","
								+ cacheCount + "," + numWaits + ","
								+ numTimeouts + "," + numIdle + "," + numInUse);
					}
				}
			}
			home = null;
			String outputStr = closeContext(ctx);
			if (outputStr.trim().length() > 0) {
				debugArrayList.add(outputStr);
			}
		} catch (Exception e) {
			if (debug) {
				debugArrayList
						.add(entity
								+ ": Exception thrown while processing MBeans<br>"
								+ e.toString());
			}
			e.printStackTrace();
			String outputStr = closeContext(ctx);
			if (outputStr.trim().length() > 0) {
				debugArrayList.add(outputStr);
			}
			// Unlike a bad port, any failure while reading MBeans drops all measures gathered so
			// far, and an empty list is returned.
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}

		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;

	}

}
