/*
 * Reads JMS destination counters from a WebLogic server over JMX and returns them as text records.
 * getEgurkhaJMSDestinationTest builds a runtime MBean server URL from the protocol, host and port,
 * and connects with the user and password. It then walks from the runtime service through the
 * server runtime and JMS runtime to each JMS server and its destinations. Each destination whose
 * type matches the requested name yields one record of seven counters. The result is a two-element
 * list: the records first, the debug messages second.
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

public class EgurkhaJMSDestinationTestJSPHelper {

  private String entity = this.getClass().getName();
  /**
   * Base value in decrypt's per-token formula.
   */
  private static final int KEY = 124;

  /**
   * Builds a JNDI context through WebLogic's Environment from the provider URL, user and password;
   * failures propagate to the caller as NamingException.
   */
  protected Context getInitialContext(String url, String s_user,
      String s_pass) throws NamingException {
    Environment env = new Environment();
    env.setProviderUrl(url);
    env.setSecurityPrincipal(s_user);
    env.setSecurityCredentials(s_pass);
    return env.getInitialContext();
  }

  // Decodes a colon-separated list of numbers back into a string; input
  // that is not in that form is returned unchanged.
  protected String decrypt(String str) {

    // A null string passes both checks and reaches myTokenizer, which returns null, so
    // decrypt(null) yields null.
    if ((str != null) && (str.length() < 2))
      return str;

    if ((str != null) && (str.indexOf(":") == -1))
      return str;

    ArrayList pass = myTokenizer(str, ":");

    if ((pass == null) || (pass.size() == 0))
      return null;
    int count = pass.size();
    int total = count;
    byte[] bytes = new byte[count];
    String token = null;
    // i starts at the last position and counts down as tokens are read, so the first token lands
    // at the end of the byte array and the output is the token list reversed.
    int i = count - 1;
    int decoded;
    for (int index = 0; index < total; ++index) {
      token = (String) pass.get(index);
      int value = 0;
      try {
        value = Integer.parseInt(token);
      } catch (Exception e) {
        // A token that is not a plain integer, including an empty one as in "1::2", returns the
        // original string rather than a partial result.
        return str;
      }
      // The token value is subtracted from KEY and offset by three times its target index, then
      // cut to its low eight bits by the byte cast; for "1:2" the first token gives 124 - 1 + 3 =
      // 126 at index 1 and the second gives 124 - 2 + 0 = 122 at index 0.
      decoded = KEY - value + i * 3;
      --i;
      bytes[--count] = (byte) decoded;
    }

    // The bytes are turned into text with the platform default charset.
    String decStr = new String(bytes);
    return decStr;
  }

  /**
   * Splits on every occurrence of the delimiter and keeps empty pieces, so "a::b" gives [a, , b]
   * and "a:" gives [a, ]; null or empty input yields null rather than an empty list.
   */
  protected ArrayList myTokenizer(String str, String delimiter) {

    if ((str == null) || (str.length() == 0))
      return null;

    ArrayList strArr = new ArrayList();
    String sub = null;

    int start = 0;
    int end = str.indexOf(delimiter);
    while (end >= 0) {
      sub = str.substring(start, end);
      strArr.add(sub);
      // Moves exactly one character past the match, so the delimiter is expected to be a single
      // character.
      start = end + 1;
      end = str.indexOf(delimiter, start);
    }
    sub = str.substring(start);
    strArr.add(sub);
    return strArr;
  }

  /**
   * Closes the connector and ignores any error from close; a null connector is skipped.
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
   * Runs one sample query for queue destinations with fixed connection settings and discards the
   * result.
   */
  public static void main(String[] args) {
    EgurkhaJMSDestinationTestJSPHelper obj = new EgurkhaJMSDestinationTestJSPHelper();
    obj.getEgurkhaJMSDestinationTest("192.168.11.212", 7008, "weblogic",
        "<password>", "AdminServer", "t3", true,"Queue");
  }

  /**
   * Records hold two entries per matching destination, a "<BR>" marker then the eGurkhaNEWPERF
   * line; debug messages are added only when debug is true.
   */
  public ArrayList getEgurkhaJMSDestinationTest(String host, int port,
      String s_user, String s_password, String s_server, String s_protocol,
      boolean debug,String userDestName) {

    ArrayList outputArrayList = new ArrayList();

    ArrayList debugArrayList = new ArrayList();
    ArrayList al_measures = new ArrayList();
    JMXConnector connector = null;
    ObjectName service;

    try {

      // Root MBean of the attribute walk below; a failure here returns an empty record list with
      // the message in debug.
      service = new ObjectName("com.bea:Name=RuntimeService,"
          + "Type=weblogic.management.mbeanservers.runtime."
          + "RuntimeServiceMBean");


      if (debug) {
        debugArrayList.add("<BR> Connected after authentication");
      }
    } catch (MalformedObjectNameException mone) {
      if (debug)
        debugArrayList.add("<BR>eGurkha Exception: " + mone.toString());
      closeConnector(connector);
      outputArrayList.add(new ArrayList());
      outputArrayList.add(debugArrayList);
      return outputArrayList;
    } catch (Exception e) {

      if (debug)
        debugArrayList
            .add("<BR>eGurkha Exception: Could not create initial context. "
                + "User name and password provided in test configuration may not be correct."
                + e.toString());
      closeConnector(connector);
      outputArrayList.add(new ArrayList());
      outputArrayList.add(debugArrayList);
      return outputArrayList;
    }

    try {

      closeConnector(connector);

      String jndiroot = "/jndi/";
      String mserver = "weblogic.management.mbeanservers.runtime";
      // Produces a URL for the given protocol, host and port whose path points at the JNDI name
      // weblogic.management.mbeanservers.runtime.
      JMXServiceURL serviceURL = new JMXServiceURL(s_protocol, host, port,
          jndiroot + mserver);
      Hashtable h = new Hashtable();
      h.put(Context.SECURITY_PRINCIPAL, s_user);
      h.put(Context.SECURITY_CREDENTIALS, s_password);
      // Points JMXConnectorFactory at WebLogic's remote package so it can find a provider for the
      // given protocol.
      h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
          "weblogic.management.remote");

      connector = JMXConnectorFactory.connect(serviceURL, h);


      MBeanServerConnection connection = connector
          .getMBeanServerConnection();

      // Each getAttribute returns an ObjectName, or an array of them, for the next level down:
      // server runtime, JMS runtime, then all JMS servers.
      ObjectName serverRT = (ObjectName) connection.getAttribute(
          service, "ServerRuntime");
      ObjectName jmsRT = (ObjectName) connection.getAttribute(serverRT,
          "JMSRuntime");
      ObjectName[] jmsServerRT = (ObjectName[]) connection.getAttribute(
          jmsRT, "JMSServers");
      ObjectName[] destRT = null;
      for (int i = 0; i < jmsServerRT.length; i++) {
        destRT = (ObjectName[]) connection.getAttribute(jmsServerRT[i],
            "Destinations");
        for (int j = 0; j < destRT.length; j++) {
          String destinationType = (String) connection.getAttribute(destRT[j],
              "DestinationType");
          // Case-insensitive match on the destination type; a null userDestName matches nothing,
          // and a null type throws and ends the walk through the catch below.
          if (destinationType.equalsIgnoreCase(userDestName)) {	
            String destName = (String) connection.getAttribute(destRT[j],
                "Name");
            // Each counter is read as Long and boxed as Double, so it prints with a decimal part,
            // e.g. 5 appears as 5.0; an attribute that is not a Long throws ClassCastException.
            Double messagesCurrentCount = new Double(((Long) connection
                .getAttribute(destRT[j], "MessagesCurrentCount")).longValue());
            Double messagesDeletedCurrentCount = new Double(((Long) connection
                .getAttribute(destRT[j], "MessagesDeletedCurrentCount"))
                .longValue());
            Double messagesPendingCount = new Double(((Long) connection
                .getAttribute(destRT[j], "MessagesPendingCount")).longValue());
            Double messagesMovedCurrentCount = new Double(((Long) connection
                .getAttribute(destRT[j], "MessagesMovedCurrentCount"))
                .longValue());
            Double bytesCurrentCount = new Double(((Long) connection
                .getAttribute(destRT[j], "BytesCurrentCount")).longValue());
            Double bytesPendingCount = new Double(((Long) connection
                .getAttribute(destRT[j], "BytesPendingCount")).longValue());
            Double consumersCurrentCount = new Double(((Long) connection
                .getAttribute(destRT[j], "ConsumersCurrentCount"))
                .longValue());

            al_measures.add("<BR>");
            // Fields after the prefix: destination name, then messages current, deleted, pending
            // and moved, bytes current and pending, and consumers, comma-separated.
            al_measures.add("eGurkhaNEWPERF:" + destName + "," + messagesCurrentCount
                + "," + messagesDeletedCurrentCount + ","
                + messagesPendingCount + "," + messagesMovedCurrentCount
                + "," + bytesCurrentCount + "," + bytesPendingCount + ","
                + consumersCurrentCount);
          }
        }
      }
      closeConnector(connector);

    } catch (Exception e) {
      // A failure mid-walk keeps the records already gathered, so the caller may receive a partial
      // list alongside the error.
      if (debug)
        debugArrayList.add("Egurkha exception  :" + e.toString());
      closeConnector(connector);
    }

    outputArrayList.add(al_measures);
    outputArrayList.add(debugArrayList);
    return outputArrayList;

  }
}
