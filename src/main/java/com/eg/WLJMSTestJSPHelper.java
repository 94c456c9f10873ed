/*
 * Collects JMS server statistics from a WebLogic server through the legacy MBeanHome API and
 * returns them as text lines for a JSP page. getWLJMSTest parses the port and runs the password
 * through decrypt. It then opens a JNDI context with getInitialContext, looks up the server's
 * MBeanHome and reads every JMSServerRuntime MBean. Each failure path closes the context through
 * closeContext and returns early. The two result lists have the same layout on success and
 * failure, so callers can always read index 0 and index 1.
 */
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
import weblogic.management.runtime.JMSServerRuntimeMBean;

public class WLJMSTestJSPHelper {

	/**
	 * Fully qualified class name, used as the prefix of every debug and error message so each line
	 * shows where it came from.
	 */
	private String entity;

	public WLJMSTestJSPHelper() {
		entity = getClass().getName();
	}

	protected Context getInitialContext(String url, String s_user, String s_pass) throws NamingException {
		Environment env = new Environment();

		env.setProviderUrl(url);
		env.setSecurityPrincipal(s_user);
		env.setSecurityCredentials(s_pass);
		return env.getInitialContext();
	}

	/**
	 * A value with at least two characters and at least one ':' is treated as colon-separated
	 * integers; anything else is returned as given. Null skips both early checks, and myTokenizer
	 * returns null for it, so the result is null.
	 */
	protected String decrypt(String input) {
		if (input != null && input.length() < 2) {
			return input;
		}

		if (input != null && input.indexOf(":") == -1) {
			return input;
		}

		// first convert each token delimited by ':' into a byte
		ArrayList tokens = myTokenizer(input, ":");

		if (tokens == null || tokens.size() == 0) {
			return null;
		}

		int count = tokens.size();
		int length = count;

		// Example: "10:20" gives count 2 and i starting at 1. Token "10" gives 124-10+1*3=117,
		// stored in bytes[1]; token "20" gives 124-20+0=104, stored in bytes[0]; the result is
		// built from {104,117}.
		byte bytes[] = new byte[ count ];

		String token = null;
		int num;
		int i = count - 1;
		int decimalValue;

		for (int idx = 0; idx < length; idx++) {
			// extract the encrypted number from each token
			token = (String) tokens.get(idx);
			num = 0;

			try {
				num = Integer.parseInt(token);
			} catch (Exception e) {
				// One non-numeric token, including an empty one from "a::b", makes the whole input
				// come back unchanged.
				return input;
			}

			// decrypt into a byte
			decimalValue = SHIFT - num + i * 3;
			// Filling the array from its end reverses the token order, while i drops in step so
			// the last token gets offset 0.
			bytes[ --count ] = (byte) decimalValue;
			i--;
		}
		// The bytes are turned into text with the platform default charset.
		String decStr = new String(bytes);
		return decStr;
	}

	/**
	 * Splits on every delimiter and keeps empty pieces: "a::b" gives ["a","","b"], and a trailing
	 * delimiter gives a trailing "". Null or empty input returns null. Moving past each match by
	 * one character means only a one-character delimiter such as ':' splits as expected.
	 */
	protected ArrayList myTokenizer(String input, String delimiter) {
		if (input == null || input.length() == 0) {
			return null;
		}

		ArrayList a = new ArrayList();
		String sub = null;

		int i = 0;
		int idx = input.indexOf(delimiter);

		while (idx >= 0) {
			sub = input.substring(i, idx);
			a.add(sub);
			i = idx + 1;
			idx = input.indexOf(delimiter, i);
		}

		sub = input.substring(i);
		a.add(sub);
		return a;
	}

	/**
	 * Returns "" when ctx is null or closes cleanly, otherwise an error message. Callers append
	 * the result to the debug list only when it is non-blank.
	 */
	protected String closeContext(Context ctx) {
		if (ctx != null) {
			try {
				ctx.close();
				ctx = null;
			} catch (Exception ex) {
				return entity + ":" + "closeContext" + ": " + "Error in Context close";
			}
		}
		return "";
	}

	public static void main(String[] args) {
		WLJMSTestJSPHelper obj = new WLJMSTestJSPHelper();

		obj.getWLJMSTest("192.168.11.212", "7008", "weblogic", "<password>", "AdminServer", "t3", true);
	}

	private static final int SHIFT = 124;

	/**
	 * Returns a two-element list: index 0 holds the measure lines, which are empty on any failure,
	 * and index 1 holds the debug strings, some with HTML breaks.
	 */
	public ArrayList getWLJMSTest(String host, String s_port, String s_user, String s_password, String s_server, String s_protocol, boolean debug) {
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		int port = 0;

		MBeanHome home = null;
		Context ctx = null;
		Set JMSRuntimes = null;

		// A null or empty server name falls back to "localhome", which becomes part of the JNDI
		// lookup name below.
		if (s_server == null || s_server.equals("")) {
			s_server = "localhome";
		}
		ArrayList al_measures = new ArrayList();

		try {
			// The port is checked before any connection is made; a bad value is reported even when
			// debug is false, and there is no context to close yet.
			port = Integer.parseInt(s_port);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			debugArrayList.add(nfe.toString() + "");
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		try {
			// Plain passwords pass through decrypt unchanged, so both plain and colon-encoded
			// forms are accepted.
			s_password = decrypt(s_password);
			ctx = getInitialContext(s_protocol + "://" + host + ":" + port, s_user, s_password);
			home = (MBeanHome) ctx.lookup("weblogic.management.home." + s_server);
			// Get all JMS server runtime MBeans of this server
			JMSRuntimes = home.getMBeansByType("JMSServerRuntime");

			// A server with no JMS servers is not an error: an empty measure list is returned
			// after closing the context.
			if (JMSRuntimes == null || JMSRuntimes.size() == 0) {
				if (debug) {
					debugArrayList.add(entity + ":" + "getWLJMSTest" + ": " + "<BR>" + " no JMS server configured " + "<BR>");
				}
				if (closeContext(ctx).trim().length() > 0) {
					debugArrayList.add(closeContext(ctx));
				}
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return outputArrayList;
			}
			if (debug) {
				debugArrayList.add(entity + ":" + "getWLJMSTest" + ": " + "context lookup created");
			}
		} catch (NoPermissionException npe) {
			// The three NamingException subclasses must be caught before Exception, or the
			// compiler rejects the later clauses; each one adds its own hint.
			if (debug) {
				debugArrayList.add(entity + ":" + "getWLJMSTest" + " Exception: User may not have sufficient permission " + npe.toString() + "");
			}
			if (closeContext(ctx).trim().length() > 0) {
				debugArrayList.add(closeContext(ctx));
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (NameNotFoundException nnf) {
			if (debug) {
				debugArrayList.add(entity + ":" + "getWLJMSTest" + ": " + "Please check the URL. Server name <b>" + s_server + "</b> is not found :" + nnf.toString() + "");
				nnf.printStackTrace();
			}
			if (closeContext(ctx).trim().length() > 0) {
				debugArrayList.add(closeContext(ctx));
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (CommunicationException ce) {
			if (debug) {
				debugArrayList.add(entity + ":" + "getWLJMSTest" + ": " + "There is no server running at :" + s_protocol + "//" + host + ":" + port + " : " + ce.toString() + "");
			}
			ce.printStackTrace();
			if (closeContext(ctx).trim().length() > 0) {
				debugArrayList.add(closeContext(ctx));
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (Exception e) {
			if (debug) {
				debugArrayList.add(entity + ":" + "getWLJMSTest" + ": " + "Exception thrown while creating the Weblogic Context " + e.toString() + "");
			}
			e.printStackTrace();
			if (closeContext(ctx).trim().length() > 0) {
				debugArrayList.add(closeContext(ctx));
			}
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		try {

			// Debug mode lists only seven of the counters, while the measure line carries all
			// twelve.
			Iterator i = JMSRuntimes.iterator();
			while (i.hasNext()) {
				JMSServerRuntimeMBean jsr = (JMSServerRuntimeMBean) i.next();
				if (debug) {
					debugArrayList.add("<br>Bytes current count        : " + jsr.getBytesCurrentCount());
					debugArrayList.add("<br>Bytes pending count        : " + jsr.getBytesPendingCount());
					debugArrayList.add("<br>Destinations current count : " + jsr.getDestinationsCurrentCount());
					debugArrayList.add("<br>Messages received count    : " + jsr.getMessagesReceivedCount());
					debugArrayList.add("<br>Messages current count     : " + jsr.getMessagesCurrentCount());
					debugArrayList.add("<br>Messages pending count     : " + jsr.getMessagesPendingCount());
					debugArrayList.add("<br>Session pools current count: " + jsr.getSessionPoolsCurrentCount());
				}
				// Format: "WLJMSTest:" plus name, then bytes received, current, pending and high;
				// messages received, current, pending and high; destinations current and high;
				// session pools current and high, all comma-separated.
				String output = "WLJMSTest:" + jsr.getName() + "," + jsr.getBytesReceivedCount() + "," + jsr.getBytesCurrentCount() + "," + jsr.getBytesPendingCount() + "," + jsr.getBytesHighCount() + "," + jsr.getMessagesReceivedCount() + "," + jsr.getMessagesCurrentCount() + "," + jsr.getMessagesPendingCount() + "," + jsr.getMessagesHighCount() + "," + jsr.getDestinationsCurrentCount() + "," + jsr.getDestinationsHighCount() + "," + jsr.getSessionPoolsCurrentCount() + "," + jsr.getSessionPoolsHighCount();
				al_measures.add(output);
			}

			home = null;
			// On success a close failure is only recorded, and the measures already gathered are
			// still returned.
			if (closeContext(ctx).trim().length() > 0) {
				debugArrayList.add(closeContext(ctx));
			}
		} catch (Exception e) {
			if (debug) {
				debugArrayList.add(entity + ":" + "getWLJMSTest" + ": " + "Exception thrown while processing MBeans<br>" + e.toString() + "");
			}
			e.printStackTrace();
			if (closeContext(ctx).trim().length() > 0) {
				debugArrayList.add(closeContext(ctx));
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
