/*
 * Collects JRockit JVM heap, garbage-collection and processor-load figures from WebLogic over a
 * JNDI connection. getWLJrockitTestStats follows the same path as the JTA helper: parse the port,
 * decrypt the password with decrypt and myTokenizer, open a context with getInitialContext, look
 * up the server's MBeanHome and fetch every JRockitRuntime MBean. Each runtime gives one
 * comma-separated measure line, and closeContext releases the context before each return. Every
 * return is a two-element list of measure lines, empty on failure, followed by debug or error
 * messages.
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
import weblogic.management.runtime.JRockitRuntimeMBean;

/**
 * Class provides method getWLJrockitTestStats which returns ArrayList
 * Returns WebLogic JRockit Test Statistics
 */
public class WLJVMRockitTestJSPHelper {

  /**
   * Runtime class name put in front of debug messages.
   */
  private String entity = this.getClass().getName();
  /**
   * The character '|' as the int 124, the base of decrypt's formula.
   */
  private static final int KEY = '|';

  /**
   * Returns the InitialContext for the given input parameters
   *
   * @return InitialContext
   */
  protected Context getInitialContext(String url, String s_user, String
                                      s_pass) throws NamingException {
    // The caller owns the returned context and closes it through closeContext.
    Environment env = new Environment();
    env.setProviderUrl(url);
    env.setSecurityPrincipal(s_user);
    env.setSecurityCredentials(s_pass);
    return env.getInitialContext();
  }

  /**
   * Returns the decrpyted String
   *
   * @return String
   */
  protected String decrypt(String str) {
    // Inputs under two characters or without a colon come back unchanged; null falls through to
    // myTokenizer, returns null there, and so gives null.
    if (str != null && str.length() < 2) {
      return str;
    }
    if (str != null) {
      if (str.indexOf(":") == -1) {
        return str;
      }

    }
    ArrayList a = myTokenizer(str, ":");

    if (a == null || a.size() == 0) {
      return null;
    }

    int c = a.size();
    int cc = c;
    byte[] b = new byte[c];
    String s = null;
    // Counting i and c down places the first token's byte last, reversing the token order.
    int i = c - 1;
    for (int rr = 0; rr < cc; rr++) {
      s = (String) a.get(rr);

      int x = 0;
      try {
        x = Integer.parseInt(s);
      }
      catch (Exception e2) {
        // A token that is not an integer returns the original input untouched.
        return str;
      }
      // Example "70:60": i=1 gives 124-70+3=57 at b[1], then i=0 gives 124-60=64 at b[0]; the
      // bytes are 64,57, and the byte cast wraps anything outside -128..127.
      int k = KEY - x + (3 * i);

      i--;
      c--;
      b[c] = (byte) k;

    }
    String decStr = new String(b);
    return decStr;
  }

  /**
   * returns ArrayList after splitting str based on token c
   *
   * @param str String to be tokenized
   * @param c   String token
   */
  protected ArrayList myTokenizer(String str, String c) {
    // Returns null for null or empty input; otherwise empty tokens are kept between adjacent
    // separators, and the text after the last separator is always added. The j+1 step assumes a
    // one-character separator.
    if ( (str == null) || (str.length() == 0)) {
      return null;
    }

    ArrayList a = new ArrayList();
    String sub = null;
    int i = 0;

    int j = str.indexOf(c);

    while (j >= 0) {
      sub = str.substring(i, j);
      a.add(sub);
      i = j + 1;
      j = str.indexOf(c, i);
    }
    sub = str.substring(i);
    a.add(sub);
    return a;
  }

  /**
   * closes context
   */
  protected String closeContext(Context ctx) {
    // An empty string means closed, or nothing to close; any other value is an error message for
    // the debug list.
    if (ctx != null) {
      try {
        ctx.close();
        ctx = null;
      }
      catch (Exception r) {
        return entity + ":closeContext: Error in Context close";
      }
    }
    return "";
  }

  /**
   * Makes one sample call with fixed arguments and discards the result.
   */
  public static void main(String[] args) {
    WLJVMRockitTestJSPHelper obj = new WLJVMRockitTestJSPHelper();
    obj.getWLJrockitTestStats("192.168.11.212","7008","weblogic","<password>","AdminServer","t3",true);
 
 
  }
  /**
   * <p>
   * This method returns ArrayList containing following items in given format : <br>
   * ArrayList[0] - String - measurement data separated by comma (,):<br>
   * <p>
   * ArrayList[1] - ArrayList - Status of configuration<br>
   *
   * @param host server IP Address
   * @param s_port server port number
   * @param s_user weblogic server administrator name
   * @param s_password weblogic server password
   * @param s_server weblogic server name
   * @param s_protocol protocol to be used for making connection to weblogic server
   * @param debug boolean flag which indicates whether debugging required or not.
   * @return ArrayList containing configuration status and measurement data
   */
  public ArrayList getWLJrockitTestStats(String host, String s_port,
                                         String s_user, String s_password,
                                         String s_server, String s_protocol,
                                         boolean debug) {
    ArrayList outputArrayList = new ArrayList();
    ArrayList debugArrayList = new ArrayList();

    int port = 0;
    MBeanHome home = null;
    Context ctx = null;
    Set runtimes = null;
    // Null or empty server name becomes "localhome" in the MBeanHome lookup name.
    if ( (s_server == null) || (s_server.equals(""))) {
      s_server = "localhome";
    }

    ArrayList al_measures = new ArrayList();

    try {
      // On a bad port the exception text is added to the debug list even without debug.
      port = Integer.parseInt(s_port);
    } catch (NumberFormatException nfe) {

      nfe.printStackTrace();
      debugArrayList.add(new StringBuilder()
			 .append(nfe.toString())
			 .toString());
      outputArrayList.add(new ArrayList());
      outputArrayList.add(debugArrayList);
      return outputArrayList;

    }
    try {
      s_password = decrypt(s_password);

      ctx = getInitialContext(new StringBuilder()
			      .append(s_protocol)
			      .append("://")
			      .append(host)
			      .append(":")
			      .append(port)
			      .toString(), s_user, s_password);

      home = (MBeanHome) ctx.lookup(new StringBuilder().append(
          "weblogic.management.home.")
				    .append(s_server)
				    .toString());

      // If no JRockitRuntime MBean is present, the call returns an empty measure list.
      runtimes = home.getMBeansByType("JRockitRuntime");
      if ( (runtimes == null) || (runtimes.size() == 0)) {

        if (debug) {
          debugArrayList.add(new StringBuilder()
			     .append(entity)
			     .append( ":getWLJrockitTestStats: <BR>")
			     .append(" no JRockitRuntime ")
			     .append("<BR>")
			     .toString());
        }
        if (closeContext(ctx).trim().length() > 0) {
          debugArrayList.add(closeContext(ctx));
        }
        outputArrayList.add(new ArrayList());
        outputArrayList.add(debugArrayList);
        return outputArrayList;
      }
      else {
        if (debug) {
          debugArrayList.add(new StringBuilder()
			     .append(entity)
			     .append(":getWLJrockitTestStats: context lookup created")
			     .toString());
        }
      }
    } catch (NoPermissionException npe) {
      // The specific naming exceptions come before the general Exception catch, as Java requires;
      // each closes the context and returns no measures.
      if (debug) {
        debugArrayList.add(new StringBuilder()
			   .append(entity)
			   .append(":getWLJrockitTestStats Exception: ")
			   .append("User may not have sufficient permission ")
			   .append(npe.toString())
			   .toString());
      }
      if (closeContext(ctx).trim().length() > 0) {
        debugArrayList.add(closeContext(ctx));
      }
      outputArrayList.add(new ArrayList());
      outputArrayList.add(debugArrayList);
      return outputArrayList;
    } catch (NameNotFoundException nnf) {

      if (debug) {
        debugArrayList.add(new StringBuilder()
			   .append(entity)
			   .append(":getWLJrockitTestStats: Please check")
			   .append(" the URL. Server name <b>")
			   .append(s_server)
			   .append("</b> is not found :")
			   .append(nnf.toString())
			   .toString());
        nnf.printStackTrace();
      }
      if (closeContext(ctx).trim().length() > 0) {
        debugArrayList.add(closeContext(ctx));
      }
      outputArrayList.add(new ArrayList());
      outputArrayList.add(debugArrayList);
      return outputArrayList;
    } catch (javax.naming.CommunicationException ce) {

      if (debug) {
        debugArrayList.add(new StringBuilder()
			   .append(entity)
			   .append(":getWLJrockitTestStats: There is no server running at :")
			   .append(s_protocol)
			   .append("//")
			   .append(host)
			   .append(":")
			   .append(port)
			   .append(" : ")
			   .append(ce.toString())
			   .toString());
      }

      // Printed regardless of the debug flag.
      ce.printStackTrace();
      if (closeContext(ctx).trim().length() > 0) {
        debugArrayList.add(closeContext(ctx));
      }
      outputArrayList.add(new ArrayList());
      outputArrayList.add(debugArrayList);

      return outputArrayList;
    } catch (Exception e) {

      if (debug) {
        debugArrayList.add(new StringBuilder()
			   .append(entity)
			   .append(":getWLJrockitTestStats: Exception thrown ")
			   .append("while creating the Weblogic Context ")
			   .append(e.toString())
			   .toString());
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

      // One measure line per JRockitRuntime MBean in the set.
      Iterator i = runtimes.iterator();
      while (i.hasNext()) {
        JRockitRuntimeMBean jrockit = (JRockitRuntimeMBean) i.next();
        // Seven fields after the prefix, in this order: total heap, used heap, free heap, total
        // nursery size, garbage-collection count, garbage-collection time, processor load.
        al_measures.add(new StringBuilder()
			.append("WLJrockitTest:")
			.append(jrockit.getTotalHeap())
			.append(",")
			.append(jrockit.getUsedHeap())
			.append(",")
			.append(jrockit.getFreeHeap())
			.append(",")
			.append(jrockit.getTotalNurserySize())
			.append(",")
			.append(jrockit.getTotalGarbageCollectionCount())
			.append(",")
			.append(jrockit.getTotalGarbageCollectionTime())
			.append(",")
			.append(jrockit.getJvmProcessorLoad())
			.toString());
      }

      home = null;

      if (closeContext(ctx).trim().length() > 0) {
        debugArrayList.add(closeContext(ctx));
      }
    } catch (Exception e) {

      if (debug) {
        debugArrayList.add(new StringBuilder()
			   .append(entity)
			   .append(": getWLJrockitTestStats Exception thrown while ")
			   .append("processing MBeans<br>")
			   .append(e.toString())
			   .toString());
      }
      e.printStackTrace();
      if (closeContext(ctx).trim().length() > 0) {
        debugArrayList.add(closeContext(ctx));
      }

      // Lines already built for earlier runtimes are dropped; an empty measure list is returned.
      outputArrayList.add(new ArrayList());
      outputArrayList.add(debugArrayList);
      return outputArrayList;
    }

    // Success path: the measure lines, then the debug messages.
    outputArrayList.add(al_measures);
    outputArrayList.add(debugArrayList);
    return outputArrayList;
  }
}
