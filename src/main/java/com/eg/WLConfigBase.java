/*
 * Opens JMX connections to a WebLogic server and walks MBean attributes to find the ObjectNames
 * that callers then read. setArgs must run first: it stores host, port, user and protocol and
 * decodes the password with decrypt. Each getMBeanServerConnection overload, and
 * getMBeanServerConnectionForDomain, closes any earlier connector, connects again and follows one
 * or more attributes from a runtime service MBean. Results go into the shared fields serverRT and
 * serverRT1 rather than being returned. On any failure the connector is closed and null is
 * returned.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

public class WLConfigBase {
  
  /**
   * Connection settings filled by setArgs and read by every connect method; a null or non-numeric
   * sPort makes each of them return null.
   */
  String sPort = null;
  String host = null;
  String wlUser = null;
  String wlPassword = null;
  String protocol = null;
  /**
   * Last single ObjectName found by a connect method, or null after a failed call that sets it;
   * callers read it after the call returns.
   */
  ObjectName serverRT = null;
  /**
   * Last ObjectName[] found by a connect method, cleared on failure by the methods that fill it.
   */
  ObjectName[] serverRT1 = null;
  /**
   * Open connector from the latest successful call; each connect method closes it before
   * reconnecting, so at most one is held at a time.
   */
  protected JMXConnector connector = null;
  
  public void setArgs( String trgthost, String s_port,
		   String s_user, String s_password, 
		   String s_protocol ) {
    sPort      = s_port;
    host       = trgthost;
    wlUser     = s_user;
    // The password is decoded once here, so every connect method sends the decoded value as
    // credentials.
    wlPassword = decrypt( s_password );
    protocol   = s_protocol;
  }

  /**
   * Base value in decrypt's formula: byte at index b = KEY - token[n-1-b] + 3*b, for n tokens.
   */
  final int KEY = 124;
  // Reverses the colon-separated numeric encoding of a password;
  // values that are not in that form are returned unchanged.
  public String decrypt( String str ) {

    // Inputs shorter than two characters, or with no colon, count as already plain; a null input
    // passes both checks and yields null because myTokenizer returns null.
    if ( str != null && str.length() < 2 )
      return str;

    if ( str != null && str.indexOf(":") == -1 )
      return str;
      
    ArrayList tokens = myTokenizer( str, ":" );
    if ( tokens == null || tokens.size() == 0 )
      return null;

    int i = tokens.size();
    int list_size = i;
    byte[] bytes = new byte[i];
    String token = null;
    int num = 0;
    int ch = 0;
    // pos counts down from n-1 while tokens are read forward, so token idx lands at index n-1-idx
    // and gets a shift of three times that index.
    int pos = i - 1;
    int k = 0;
    
    for ( int idx = 0; idx < list_size; idx++ ) {
      token = (String)tokens.get( idx );
      num = 0;

      try {
        // Any token that is not an integer makes the whole input count as plain and returns it
        // unchanged; this includes the empty piece between two adjacent colons.
        num = Integer.parseInt( token );
      } catch ( Exception e ) {
        return str;
      }

      // Example for "10:20": n is 2, so token 10 gives 124-10+3=117 in bytes[1] and token 20 gives
      // 124-20+0=104 in bytes[0]. The cast keeps only the low eight bits.
      ch = KEY - num + ( pos * 3 );
      pos = pos - 1;
      k = --i;
      bytes[k] = (byte)ch;
    }

    // Bytes become text through the platform default charset.
    String decStr = new String( bytes );
    return decStr;
  }
  
  /**
   * Splits at every occurrence of the delimiter and keeps empty pieces, so "1::2" gives "1", ""
   * and "2", and a trailing colon adds a final empty piece. Stepping by one past each match works
   * only for a one-character delimiter.
   */
  private ArrayList myTokenizer( String str, String delimiter ) {
    if ( str == null || str.length() == 0 )
      return null;

    ArrayList list = new ArrayList();
    String sub = null;
    
    int delimIndex = str.indexOf( delimiter );
    int start = 0;
    
    while ( delimIndex >= 0 ) {
      sub = str.substring( start, delimIndex );
      list.add( sub );
      start = delimIndex + 1;
      delimIndex = str.indexOf( delimiter, start );
    }

    sub = str.substring( start );
    list.add( sub );
    return list;
  }

  protected void closeConnector() {
    // Errors while closing are only printed; connector is cleared either way, so the next connect
    // starts fresh.
    if ( connector != null ) {
      try {
        connector.close();
      } catch ( Exception ex ) {
        System.out.println( "[WLConfigBase] connector closed Exception" );
      }
      connector = null;
    }
  }
  
// reads an ObjectName[] attribute directly from the DomainRuntimeService
  public MBeanServerConnection getMBeanServerConnection(String configTest, boolean hasServers) {
    
    // Connects to the domain runtime MBean server and reads attribute configTest of
    // DomainRuntimeService as an ObjectName[] into serverRT1.
    MBeanServerConnection connection = null;
    ObjectName service = null;
    try {
    // Access the DomainRuntimeService MBean
      service = new ObjectName("com.bea:Name=DomainRuntimeService,Type=" + "weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
    } catch (javax.management.MalformedObjectNameException me) {
	    closeConnector();
      me.printStackTrace();
    } catch (Exception e) {
	  closeConnector();
      e.printStackTrace();
    }
    
    try {
      // Any connector from an earlier call is closed first, so each call replaces the previous
      // connection.
      closeConnector();
      int port1 = Integer.parseInt(sPort);
      String jndiroot = "/jndi/";
      String mserver = "weblogic.management.mbeanservers.domainruntime";

      JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, port1, jndiroot + mserver);
      Hashtable h = new Hashtable();
      h.put(Context.SECURITY_PRINCIPAL, wlUser);
      h.put(Context.SECURITY_CREDENTIALS, wlPassword);
      // Credentials go in as the JNDI principal and credentials, and the provider package lets
      // JMXConnectorFactory load the WebLogic client for the chosen protocol.
      h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
      connector = JMXConnectorFactory.connect(serviceURL, h);
      connection = connector.getMBeanServerConnection();
			serverRT1 =(ObjectName[])(connection.getAttribute( service, configTest ));
    }  catch (Exception e) {
	  // Any failure, including an attribute of the wrong type in the cast, ends here, so a null
	  // return is the caller's only error signal.
	  closeConnector();
	  connection = null;
	  serverRT1 = null;
    }
    return connection;
  }

  
  // reads an ObjectName[] attribute of a DomainRuntimeService child MBean
  public MBeanServerConnection getMBeanServerConnection(String configDomainTest,String configTest) {
    
    // Two-step walk: attribute configDomainTest of DomainRuntimeService is read as one ObjectName
    // into serverRT, then attribute configTest of that MBean is read as an ObjectName[] into
    // serverRT1.
    MBeanServerConnection connection = null;
    ObjectName service = null;
    try {
    // Access the DomainRuntimeService MBean
      service = new ObjectName("com.bea:Name=DomainRuntimeService,Type=" + "weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
    } catch (javax.management.MalformedObjectNameException me) {
	    closeConnector();
      me.printStackTrace();
    } catch (Exception e) {
	  closeConnector();
      e.printStackTrace();
    }
    
    try {
      closeConnector();
      int port1 = Integer.parseInt(sPort);
      String jndiroot = "/jndi/";
      String mserver = "weblogic.management.mbeanservers.domainruntime";

      JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, port1, jndiroot + mserver);
      Hashtable h = new Hashtable();
      h.put(Context.SECURITY_PRINCIPAL, wlUser);
      h.put(Context.SECURITY_CREDENTIALS, wlPassword);
      h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
      connector = JMXConnectorFactory.connect(serviceURL, h);
      connection = connector.getMBeanServerConnection();
      serverRT = (ObjectName)(connection.getAttribute( service, configDomainTest ));
      serverRT1 =(ObjectName[])(connection.getAttribute( serverRT , configTest ));
    }  catch (Exception e) {
	  closeConnector();
	  connection = null;
	  serverRT = null;
	  serverRT1 = null;
    }
    return connection;
  }
// resolves a nested MBean from the RuntimeService
  public MBeanServerConnection getMBeanServerConnection(String configDomainTest, String configTest,String runTime) {
    
    // Uses the per-server runtime MBean server instead of the domain one. Attribute
    // configDomainTest of RuntimeService is read, then attribute configTest of that result, both
    // as single ObjectNames, and the second one ends in serverRT.
    MBeanServerConnection connection = null;
    ObjectName service = null;
    try {
    // Access the RuntimeService MBean
      service = new ObjectName("com.bea:Name=RuntimeService,Type=" + "weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
    } catch (javax.management.MalformedObjectNameException me) {
	    closeConnector();
      me.printStackTrace();
    } catch (Exception e) {
	  closeConnector();
      e.printStackTrace();
    }
    
    try {
      closeConnector();
      int port1 = Integer.parseInt(sPort);
      String jndiroot = "/jndi/";
      String mserver = "weblogic.management.mbeanservers.runtime";

      JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, port1, jndiroot + mserver);
      Hashtable h = new Hashtable();
      h.put(Context.SECURITY_PRINCIPAL, wlUser);
      h.put(Context.SECURITY_CREDENTIALS, wlPassword);
      h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
      connector = JMXConnectorFactory.connect(serviceURL, h);
      connection = connector.getMBeanServerConnection();
      serverRT  = (ObjectName)(connection.getAttribute( service, configDomainTest ));
      serverRT  = (ObjectName)(connection.getAttribute( serverRT , configTest ));
    }  catch (Exception e) {
	 closeConnector();
	 connection = null;
	 serverRT = null;
    }
    return connection;
  }

  // resolves a nested MBean from the DomainRuntimeService
  public MBeanServerConnection getMBeanServerConnection(String configDomainTest, String configTest,boolean hasServers) {
    
    // Same two-step walk as the RuntimeService variant but against DomainRuntimeService, ending
    // with one ObjectName in serverRT; serverRT1 is left as it was.
    MBeanServerConnection connection = null;
    ObjectName service = null;
    try {
    // Access the DomainRuntimeService MBean
      service = new ObjectName("com.bea:Name=DomainRuntimeService,Type=" + "weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
    } catch (javax.management.MalformedObjectNameException me) {
	    closeConnector();
      me.printStackTrace();
    } catch (Exception e) {
	  closeConnector();
      e.printStackTrace();
    }
    
    try {
      closeConnector();
      int port1 = Integer.parseInt(sPort);
      String jndiroot = "/jndi/";
      String mserver = "weblogic.management.mbeanservers.domainruntime";

      JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, port1, jndiroot + mserver);
      Hashtable h = new Hashtable();
      h.put(Context.SECURITY_PRINCIPAL, wlUser);
      h.put(Context.SECURITY_CREDENTIALS, wlPassword);
      h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
      connector = JMXConnectorFactory.connect(serviceURL, h);
      connection = connector.getMBeanServerConnection();
      serverRT = (ObjectName)(connection.getAttribute( service, configDomainTest ));
      serverRT = (ObjectName)(connection.getAttribute( serverRT , configTest ));
    }  catch (Exception e) {
	  closeConnector();
	  connection = null;
	  serverRT = null;
    }
    return connection;
  }
  
  /**
   * Takes the value of the first key in a comma-separated name, e.g.
   * "Name=AdminServer,Type=ServerRuntime" gives "Name=AdminServer" and then "AdminServer". Null or
   * empty input is returned as is. The first part must hold "=" with text after it, or the second
   * nextToken call throws NoSuchElementException.
   */
  public String getServer(String serverName) {
	if(serverName!=null){
	  StringTokenizer st = new StringTokenizer(serverName,",");
	  if(st.hasMoreTokens()) {
		serverName = st.nextToken();
		st = new StringTokenizer(serverName,"=");
		if(st.hasMoreTokens()) {
			st.nextToken();
			serverName = st.nextToken();
		}
      }	  
	}
	return serverName;
  }

  /**
   * Three-step walk from DomainRuntimeService: parentNode and then childNode give single
   * ObjectNames in serverRT, and childSubNode of that result gives the ObjectName[] in serverRT1.
   */
  public MBeanServerConnection getMBeanServerConnectionForDomain(String parentNode, String childNode, String childSubNode) {
    MBeanServerConnection connection = null;
    ObjectName service = null;
    try {
	  service = new ObjectName("com.bea:Name=DomainRuntimeService,Type=" + "weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
    } catch (javax.management.MalformedObjectNameException me) { closeConnector(); me.printStackTrace();} 
    catch (Exception e) {closeConnector();  e.printStackTrace();}
    try {
      closeConnector();
      int port1 = Integer.parseInt(sPort);
      String jndiroot = "/jndi/";
      String mserver = "weblogic.management.mbeanservers.domainruntime";

      JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, port1, jndiroot + mserver);
      Hashtable h = new Hashtable();
      h.put(Context.SECURITY_PRINCIPAL, wlUser);
      h.put(Context.SECURITY_CREDENTIALS, wlPassword);
      h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
      connector = JMXConnectorFactory.connect(serviceURL, h);
      connection = connector.getMBeanServerConnection();
      serverRT = (ObjectName)(connection.getAttribute( service, parentNode ));
      serverRT = (ObjectName)(connection.getAttribute( serverRT , childNode ));
      serverRT1 = (ObjectName[])(connection.getAttribute( serverRT , childSubNode ));
    }  catch (Exception e) {
	  closeConnector();
	  connection = null;
	  serverRT = null;
	  serverRT1 = null;
    }

    return connection;
  }
  
}
