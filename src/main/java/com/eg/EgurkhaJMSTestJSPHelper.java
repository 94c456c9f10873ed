/*
 * Reads per-JMS-server counters from a WebLogic server through the MBeanHome JNDI interface and
 * returns them as text records. getEgurkhaJMSTest parses the port, runs the password through
 * decrypt, and opens a JNDI context. It then looks up the local MBean home and iterates over the
 * JMSServerRuntime MBeans, producing one record of six counters per server. The context is closed
 * through closeContext, and its error text is added to the debug list only when it is non-blank.
 * The result is a two-element list of records then debug messages, and any failure returns an
 * empty record list.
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
import weblogic.management.WebLogicMBean;
import weblogic.management.WebLogicObjectName;
import weblogic.management.runtime.JMSServerRuntimeMBean;

public class EgurkhaJMSTestJSPHelper {

  /**
   * Class name used as the prefix of debug and close-error messages.
   */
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
    // i starts at the last position and counts down, so tokens are stored in reverse order.
    int i = count - 1;
    int decoded;
    for (int index = 0; index < total; ++index) {
      token = (String) pass.get(index);

      int value = 0;
      try {
        value = Integer.parseInt(token);
      } catch (Exception e) {
        // Any token that is not a plain integer, including an empty one, returns the original
        // string.
        return str;
      }

      // Each value is subtracted from KEY and offset by three times its target index, then
      // truncated by the byte cast; for "1:2" this gives 126 at index 1 and 122 at index 0.
      decoded = KEY - value + i * 3;
      --i;
      bytes[--count] = (byte) decoded;
    }

    // The bytes are turned into text with the platform default charset.
    String decStr = new String(bytes);
    return decStr;
  }

  /**
   * Splits on every delimiter occurrence and keeps empty pieces, e.g. "a::b" gives [a, , b]; null
   * or empty input yields null.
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
      // Moves one character past the match, so the delimiter is expected to be a single character.
      start = end + 1;
      end = str.indexOf(delimiter, start);
    }
    sub = str.substring(start);
    strArr.add(sub);
    return strArr;
  }

  /**
   * Returns an empty string on success or when ctx is null, and a message naming this class if
   * close throws; callers add only a non-blank result to debug.
   */
  protected String closeContext(Context ctx) {
    if (ctx != null)
      try {
        ctx.close();
        ctx = null;
      } catch (Exception e) {
        return this.entity + ":closeContext: Error in Context close";
      }
    return "";
  }

  /**
   * Runs one sample query with fixed connection settings and discards the result.
   */
  public static void main(String[] args) {
    EgurkhaJMSTestJSPHelper obj = new EgurkhaJMSTestJSPHelper();
    obj.getEgurkhaJMSTest("192.168.11.212", "7008", "weblogic",
        "<password>", "AdminServer", "t3", true);
  }

  public ArrayList getEgurkhaJMSTest(String host, String s_port,
      String s_user, String s_password, String s_server, String s_protocol,
      boolean debug) {

    ArrayList outputArrayList = new ArrayList();

    ArrayList debugArrayList = new ArrayList();
    int port = 0;
    MBeanHome home = null;
    Context ctx = null;
    Set JMSRuntimes = null;

    // The replacement name appears only in the name-not-found message; the home lookup below uses
    // a fixed JNDI name.
    if ((s_server == null) || (s_server.equals("")))
      s_server = "localhome";
    ArrayList al_measures = new ArrayList();
    try {
      // A bad port is written to debug even when debug is false, and returns with no records.
      port = Integer.parseInt(s_port);
    } catch (NumberFormatException nfe) {
      nfe.printStackTrace();
      debugArrayList.add("" + nfe.toString());
      outputArrayList.add(new ArrayList());
      outputArrayList.add(debugArrayList);
      return outputArrayList;
    }

    try {
      // A password in the colon-separated numeric form is decoded; one without a colon passes
      // through unchanged.
      s_password = decrypt(s_password);
      ctx = getInitialContext(s_protocol + "://" + host + ":" + port,
          s_user, s_password);
      if (debug)
        debugArrayList.add(this.entity
            + ":getEgurkhaJMSTest: context lookup created");
    } // try ends
    catch (NoPermissionException npe) {
      // The three naming exception subclasses are caught before the general Exception, so each one
      // gets its own message.
      if (debug)
        debugArrayList.add(this.entity
            + ":getEgurkhaJMSTest Exception: "
            + "User may not have sufficient permission " + npe.toString());
      if (closeContext(ctx).trim().length() > 0)
        debugArrayList.add(closeContext(ctx));

      outputArrayList.add(new ArrayList());
      outputArrayList.add(debugArrayList);
      return outputArrayList;
    } // catch ends.

    catch (NameNotFoundException nnf) {
      if (debug) {
        debugArrayList.add(this.entity
            + ":getEgurkhaJMSTest: Please check the URL. "
            + "Server name <b>" + s_server + "</b> is not found :"
            + nnf.toString());
        nnf.printStackTrace();
      }
      if (closeContext(ctx).trim().length() > 0)
        debugArrayList.add(closeContext(ctx));

      outputArrayList.add(new ArrayList());
      outputArrayList.add(debugArrayList);
      return outputArrayList;
    } // catch ends
    catch (CommunicationException ce) {

      if (debug)
        debugArrayList.add(this.entity
            + ":getEgurkhaJMSTest: There is no server running at :"
            + s_protocol + "//" + host + ":" + port + " : "
            + ce.toString());

      ce.printStackTrace();
      if (closeContext(ctx).trim().length() > 0)
        debugArrayList.add(closeContext(ctx));

      outputArrayList.add(new ArrayList());
      outputArrayList.add(debugArrayList);
      return outputArrayList;
    } // catch ends.
    catch (Exception e) {

      if (debug)
        debugArrayList
            .add(this.entity
                + ":getEgurkhaJMSTest: Exception thrown while creating the Weblogic Context "
                + e.toString());

      e.printStackTrace();
      if (closeContext(ctx).trim().length() > 0)
        debugArrayList.add(closeContext(ctx));

      outputArrayList.add(new ArrayList());
      outputArrayList.add(debugArrayList);
      return outputArrayList;
    } // catch ends
    try {

      // The MBean home is found under a fixed JNDI name, independent of s_server.
      home = (MBeanHome) ctx.lookup("weblogic.management.home.localhome");

      WebLogicMBean jmsMBean = null;
      WebLogicMBean mBean = null;
      WebLogicObjectName objName = null;
      WebLogicObjectName objectName = null;
      Object name = null;

      long getBytesCurrentCount = 0;
      long getBytesPendingCount = 0;
      long getDestinationsCurrentCount = 0;
      long getMessagesCurrentCount = 0;
      long getMessagesPendingCount = 0;
      long getSessionPoolsCurrentCount = 0;

      String JMSRuntime_type = "JMSServerRuntime";

      // An empty set leaves the loop unrun and yields an empty record list with no error.
      Set set = home.getMBeansByType(JMSRuntime_type);

      Iterator iter = set.iterator();
      name = new Object();

      if (debug)
        debugArrayList.add("JMS BEANS SIZE " + set.size());

      int count = 0;

      while (iter.hasNext()) {

        jmsMBean = (WebLogicMBean) iter.next();

        objName = jmsMBean.getObjectName();
        try {
          // If this re-fetch fails, records already built are dropped and an empty record list is
          // returned.
          jmsMBean = home.getMBean(objName);
        } catch (Exception e) {
          if (debug)
            debugArrayList.add("Caught here " + e);
          String closeCtxErr = closeContext(ctx);
          if (closeCtxErr.trim().length() > 0)
            debugArrayList.add(closeCtxErr);
          outputArrayList.add(new ArrayList());
          outputArrayList.add(debugArrayList);
          return outputArrayList;

        }
        // This second fetch, by canonical name, is used only to read the Name attribute.
        mBean = home.getMBean(new WebLogicObjectName(objName
            .getCanonicalName()));
        name = mBean.getAttribute("Name");
        // Counters come through the typed JMSServerRuntimeMBean interface; an MBean of another
        // type throws ClassCastException, handled by the outer catch.
        getBytesCurrentCount = ((JMSServerRuntimeMBean) jmsMBean)
            .getBytesCurrentCount();
        getBytesPendingCount = ((JMSServerRuntimeMBean) jmsMBean)
            .getBytesPendingCount();
        getDestinationsCurrentCount = ((JMSServerRuntimeMBean) jmsMBean)
            .getDestinationsCurrentCount();
        getMessagesCurrentCount = ((JMSServerRuntimeMBean) jmsMBean)
            .getMessagesCurrentCount();
        getMessagesPendingCount = ((JMSServerRuntimeMBean) jmsMBean)
            .getMessagesPendingCount();
        getSessionPoolsCurrentCount = ((JMSServerRuntimeMBean) jmsMBean)
            .getSessionPoolsCurrentCount();

        // The server name follows the prefix with no separator, then bytes current and pending,
        // destinations, messages current and pending, and session pools; a server named JMS1 with
        // all zeros gives "   Hello There eGurkhaWLJMSJMS1,0,0,0,0,0,0<BR>".
        al_measures.add("   Hello There eGurkhaWLJMS" + name + ","
            + getBytesCurrentCount + "," + getBytesPendingCount + ","
            + getDestinationsCurrentCount + ","
            + getMessagesCurrentCount + ","
            + getMessagesPendingCount + ","
            + getSessionPoolsCurrentCount + "<BR>");
        count++;

      }
      home = null;

      if (closeContext(ctx).trim().length() > 0)
        debugArrayList.add(closeContext(ctx));

    } // try ends
    catch (Exception e) {
      // Any failure while processing discards all records gathered so far and returns an empty
      // record list.
      if (debug)
        debugArrayList
            .add(this.entity
                + ":getEgurkhaJMSTest: Exception thrown while processing MBeans<br>"
                + e.toString());

      e.printStackTrace();
      if (closeContext(ctx).trim().length() > 0)
        debugArrayList.add(closeContext(ctx));

      outputArrayList.add(new ArrayList());
      outputArrayList.add(debugArrayList);
      return outputArrayList;
    }// catch ends

    outputArrayList.add(al_measures);
    outputArrayList.add(debugArrayList);
    return outputArrayList;

  }
}
