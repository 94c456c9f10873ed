/*
 * Reads connector connection pool statistics from a WebLogic server for display in a page.
 * getWLConnectorTest decodes the password, opens a WebLogic JNDI context, looks up the MBeanHome
 * of the named server and lists its ConnectorServiceRuntime MBeans. It writes one comma-separated
 * measure line per connection pool. It always returns a two-element list: the measure lines first,
 * then HTML-flavoured debug messages. On any error the first element is an empty list and the
 * second explains the failure.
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
import weblogic.management.runtime.ConnectorConnectionPoolRuntimeMBean;
import weblogic.management.runtime.ConnectorServiceRuntimeMBean;

public class WLConnectorTestJSPHelper {

 /**
  * Prefix for debug messages; getClass gives the runtime class name, so a subclass shows its own
  * name.
  */
 private String entity = this.getClass().getName();

 /**
  * Builds a WebLogic JNDI context for the given provider URL and login; connection and login
  * problems surface as NamingException subclasses that getWLConnectorTest catches one by one.
  */
 protected Context getInitialContext(String url, String s_user, String s_pass) throws NamingException {
  Environment env = new Environment();
  env.setProviderUrl(url);
  env.setSecurityPrincipal(s_user);
  env.setSecurityCredentials(s_pass);
  return env.getInitialContext();
 }

 private final static int KEY = 124;
 // Reverses the colon-separated numeric encoding of a password;
 // values that are not in that form are returned unchanged.
 protected String decrypt( String str ) {

  // Same decoding as in WLConfigBase: byte at index b = KEY - token[n-1-b] + 3*b. Null input
  // returns null, and input that is short, has no colon or has a non-numeric piece is returned as
  // is.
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
  int pos = i - 1;
  int k = 0;

  for ( int idx = 0; idx < list_size; idx++ ) {
   token = (String)tokens.get( idx );
   num = 0;

   try {
    num = Integer.parseInt( token );
   } catch ( Exception e ) {
    return str;
   }

   ch = KEY - num + ( pos * 3 );
   pos = pos - 1;
   k = --i;
   bytes[k] = (byte)ch;
  }

  String decStr = new String( bytes );
  return decStr;
 }

 /**
  * Keeps empty pieces between adjacent delimiters and assumes a one-character delimiter, as
  * decrypt needs for ":".
  */
 protected ArrayList myTokenizer( String str, String delimiter ) {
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


  /**
   * Returns "" when the context is null or closes cleanly, and an error text otherwise, so callers
   * can test the result's length to decide whether to log it.
   */
  protected String closeContext(Context ctx) {
    if(ctx != null) {
      try {
	      ctx.close();
	      ctx=null;
      } catch(Exception ex) {
	      return entity + ":closeContext: Error in Context close";
      }
    }
    return "";
  }

  public static void main(String args[]) {
    WLConnectorTestJSPHelper obj = new WLConnectorTestJSPHelper();
    // Runs one collection with debug on; the returned lists are discarded.
    obj.getWLConnectorTest("203.0.113.10","7008","weblogic","<password>","AdminServer","t3",true);
  }


public ArrayList getWLConnectorTest(String host, String s_port, String s_user, String s_password, String s_server,
                                    String s_protocol, boolean debug) {

   // outputArrayList is the return value: element 0 holds measure lines and element 1 holds
   // debugArrayList.
   ArrayList outputArrayList = new ArrayList();
   ArrayList debugArrayList = new ArrayList();

   int port = 0;

   MBeanHome home = null;
   Context ctx = null;
   Set serviceRuntimes = null;

   // A missing server name falls back to "localhome", which becomes part of the JNDI lookup name
   // below.
   if(s_server == null || s_server.equals(""))
     s_server = "localhome";

    ArrayList al_measures = new ArrayList();

   try {
     port = Integer.parseInt( s_port );
   }catch( NumberFormatException nfe ) {
     nfe.printStackTrace();
     // A bad port is reported even when debug is off, and the method returns before any connection
     // is tried.
     debugArrayList.add( ""+nfe.toString() );
     outputArrayList.add(new ArrayList());
     outputArrayList.add(debugArrayList);
     return outputArrayList;
   }

   try {
     s_password = decrypt( s_password );
     ctx = getInitialContext(s_protocol+"://" + host +":"+ port, s_user, s_password);
           // The MBeanHome of a server is bound under "weblogic.management.home." plus its name,
           // e.g. "weblogic.management.home.AdminServer".
           home = (MBeanHome)ctx.lookup("weblogic.management.home." + s_server);
	        serviceRuntimes =   home.getMBeansByType("ConnectorServiceRuntime");

	  // No connector services means nothing to measure, so the context is closed and an empty
	  // measure list is returned.
	  if(serviceRuntimes == null || serviceRuntimes.size() == 0) {
            if(debug)
	      debugArrayList.add(entity + ":getWLConnectorTest: <BR> no Service Runtimes <BR>");
	    // closeContext runs a second time only when the first close failed, and that second call's
	    // text is what gets logged.
	    if(closeContext(ctx).trim().length() > 0)
	      debugArrayList.add(closeContext(ctx));

            outputArrayList.add(new ArrayList());
            outputArrayList.add(debugArrayList);
	    return outputArrayList;
         }
            if(debug)
              debugArrayList.add(entity + ":getWLConnectorTest: context lookup created");
   }catch (NoPermissionException npe) {
         // The three NamingException subclasses must be caught before Exception for their own
         // messages to appear; every branch closes the context and returns an empty measure list.
         if(debug)
           debugArrayList.add(entity + ":getWLConnectorTest Exception: User may not have sufficient permission "+npe.toString());
         if(closeContext(ctx).trim().length() > 0)
           debugArrayList.add(closeContext(ctx));

         outputArrayList.add(new ArrayList());
         outputArrayList.add(debugArrayList);
         return outputArrayList;
   }catch (NameNotFoundException nnf) {
         if(debug){
           debugArrayList.add(entity+":getWLConnectorTest: Please check the URL. Server name <b>" + s_server + "</b> is not found :"+nnf.toString());
          nnf.printStackTrace();
         }
         if(closeContext(ctx).trim().length() > 0)
           debugArrayList.add(closeContext(ctx));

         outputArrayList.add(new ArrayList());
         outputArrayList.add(debugArrayList);
         return outputArrayList;

   }catch (CommunicationException ce) {
          if(debug)
             debugArrayList.add(entity+":getWLConnectorTest: There is no server running at :" + s_protocol + "//"+host+":"+port+" : " + ce.toString());
          ce.printStackTrace();
         if(closeContext(ctx).trim().length() > 0)
            debugArrayList.add(closeContext(ctx));

         outputArrayList.add(new ArrayList());
         outputArrayList.add(debugArrayList);
         return outputArrayList;

   }catch (Exception e) {
         if(debug)
           debugArrayList.add(entity + ":getWLConnectorTest: Exception thrown while creating the Weblogic Context "+e.toString());
         e.printStackTrace();
         if(closeContext(ctx).trim().length() > 0)
           debugArrayList.add(closeContext(ctx));

         outputArrayList.add(new ArrayList());
         outputArrayList.add(debugArrayList);
        return outputArrayList;
   }

   try {

              Iterator i = serviceRuntimes.iterator();
              while(i.hasNext())
              {
                 // Each element is cast to ConnectorServiceRuntimeMBean; any other type throws
                 // ClassCastException into the catch below.
                 ConnectorServiceRuntimeMBean csr = (ConnectorServiceRuntimeMBean) i.next();
              ConnectorConnectionPoolRuntimeMBean[] ccps = csr.getConnectionPools();

              for (int j=0; j<ccps.length; j++)
              {
                 ConnectorConnectionPoolRuntimeMBean ccp = ccps[j];
                 if(debug) {
                 debugArrayList.add("<br><b>Measures for " + ccp.getPoolName() + "</b>");
                 debugArrayList.add("<br>Active connections current count     : " + ccp.getActiveConnectionsCurrentCount());
                 debugArrayList.add("<br>Active connections high count        : " + ccp.getActiveConnectionsHighCount());
                 debugArrayList.add("<br>Connections created total count      : " + ccp.getConnectionsCreatedTotalCount());
                 debugArrayList.add("<br>Connections destroyed total count    : " + ccp.getConnectionsDestroyedTotalCount());
                 debugArrayList.add("<br>Connections matched total count      : " + ccp.getConnectionsMatchedTotalCount());
                 debugArrayList.add("<br>Connections rejected total count     : " + ccp.getConnectionsRejectedTotalCount());
                 debugArrayList.add("<br>Free connections current             : " + ccp.getFreeConnectionsCurrentCount());
                 debugArrayList.add("<br>Free connections high count          : " + ccp.getFreeConnectionsHighCount());
                 debugArrayList.add("<br>Supports transaction                 : " + ccp.getTransactionSupport());
                 debugArrayList.add("<br>Recycled connections total count     : " + ccp.getRecycledTotal());
                 }

                 // Each line is "WLConnectorTest:" then the pool name and ten numbers: active
                 // current and high, created, destroyed, matched and rejected totals, free current
                 // and high, recycled total and max capacity. Example:
                 // "WLConnectorTest:poolA,2,5,7,1,30,0,3,8,0,10".
                 al_measures.add("WLConnectorTest:"+
                                  ccp.getPoolName() + "," +
                                      ccp.getActiveConnectionsCurrentCount() + "," +
                                      ccp.getActiveConnectionsHighCount() + "," +
                                      ccp.getConnectionsCreatedTotalCount() + "," +
                                      ccp.getConnectionsDestroyedTotalCount() + "," +
                                      ccp.getConnectionsMatchedTotalCount() + "," +
                                      ccp.getConnectionsRejectedTotalCount() + "," +
                                      ccp.getFreeConnectionsCurrentCount() + "," +
                                      ccp.getFreeConnectionsHighCount() + "," +
                                      ccp.getRecycledTotal() + "," +
                                      ccp.getMaxCapacity() );
              }
         } // end of while
      home = null;
         if(closeContext(ctx).trim().length() > 0)
           debugArrayList.add(closeContext(ctx));

   }catch (Exception e) {
         if(debug)
           debugArrayList.add(entity+": getWLConnectorTest Exception thrown while processing MBeans<br>" + e.toString());
         e.printStackTrace();
         if(closeContext(ctx).trim().length() > 0)
           debugArrayList.add(closeContext(ctx));

         // An error partway through the pools drops every measure line collected so far, because a
         // new empty list is returned instead of al_measures.
         outputArrayList.add(new ArrayList());
         outputArrayList.add(debugArrayList);
         return outputArrayList;
   } // end of the catch

   // Reached only when every pool was read; the measure lines go first and the debug messages
   // second.
   outputArrayList.add(al_measures);
   outputArrayList.add(debugArrayList);

   return outputArrayList;

 }   // end of the getWLConnectorTest method


} // end of WLConnectorTestJSPHelper
