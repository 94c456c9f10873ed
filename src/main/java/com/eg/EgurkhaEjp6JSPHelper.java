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

public class EgurkhaEjp6JSPHelper {
	private String entity = getClass().getName();
	private static final int BASE_OFFSET = 124;

	/***************************************************************************
	 * Method : getInitialContext
	 * 
	 * @param url
	 *            - Url for connecting the ctx or server. In this case it is
	 *            Weblogic server
	 * @param s_user
	 *            - user name for ctx
	 * @param s_pass
	 *            - user password for ctx
	 * @return Context : return a InitialContext instance
	 * @throws NamingException
	 **************************************************************************/

	protected Context getInitialContext(String url, String s_user, String s_pass)
			throws NamingException {

		Environment env = new Environment();

		env.setProviderUrl(url);

		env.setSecurityPrincipal(s_user);

		env.setSecurityCredentials(s_pass);

		return env.getInitialContext();
	}

	/***************************************************************************
	 * Method : decrypt Description : This method Decrypts the encryted password
	 * which is sent to this as parameter and return the decyrpted password
	 * 
	 * @param text
	 *            - encrypted text, ":"-separated numbers
	 * @return String - decrypted text, the input itself if it cannot be
	 *         decrypted, or null if there are no tokens
	 **************************************************************************/

	protected String decrypt(String text) {
		// Text shorter than two characters, or text with no ':', is returned unchanged, so a value
		// that was never encoded passes straight through.
		if ((text != null) && (text.length() < 2))
			return text;
		if ((text != null) && (text.indexOf(":") == -1))
			return text;

		ArrayList tokens = myTokenizer(text, ":");

		// Only a null text gets here with no tokens. Any other text reaching this point contains
		// ':' and splits into at least two tokens.
		if ((tokens == null) || (tokens.size() == 0)) {
			return null;
		}

		int total = tokens.size();
		int tokenCount = total;

		byte[] bytes = new byte[total];
		int j;
		String token = null;
		int tempVal = total - 1;

		for (int i = 0; i < tokenCount; i++) {
			token = (String) tokens.get(i);

			int val = 0;
			try {
				// Any token that is not an integer makes the whole input come back unchanged. That
				// includes an empty token from "::" or a trailing ':'.
				val = Integer.parseInt(token);
			} catch (Exception e) {
				return text;
			}

			// Each token becomes one byte as BASE_OFFSET minus the token plus three times its
			// distance from the last token. For "100:50", the first token gives 124 - 100 + 1*3 =
			// 27 and the second gives 124 - 50 + 0*3 = 74.
			j = BASE_OFFSET - val + tempVal * 3;
			tempVal--;

			// bytes are filled from the end towards the start
			total--;
			// The cast keeps only the low 8 bits, so results outside -128..127 wrap. The first
			// token ends up as the last byte.
			bytes[total] = ((byte) j);
		}

		// The bytes are read in the platform default charset.
		String decStr = new String(bytes);

		return decStr;
	}

	/***************************************************************************
	 * Method : myTokenizer Description : This method tokenizes the encryted
	 * password which is sent to this as parameter and return the Array List
	 * 
	 * @param text
	 *            - text which needs to be tokenized
	 * @param delimeter
	 *            - delimeter character
	 * @return ArrayList - ArrayList containing the tokens, or null for null or
	 *         empty text
	 **************************************************************************/

	protected ArrayList myTokenizer(String text, String delimeter) {
		if ((text == null) || (text.length() == 0))
			return null;
		// Empty fields are kept, so "a::b" gives "a", "" and "b", and a trailing delimiter adds a
		// final empty token.
		ArrayList tokens = new ArrayList();
		String sub = null;
		int start = 0;
		int end = text.indexOf(delimeter);
		for (; end >= 0;) {
			sub = text.substring(start, end);
			tokens.add(sub);
			// The delimiter must be a single character, because the next search starts one
			// position past the match.
			start = end + 1;
			end = text.indexOf(delimeter, start);
		}
		sub = text.substring(start);
		tokens.add(sub);
		return tokens;
	}

	/***************************************************************************
	 * Method : closeContext Description : This method closes the context
	 * 
	 * @param ctx
	 *            - ctx which needs to be closed
	 * @return String - error message if closing failed, otherwise an empty
	 *         string
	 **************************************************************************/

	protected String closeContext(Context ctx) {
		if (ctx != null) {
			try {
				ctx.close();
				ctx = null;
			} catch (Exception e) {
				return entity + ":closeContext: Error in Context close";
			}
		}
		// An empty string means success, or that there was no context to close. Callers treat any
		// non-blank result as an error message.
		return "";
	}

	public static void main(String[] args) {
		EgurkhaEjp6JSPHelper obj = new EgurkhaEjp6JSPHelper();

		obj.getEgurkhaEjp6Test("192.168.11.212", "7008", "weblogic",
				"<password>", "AdminServer", "t3", true, null, true);

	}

	/***************************************************************************
	 * Method : getEgurkhaEjp6Test Description : This method creates returns the
	 * EGurkha EJP6 array list
	 * 
	 * @param host
	 *            - host name of the server
	 * @param s_port
	 *            - port number
	 * @param s_user
	 *            - users of the server
	 * @param s_password
	 *            - password of the server
	 * @param s_server
	 *            - name of the server
	 * @param s_protocol
	 *            - protocol used
	 * @param debug
	 *            - debug flag
	 * @param monitoredEjbs
	 *            - names of the EJBs to report when onlySelectEjbs is set
	 * @param onlySelectEjbs
	 *            - report only the EJBs in monitoredEjbs, when that list is given
	 * @return ArrayList - ArrayList returned by this method
	 **************************************************************************/
	public ArrayList getEgurkhaEjp6Test(String host, String s_port,
			String s_user, String s_password, String s_server,
			String s_protocol, boolean debug, ArrayList monitoredEjbs,
			boolean onlySelectEjbs) {

		// The result always has two elements: the measures list at index 0 and the debug messages
		// at index 1. On any failure, index 0 is an empty list.
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();

		int port = 0;

		Context ctx = null;

		// The server name becomes part of the MBeanHome JNDI name looked up below.
		if ((s_server == null) || (s_server.equals(""))) {
			s_server = "localhome";
		}

		ArrayList al_measures = new ArrayList();
		try {
			port = Integer.parseInt(s_port);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			debugArrayList.add(nfe.toString());
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}

		try {
			ctx = getInitialContext(s_protocol + "://" + host + ":" + port,
					s_user, s_password);
			if (debug) {
				debugArrayList.add(entity
						+ ":getEgurkhaEjp6Test: context lookup created");
			}
		} catch (NoPermissionException npe) {

			if (debug) {
				debugArrayList
						.add(entity
								+ ":getEgurkhaEjp6Test Exception: User may not have sufficient permission "
								+ npe.toString());
			}

			String closeCtxErr = closeContext(ctx);
			if (closeCtxErr.trim().length() > 0) {
				debugArrayList.add(closeCtxErr);
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;

		} catch (NameNotFoundException nnf) {

			if (debug) {
				debugArrayList
						.add(entity
								+ ":getEgurkhaEjp6Test: Please check the URL. Server name <b>"
								+ s_server + "</b> is not found :"
								+ nnf.toString());
				nnf.printStackTrace();
			}

			String closeCtxErr = closeContext(ctx);
			if (closeCtxErr.trim().length() > 0) {
				debugArrayList.add(closeCtxErr);
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (CommunicationException ce) {

			if (debug) {
				debugArrayList.add(entity
						+ ":getEgurkhaEjp6Test: There is no server running at :"
						+ s_protocol + "//" + host + ":" + port + " : "
						+ ce.toString());
			}
			ce.printStackTrace();
			String closeCtxErr = closeContext(ctx);
			if (closeCtxErr.trim().length() > 0) {
				debugArrayList.add(closeCtxErr);
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (Exception e) {

			if (debug) {
				debugArrayList
						.add(entity
								+ ":getEgurkhaEjp6Test: Exception thrown while creating the Weblogic Context "
								+ e.toString());
			}
			e.printStackTrace();
			String closeCtxErr = closeContext(ctx);
			if (closeCtxErr.trim().length() > 0) {
				debugArrayList.add(closeCtxErr);
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}

		try {
			MBeanHome home = (MBeanHome) ctx
					.lookup("weblogic.management.home." + s_server);

			Set allMBeans = home.getAllMBeans();
			WebLogicMBean mBean = null;
			Object name = new Object(); // for computing the bean name
			Object txCommit = new Object(); // for computing the total
											// transaction commit count
			Object txRollback = new Object(); // for computing the total
												// transaction Rollback count
			Object txInflight = new Object(); // for computing the total
												// transaction inflight count
			Object cacheCount = new Object(); // for computing the cached beans
												// count
			Iterator it = allMBeans.iterator();

			while (it.hasNext()) {
				WebLogicMBean mbean = (WebLogicMBean) it.next();

				WebLogicObjectName objectName = mbean.getObjectName();

				// Only entity, stateful and stateless home runtime MBeans are reported. All other
				// MBean types are skipped.
				if (objectName.getType().equals("EJBEntityHomeRuntime")) {
					mBean = home.getMBean(new WebLogicObjectName(objectName
							.getCanonicalName()));
					name = mBean.getAttribute("Name");
					txCommit = mBean
							.getAttribute("TransactionsCommittedTotalCount");
					txRollback = mBean
							.getAttribute("TransactionsRolledBackTotalCount");
					txInflight = mBean
							.getAttribute("TransactionsInFlightTotalCount");
					cacheCount = mbean.getAttribute("CachedBeansCurrentCount");

					// Filtering applies only when the flag is set and a list is given. With a null
					// list every EJB is reported. Matching uses equals against the Name attribute
					// object, so list entries must equal that value.
					if (onlySelectEjbs && monitoredEjbs != null) {
						// only add if EJB is included in monitored list
						if (monitoredEjbs.contains(name)) {
							// Entity and stateful lines pad the four stateless-only counters with
							// 0, so every type carries the same number of comma-separated fields.
							al_measures.add("eGurkhaWLEJB:" + name + ", Entity,"
									+ txCommit + "," + txRollback + ","
									+ txInflight + "," + cacheCount
									+ ",0,0,0,0");
						}
					}

					else // fetch all EJBs
					{
						al_measures.add("eGurkhaWLEJB:" + name + ", Entity,"
								+ txCommit + "," + txRollback + ","
								+ txInflight + "," + cacheCount + ",0,0,0,0");
					}
				}

				else if (objectName.getType().equals(
						"EJBStatefulHomeRuntime")) {
					mBean = home.getMBean(new WebLogicObjectName(objectName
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
						// only add if EJB is included in monitored list
						if (monitoredEjbs.contains(name)) {
							al_measures
									.add("eGurkhaWLEJB:"
											+ name
											+ ",Stateful Session,"
											+ txCommit + "," + txRollback + ","
											+ txInflight + "," + cacheCount
											+ ",0,0,0,0");
						}
					} else // fetch all EJBs
					{
						al_measures
								.add("eGurkhaWLEJB:"
										+ name
										+ ",Stateful Session,"
										+ txCommit + "," + txRollback + ","
										+ txInflight + "," + cacheCount
										+ ",0,0,0,0");
					}
				} else if (objectName.getType().equals(
						"EJBStatelessHomeRuntime")) {
					mBean = home.getMBean(new WebLogicObjectName(objectName
							.getCanonicalName()));
					name = mBean.getAttribute("Name");

					txCommit = mBean
							.getAttribute("TransactionsCommittedTotalCount");
					txRollback = mBean
							.getAttribute("TransactionsRolledBackTotalCount");
					txInflight = mBean
							.getAttribute("TransactionsInFlightTotalCount");
					cacheCount = mbean.getAttribute("CachedBeansCurrentCount");
					// Waits, timeouts, idle and in-use counts are read only for stateless homes.
					Object numWaits = mbean.getAttribute("WaiterTotalCount");
					Object numTimeouts = mbean
							.getAttribute("TimeoutTotalCount");
					Object numIdle = mbean
							.getAttribute("CachedBeansIdleCurrentCount");
					Object numInUse = mbean
							.getAttribute("CachedBeansInUseCurrentCount");
					if (onlySelectEjbs && monitoredEjbs != null) {
						// only add if EJB is included in monitored list
						if (monitoredEjbs.contains(name)) {
							al_measures.add("eGurkhaWLEJB:" + name
									+ ",Stateless Session," + txCommit + ","
									+ txRollback + "," + txInflight + ","
									+ cacheCount + "," + numWaits + ","
									+ numTimeouts + "," + numIdle + ","
									+ numInUse);
						}
					}

					else // fetch all EJBs
					{
						al_measures.add("eGurkhaWLEJB:" + name
								+ ",Stateless Session," + txCommit + ","
								+ txRollback + "," + txInflight + ","
								+ cacheCount + "," + numWaits + ","
								+ numTimeouts + "," + numIdle + "," + numInUse);
					}
				}

			}

			home = null;
			// The context is closed only after the iteration, because the MBeanHome was obtained
			// through it.
			String closeCtxErr = closeContext(ctx);
			if (closeCtxErr.trim().length() > 0) {
				debugArrayList.add(closeCtxErr);
			}
		} catch (Exception e) {

			if (debug) {
				debugArrayList
						.add(entity
								+ ": getEgurkhaEjp6Test Exception thrown while processing MBeans<br>"
								+ e.toString());
			}
			e.printStackTrace();
			String closeCtxErr = closeContext(ctx);
			if (closeCtxErr.trim().length() > 0) {
				debugArrayList.add(closeCtxErr);
			}

			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);

			return outputArrayList;
		}

		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;
	}

}
