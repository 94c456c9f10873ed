/*
 * Reads six user-lockout counters from a WebLogic server over remote JMX and returns them as one
 * formatted measure string. getWLSecurityTestUsingJMX builds the ServerRuntime object name,
 * connects to the runtime MBean server with the given credentials, then walks from
 * ServerSecurityRuntime to DefaultRealmRuntime to UserLockoutManagerRuntime and reads each
 * counter. The result is a two-element list: the measures list first, then the debug messages.
 * closeConnector releases the connector after both success and caught failures.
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

public class WLSecurityTestUsingJMXJSPHelper {
	private String entity = this.getClass().getName();
	
	/**
	 * Ignores a null connector and swallows any close failure, so it can be called on any path
	 * without raising a new error.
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

	public static void main(String [] args) {
	
		WLSecurityTestUsingJMXJSPHelper obj = new WLSecurityTestUsingJMXJSPHelper();
		// Runs one collection against a fixed host and port with the t3 protocol and debug off,
		// then prints the returned two-element list.
		System.out.println(obj.getWLSecurityTestUsingJMX("192.168.9.166",7001,"AdminServer", "weblogic", "<password>", "t3", false));
	}
	/**
	 * serverName is inserted into the object name as is. Debug messages are collected only when
	 * debug is true. Index 0 of the result holds at most one measure string.
	 */
	public  ArrayList getWLSecurityTestUsingJMX(String host, int port, String serverName,
	String s_user, String s_password, String s_protocol, boolean debug) {
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		ArrayList al_measures = new ArrayList();
		ObjectName service;
		JMXConnector connector = null;
        try {
            // A serverName holding ',' or '=' or other characters that are not valid in a key
            // value throws MalformedObjectNameException here, and the method returns with empty
            // measures.
            service = new ObjectName("com.bea:Name=" + serverName
                                     + ",Type=ServerRuntime");
			if (debug) debugArrayList.add("<BR> Connected after authentication");
        } catch (MalformedObjectNameException e) {
			if (debug) debugArrayList.add("<BR>eGurkha Exception: while creating the service "+e.toString());
			closeConnector(connector);
			// Every early return keeps the same shape, an empty measures list followed by the
			// debug list, so callers can always read index 0 and 1.
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
        } catch (Exception e) {
			if (debug) debugArrayList.add("<BR>eGurkha Exception: . User name and password provided in test configuration may not be correct."+e.toString());
			closeConnector(connector);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		try {
			if (debug) debugArrayList.add("Using DefaultRealmRuntime and UserLockoutManagerRuntime ");
			closeConnector(connector);
			String jndiroot = "/jndi/";
			String mserver = "weblogic.management.mbeanservers.runtime";
			// Yields a URL of the form
			// service:jmx:<protocol>://host:port/jndi/weblogic.management.mbeanservers.runtime. A
			// bad protocol or host throws here and is handled by the outer catch.
			JMXServiceURL serviceURL = new JMXServiceURL(s_protocol, host, port, jndiroot + mserver); 
			Hashtable h = new Hashtable(); 
			h.put(Context.SECURITY_PRINCIPAL, s_user); 
			h.put(Context.SECURITY_CREDENTIALS, s_password);
			// Points JMXConnectorFactory at the weblogic.management.remote package, so a provider
			// for the given protocol, such as t3, can be found there.
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES ,"weblogic.management.remote");
			connector = JMXConnectorFactory.connect(serviceURL, h);
			MBeanServerConnection connection = connector.getMBeanServerConnection();
			// Each getAttribute hop returns the ObjectName of the next MBean. A failure at any hop
			// jumps to the catch before any measure is added.
			ObjectName sSecurityRT = (ObjectName)connection.getAttribute(service, "ServerSecurityRuntime");
			ObjectName rrm = (ObjectName)connection.getAttribute(sSecurityRT, "DefaultRealmRuntime");
			ObjectName ulr = (ObjectName)connection.getAttribute(rrm, "UserLockoutManagerRuntime");
			if (debug) debugArrayList.add("collecting InvalidLoginAttemptsTotalCount ");
			// The casts expect each counter to be a Long. Any other type raises
			// ClassCastException, which is caught below, so no partial measure string is added.
			Long invalidLoginAttemptsTotalCount = (Long)connection.getAttribute(ulr, "InvalidLoginAttemptsTotalCount");
			if (debug) debugArrayList.add("collecting InvalidLoginUsersHighCount ");
			Long invalidLoginUsersHighCount = (Long)connection.getAttribute(ulr, "InvalidLoginUsersHighCount");
			if (debug) debugArrayList.add("collecting LockedUsersCurrentCount ");
			Long lockedUsersCurrentCount = (Long)connection.getAttribute(ulr, "LockedUsersCurrentCount");
			if (debug) debugArrayList.add("collecting LoginAttemptsWhileLockedTotalCount ");
			Long loginAttemptsWhileLockedTotalCount = (Long)connection.getAttribute(ulr, "LoginAttemptsWhileLockedTotalCount");
			if (debug) debugArrayList.add("collecting UnlockedUsersTotalCount ");
			Long unlockedUsersTotalCount = (Long)connection.getAttribute(ulr, "UnlockedUsersTotalCount");
			if (debug) debugArrayList.add("collecting UserLockoutTotalCount ");
			Long userLockoutTotalCount = (Long)connection.getAttribute(ulr, "UserLockoutTotalCount");

			// Example: counters 5, 2, 1, 0, 3 and 4 give "WLServerSecurity:5,2,1,0,3,4". A null
			// counter would appear as the text null.
			String s_measures = "WLServerSecurity:" 
						  + invalidLoginAttemptsTotalCount + "," 
						  + invalidLoginUsersHighCount + ","
						  + lockedUsersCurrentCount + ","
						  + loginAttemptsWhileLockedTotalCount + ","
						  + unlockedUsersTotalCount + ","
						  + userLockoutTotalCount;

            al_measures.add(s_measures);
			closeConnector(connector);
        } catch (Exception e) {
			// Any failure from connecting onward leaves al_measures empty, but both lists are
			// still returned below.
			if (debug) debugArrayList.add("Egurkha exception  :" + e.toString());
			closeConnector(connector);
		}
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;	
	}
}
