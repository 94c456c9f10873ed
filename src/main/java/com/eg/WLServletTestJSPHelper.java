/*
 * Reads per-servlet performance counters from a WebLogic server's ServletRuntime MBeans and
 * formats them as text lines. getWLServletTest decodes the password with decrypt, which splits it
 * with myTokenizer. It then opens a JNDI context with getInitialContext, looks up the server's
 * MBeanHome and walks every ServletRuntime MBean it returns. Each exit returns a two-element list:
 * the measure lines (empty on failure), then the debug messages. The context is passed to
 * closeContext before returning, and any close error is added to the debug list.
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
import weblogic.management.runtime.ServletRuntimeMBean;

/*
 * This class is used to read some performance related counters from
 * Weblogic ServletRuntimeMBeans
 */

	public class WLServletTestJSPHelper{
		
		/**
		 * Class name used as the prefix of the status and error messages added to the debug list.
		 */
		private String entity						=	getClass().getName();
		/**
		 * Starting value from which decrypt subtracts each token's integer before adding that
		 * token's position offset.
		 */
		private static final int BASE						=	124;
	
	   /**
	    * Gets the initial context that is used to lookup the JNDI interface
	    * @return Context
	    */
	     protected Context getInitialContext(String url, String s_user, String s_pass)
	        	throws NamingException {
	        // Builds the JNDI environment from the provider URL and credentials; callers release
	        // the returned context through closeContext.
	        Environment env = new Environment();
	        env.setProviderUrl(url);
	        env.setSecurityPrincipal(s_user);
	        env.setSecurityCredentials(s_pass);
	        return env.getInitialContext();
	       }
		
	   /**
	    * Used to decrypt the password
	    */ 
	   protected String decrypt (String str) 
				{
				// Null, one-character and colon-free strings come back unchanged, so a plain
				// password passes straight through.
				if(  (str == null) ||( str.length() < 2)) return str;
					if (str.indexOf(":") == -1) {
							return str;
						   }
					// Splits on ':' and keeps empty tokens; an empty token later fails parseInt,
					// so the input comes back unchanged.
					ArrayList  parts = myTokenizer (str, ":");
					if(parts == null || parts.size() == 0) return null;
					
	    			int	size =	parts.size();
	    			int len	=	size;
	    			byte[] bytes	=	new byte[size];
	    			String token	=	null;
	    			// pos counts down from size-1, so the first token gets the largest offset and
	    			// the last token gets zero.
	    			int pos	=	size -1;
	    			
	    			// tokens are stored in reverse order, each offset by its position
	    			for(int j =0; j < len; j++)
	    			{
	    				token	=	(String) parts.get(j);
	    				int single = 0;
	    				try
	    				{
	    					// Any token that is not an integer returns the whole input as it is,
	    					// rather than a partly decoded value.
	    					single = Integer.parseInt(token);
	    				}
	    				catch(Exception ex)
	    				{
	    					return str;
	    				}
	    				// Example with input "10:20": j=0 gives 124-10+1*3=117, stored in
	    				// bytes[1]; j=1 gives 124-20+0=104, stored in bytes[0]; the result bytes
	    				// are {104,117}.
	    				int value = BASE - single + (pos * 3) ;
	    				pos--;
	    				size--;
	    				// The cast keeps only the low eight bits, so values outside -128..127
	    				// wrap; 300 becomes 44.
	    				bytes[size]	=	(byte)value;
	    				
	    			}
	    			
	    			// The bytes become a string in the platform default charset.
	    			String decStr = new String(bytes);
	 return decStr;
				}
				 
	   
	  /**
	    * It tokenizes the given input string based on the delimiter
	    */
	  protected ArrayList myTokenizer(String str , String delim)
				{
					// Null or empty input yields null rather than an empty list.
					if(str == null || str.length() == 0) return  null;
					ArrayList 	al_astr	=	new ArrayList();
					String		astr	=	null;
					int index1	=	0;
					int index2	=	str.indexOf(delim);
					while (index2 >= 0) 
					{
						astr	=	str.substring(index1, index2);
						al_astr.add(astr);
						// The next token starts one character after the match, which suits the
						// one-character ':' used by decrypt.
						index1	=	index2 + 1;
						index2	=	str.indexOf(delim, index1);
					}

					// The text after the last delimiter is always added, so "a:" yields ["a",""]
					// and a string without the delimiter yields a one-element list.
					astr	=	str.substring(index1);
					al_astr.add(astr);
					
				return al_astr;
			}


	   /**
	    * Closes the context
	    */
	     protected String closeContext(Context ctx)
				{
					// Returns an empty string on success or when ctx is null, and an error message
					// when close throws; callers check the trimmed length to decide whether to log
					// it.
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
	
	    /**
	     * For testing .... used to test it locally
	     */
		public static void main(String args[])
			{
				WLServletTestJSPHelper obj	=	new WLServletTestJSPHelper();
				// Runs one query with debug on against a fixed server and discards the result.
				obj.getWLServletTest("192.168.11.212", "7008", "weblogic", "<password>", "AdminServer", "t3", true);
			}
		

		
		/**
		 * Gets the ServletTest counters of BEA Weblogic Server
		 */
		public ArrayList getWLServletTest (String host, String s_port, 
				String s_user, String s_password, 
				String s_server, String s_protocol, boolean debug)
			{
				
				// Result shape is [measure lines, debug messages]; every failure path puts an
				// empty list first.
				ArrayList outputArrayList	=	new ArrayList();
				ArrayList debugArrayList	=	new ArrayList();
				
				
				int	port	=	0; 
				MBeanHome home	=	null;
				Context ctx		=	null;
				Set runtimes	=	null;

				if ((s_server == null) || s_server.equals("")) {
					s_server	=	"localhome"; // default server name
				}
				ArrayList al_measures = new ArrayList();
				
				try {
					// A non-numeric port ends the call before any connection is tried, and the
					// exception text is the only debug entry.
					port	=	Integer.parseInt(s_port);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					debugArrayList.add("" + nfe.toString());
					outputArrayList.add(new ArrayList());
					outputArrayList.add(debugArrayList);
					return outputArrayList;
				}

				try {
					// The password may arrive encoded; decrypt leaves plain values unchanged.
					s_password = decrypt(s_password); // decrypting the password
					ctx	=	getInitialContext(s_protocol + "://" + host + ":" + port,s_user,s_password);
					// For server "AdminServer" the JNDI name looked up is
					// "weblogic.management.home.AdminServer".
					home	=	(MBeanHome)ctx.lookup("weblogic.management.home." + s_server);
					runtimes = home.getMBeansByType("ServletRuntime");
					// No servlet runtimes means nothing to report, so the call returns early with
					// an empty measure list.
					if ((runtimes == null) || (runtimes.size() == 0)) {
						if (debug)
							debugArrayList.add( entity + ":getWLServletTest: <BR>" + " no ServletRuntime "+ "<BR>");
							
						if (closeContext(ctx).trim().length() > 0)
							debugArrayList.add( closeContext(ctx));
							
						outputArrayList.add(new ArrayList());
						outputArrayList.add(debugArrayList);
						return outputArrayList;
					}
					if (debug) {
						debugArrayList.add( entity + ":getWLServletTest: context lookup created");
					}
					
				} catch(NoPermissionException npe ) {
					// The NamingException subclasses are caught before the general Exception
					// handler, as Java requires for narrower types.
					if (debug) {
						debugArrayList.add( entity + ":getWLServletTest Exception: User may not have sufficient permission " + npe.toString());
					}
					
					if (closeContext(ctx).trim().length() > 0)
						debugArrayList.add( closeContext(ctx));
						
					outputArrayList.add(new ArrayList());
					outputArrayList.add(debugArrayList);
					return outputArrayList;
				}
				catch (NameNotFoundException nnf) {
					if (debug) {
						debugArrayList.add(entity + ":getWLServletTest: Please check the URL. Server name <b>" + s_server+ "</b> is not found :" + nnf.toString());
						nnf.printStackTrace();
					}
					
					if (closeContext(ctx).trim().length() > 0)
						debugArrayList.add( closeContext(ctx));
						
					outputArrayList.add(new ArrayList());
					outputArrayList.add(debugArrayList);
					return outputArrayList;
				} catch (CommunicationException ce) {
					if (debug) {
						debugArrayList.add(entity + ":getWLServletTest: There is no server running at :" +s_protocol + "//" + host + ":" + port + " : " + ce.toString());
					}
					
					ce.printStackTrace();
					
					if (closeContext(ctx).trim().length() > 0)
						debugArrayList.add( closeContext(ctx));
						
					outputArrayList.add(new ArrayList());
					outputArrayList.add(debugArrayList);
					return outputArrayList;
				}
				catch (Exception e) {
					if (debug){ 
						debugArrayList.add( entity + ":getWLServletTest: Exception thrown while creating the Weblogic Context " + e.toString());
					}
					
					e.printStackTrace();
					
					if (closeContext(ctx).trim().length() > 0)
						debugArrayList.add( closeContext(ctx));
						
					outputArrayList.add(new ArrayList());
					outputArrayList.add(debugArrayList);
					return outputArrayList;
				}

				try {
					String name, context;
					ServletRuntimeMBean srmb		=	null;
					// runtimes is non-null and non-empty here, because the lookup block returns in
					// every other case.
					Iterator it	=	runtimes.iterator();

					while (it.hasNext()) {
						srmb	=	(ServletRuntimeMBean)it.next();
						name	=	srmb.getServletName();
						
						if(debug) 
							debugArrayList.add("Servlet Name: " + name + "->" + srmb.getContextPath() + "<br>");
						
						// Skips names that start or end with "*" and the console's own servlets.
						if (!name.startsWith("*") && !name.endsWith("*") && !name.startsWith("weblogic.management.console.webapp") ) {
							
							if (debug) {
								debugArrayList.add("<br>srmb.getServletName()            : " + srmb.getServletName());
								debugArrayList.add("<br>srmb.getExecutionTimeAverage() : " + srmb.getExecutionTimeAverage());
								debugArrayList.add("<br>srmb.getExecutionTimeHigh()    : " + srmb.getExecutionTimeHigh());
								debugArrayList.add("<br>getExecutionTimeLow()   : " + srmb.getExecutionTimeLow());
								debugArrayList.add("<br>srmb.getExecutionTimeTotal()     : " + srmb.getExecutionTimeTotal());
								debugArrayList.add("<br>srmb.getInvocationTotalCount()   : " + srmb.getInvocationTotalCount());
								debugArrayList.add("<br>srmb.getReloadTotalCount()       : " + srmb.getReloadTotalCount());
							}
							String output 	=	"";
							if ((context = srmb.getContextPath()) != null) {
								// A slash is added only when neither part has one: "/app" with
								// "hello" gives "/app/hello", while "/app/" with "hello" stays
								// "/app/hello".
								if (context.endsWith("/")==false && name.startsWith("/")==false)	context += "/";
								}
								// Line format:
								// WLServletTest:<path>,high,low,total,invocations,reloads.
								output =	"WLServletTest:" + context + name + "," + srmb.getExecutionTimeHigh()+ "," + srmb.getExecutionTimeLow()+ "," + srmb.getExecutionTimeTotal()+ "," +srmb.getInvocationTotalCount()+ "," +srmb.getReloadTotalCount();
							
							al_measures.add(output);
						}
					}
				home = null;
				// On success the context is closed here, before the results are assembled.
				if (closeContext(ctx).trim().length() > 0)
					debugArrayList.add( closeContext(ctx));
					
				}
				catch (Exception e) {
					// A failure while reading MBeans discards lines already collected and returns
					// an empty measure list.
					if (debug){
						debugArrayList.add(entity + ":getWLServletTest Exception thrown while processing MBeans<br>" + e.toString());
					}
					e.printStackTrace();
					
					if (closeContext(ctx).trim().length() > 0)
						debugArrayList.add( closeContext(ctx));
						
					outputArrayList.add(new ArrayList());
					outputArrayList.add(debugArrayList);
					return outputArrayList;
				}
				
				outputArrayList.add(al_measures);
				outputArrayList.add(debugArrayList);
			return outputArrayList;
			}		
			
	}
