/*
 * Reads the same ten JTA counters as WLJTATestJSPHelper, but over a JMX remote connection to
 * WebLogic's runtime MBean server. getWLJTATestUsingJMX first builds the ServerRuntime ObjectName
 * for the named server, then connects, follows that MBean's JTARuntime attribute to the JTA
 * runtime MBean and reads each counter as a separate attribute. closeConnector runs on the success
 * path and on each failure path, and it swallows close errors. The result is a two-element list:
 * measure lines, then debug messages.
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

/**
 * Class provides method getWLJTATestUsingJMX which returns ArrayList
 * Returns WebLogic JTA Statistics by using JMX
 */
public class WLJTATestUsingJMXJSPHelper
{
    private String entity = this.getClass().getName();


    /**
     * closes connector
     */
    protected void closeConnector(JMXConnector ctx)
    {
	// Null-safe, and close failures are ignored, so cleanup never throws into the caller.
	if(ctx != null)
	    {
		try
		    {
			ctx.close();
		    }
		catch(Exception e)
		    {
		    }
		ctx = null;
	    }
    }

    /**
     * Only constructs a helper; no query is made.
     */
    public static void main(String[] args)
    {
	WLJTATestUsingJMXJSPHelper obj = new WLJTATestUsingJMXJSPHelper();
    }
    /**
     * <p>
     * This method returns ArrayList containing following items in given format : <br>
     * ArrayList[0] - String - measurement data separated by comma (,):<br>
     * <p>
     * ArrayList[1] - ArrayList - Status of configuration<br>
     *
     * @param host server IP Address
     * @param port JMX service Port
     * @param serverName server name
     * @param s_user weblogic server administrator name
     * @param s_password weblogic server password
     * @param s_protocol protocol to be used for making connection to weblogic server
     * @param debug boolean flag which indicates whether debugging required or not.
     * @return ArrayList containing configuration status and measurement data
     */
    public ArrayList getWLJTATestUsingJMX(String host, int port,String serverName,String s_user,
				  String s_password,String s_protocol,boolean debug)
    {
        ArrayList outputArrayList = new ArrayList();
        ArrayList debugArrayList = new ArrayList();
	ArrayList al_measures = new ArrayList();
	ObjectName service;
	JMXConnector connector = null;
	try
	    {
		// The server name goes straight into the key list, so a name such as "a,b" leaves a key
		// without a value and the constructor throws MalformedObjectNameException.
		service = new ObjectName("com.bea:Name=" + serverName + ",Type=ServerRuntime");
		if(debug)debugArrayList.add("<BR> Connected after authentication");
	    }
	catch(MalformedObjectNameException e)
	    {
		if(debug)debugArrayList.add("<BR>eGurkha Exception: " + e.toString());
		// No connector exists yet at this point, so this close does nothing; the early return
		// gives an empty measure list.
		closeConnector(connector);
		outputArrayList.add(new ArrayList());
		outputArrayList.add(debugArrayList);
		return outputArrayList;

	    }
	 catch(Exception e)
	    {
		if(debug)debugArrayList.add("<BR>eGurkha Exception: " + " User name and password provided in test configuration may not be correct."+e.toString());
		closeConnector(connector);
		outputArrayList.add(new ArrayList());
		outputArrayList.add(debugArrayList);
		return outputArrayList;
	    }
	try
	    {
		closeConnector(connector);
		String jndiroot = "/jndi/";
		String mserver = "weblogic.management.mbeanservers.runtime";
		// The URL path /jndi/weblogic.management.mbeanservers.runtime names the runtime MBean
		// server in JNDI; s_protocol is passed as the JMX protocol.
		JMXServiceURL serviceURL = new JMXServiceURL(s_protocol,host, port, jndiroot + mserver);
		// Credentials go under JNDI's standard principal and credentials keys; the provider
		// package key tells JMXConnectorFactory where to find the protocol provider. The password
		// is used as given, with no decrypt step.
		Hashtable h = new Hashtable();
		h.put("java.naming.security.principal",s_user);
		h.put("java.naming.security.credentials",s_password);
		h.put("jmx.remote.protocol.provider.pkgs","weblogic.management.remote");
		connector = JMXConnectorFactory.connect(serviceURL, h);
		MBeanServerConnection connection = connector.getMBeanServerConnection();

		String name = (String)connection.getAttribute(service, "Name");
		// This attribute holds the ObjectName of the JTA runtime MBean, which each of the
		// following reads queries.
		ObjectName JTART= (ObjectName) connection.getAttribute(service, "JTARuntime");
		// The active count is cast to Integer and the others to Long; if the server returns
		// another type, the ClassCastException lands in the catch below.
		Integer  activeTransactionsTotalCount= (Integer) connection.getAttribute(JTART, "ActiveTransactionsTotalCount");
		Long   secondsActiveTotalCount= (Long) connection.getAttribute(JTART, "SecondsActiveTotalCount");
		Long   transactionAbandonedTotalCount= (Long) connection.getAttribute(JTART, "TransactionAbandonedTotalCount");
		Long   transactionRolledBackAppTotalCount= (Long) connection.getAttribute(JTART, "TransactionRolledBackAppTotalCount");
		Long   transactionRolledBackResourceTotalCount= (Long) connection.getAttribute(JTART, "TransactionRolledBackResourceTotalCount");
		Long   transactionRolledBackSystemTotalCount= (Long) connection.getAttribute(JTART, "TransactionRolledBackSystemTotalCount");
		Long   transactionRolledBackTimeoutTotalCount= (Long) connection.getAttribute(JTART, "TransactionRolledBackTimeoutTotalCount");
		Long   transactionCommittedTotalCount= (Long) connection.getAttribute(JTART, "TransactionCommittedTotalCount");
		Long   transactionHeuristicsTotalCount= (Long) connection.getAttribute(JTART, "TransactionHeuristicsTotalCount");
		Long   transactionRolledBackTotalCount= (Long) connection.getAttribute(JTART, "TransactionRolledBackTotalCount");
		Long   transactionTotalCount= (Long) connection.getAttribute(JTART, "TransactionTotalCount");
		// Same prefix and ten-field order as the JNDI helper; SecondsActiveTotalCount is read but
		// not included.
		String s_measures = new StringBuilder()
		    .append("WLJTATest:")
		    .append(activeTransactionsTotalCount)
		    .append(",")
		    .append(transactionAbandonedTotalCount)
		    .append(",")
		    .append(transactionRolledBackAppTotalCount)
		    .append(",")
		    .append(transactionRolledBackResourceTotalCount)
		    .append(",")
		    .append(transactionRolledBackSystemTotalCount)
		    .append(",")
		    .append(transactionRolledBackTimeoutTotalCount)
		    .append(",")
		    .append(transactionCommittedTotalCount)
		    .append(",")
		    .append(transactionHeuristicsTotalCount)
		    .append(",")
		    .append(transactionRolledBackTotalCount)
		    .append(",")
		    .append(transactionTotalCount)
		    .toString();

		al_measures.add(s_measures);
		closeConnector(connector);
	    }
	catch(Exception e)
	    {
		// This path does not return early. The line is added only after every read succeeds, so
		// the fall-through returns an empty measure list.
		if(debug)debugArrayList.add(new StringBuilder()
					    .append("Egurkha exception  :")
					    .append(e.toString())
					    .toString());
		closeConnector(connector);
	    }
        outputArrayList.add(al_measures);
        outputArrayList.add(debugArrayList);
        return outputArrayList;
    }
}
