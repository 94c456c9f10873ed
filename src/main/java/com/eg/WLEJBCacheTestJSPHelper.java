/*
 * Collects EJB cache statistics from a WebLogic server through the MBeanHome JNDI interface and
 * returns them as text lines. getWLEJBLockTest parses the port and passes the password through
 * decrypt. It then opens a JNDI context with getInitialContext, looks up the server's MBeanHome
 * and asks it for its EJBCacheRuntime MBeans, producing one line per MBean. The result is a
 * two-element list of measures followed by debug lines, with an empty measure list whenever a step
 * fails. decrypt uses myTokenizer to split its colon-separated input, and closeContext reports
 * close failures as text for the debug list.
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
import weblogic.management.runtime.EJBCacheRuntimeMBean;

/**
* This is the EJB cache runtime helper class.
* Test Name : WLEJBCacheTest.
*/
public class WLEJBCacheTestJSPHelper {
	
	/**
	* variable to hold the entity name.
	*/
	private String entity= this.getClass().getName();
	
	/**
	 * Fixed offset that decrypt subtracts each numeric token from.
	 */
	private static final int key = 124;
		
	
	protected Context getInitialContext(String url,String s_user,String s_pass) throws NamingException  {
		Environment env = new Environment();
		env.setProviderUrl(url);
		env.setSecurityPrincipal(s_user);
		env.setSecurityCredentials(s_pass);
		return env.getInitialContext();
	}
	
	/**
	 * Turns a colon-separated list of integers into a string. For n tokens, the token at position
	 * i gives byte key - t + 3*(n-1-i), stored in slot n-1-i, so bytes are filled back to front.
	 * For "a:b": bytes[1] = key - a + 3 and bytes[0] = key - b. Input shorter than two characters,
	 * input with no colon and input with any non-numeric token are all returned unchanged; null
	 * input yields null. The byte cast keeps only the low 8 bits, and new String uses the platform
	 * charset.
	 */
	protected String decrypt(String str){
					
		 if( str != null && str.length() < 2 )
			 return str;
		 
		 if( str != null && str.indexOf(":") == -1 )
			 return str;
		 
		 ArrayList tokens = this.myTokenizer(str,":");
		 
		 if( tokens == null || tokens.size() == 0 )
			 return null;
		 	
		 int count = tokens.size();
		 int length = count;
		 byte[] bytes = new byte[count];
		 
		 String s = null;
		 int index = count - 1;
		 for (int rr = 0; rr < length; rr++) {
			s = (String) tokens.get( rr );
			int x = 0;
			try{
				x = Integer.parseInt( s );
			}catch (Exception e2){
				return str;
			}
			int k = key - x + ( index * 3 );
			index--;
			count--;
			bytes[ count ] = ( byte ) k;
		 }	
		 String decStr = new String(bytes);
		 return decStr;
	}
	
	/**
	 * Splits at every occurrence of the delimiter and keeps empty tokens, so "1::2" gives 1,
	 * empty, 2, and a trailing colon adds a final empty token. An empty token later fails parseInt
	 * in decrypt, which then returns its input unchanged. Null or empty input returns null.
	 * Advancing i by one matches the one-character ":" passed by decrypt.
	 */
	protected ArrayList myTokenizer( String str, String delimiter ) {
		if( str == null || str.length() == 0){
			return null;
		}
		ArrayList tokens = new ArrayList();
		String sub = null;
	    
		int i = 0;
		int j = str.indexOf( delimiter );
	    
		while( j >= 0 ){
			sub = str.substring( i, j );
			tokens.add( sub );
			i = j + 1;
			j = str.indexOf( delimiter, i );
		}	
		
		sub = str.substring(i);
		tokens.add( sub );
		return tokens;
	}
	
	
	/**
	 * Returns an empty string when ctx is null or closes normally, and an error message when close
	 * throws. Callers add the result to the debug list only when it is not blank.
	 */
	protected String closeContext(Context ctx){
		if(ctx!=null){
			try{
				ctx.close();
				ctx=null;
			}catch(Exception r){
				return	this.entity+":closeContext: Error in Context close";
			}
		}
		return "";
	}
	
	public static void main(String args[]){
		WLEJBCacheTestJSPHelper obj = new WLEJBCacheTestJSPHelper();
		// Runs one sample call with fixed arguments and discards the returned lists.
		obj.getWLEJBLockTest("192.168.11.212","7008","weblogic","password","AdminServer", "t3", true);
	}
	

	
	/**
	* This method gets the EJB cache test measures.
	* @param host String
	* @param s_port String
	* @param s_user String
	* @param s_password String
	* @param s_server String
	* @param s_protocol String
	* @param debug boolean
	* @return ArrayList
	*/
	public ArrayList getWLEJBLockTest(String host,String s_port, String s_user, String s_password,String s_server, String s_protocol,boolean debug) {
		
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		int port = 0;
		MBeanHome home = null;
		Context ctx = null;
		Set ejbCacheRuntimes=null;
		// A blank server name falls back to "localhome", which becomes the suffix of the
		// weblogic.management.home. name looked up below.
		if( s_server == null || s_server.equals("")){
			s_server = "localhome";
		}
	
		ArrayList al_measures = new ArrayList();
	
		try{
			// A non-numeric port ends the call at once with an empty measure list. The parse error
			// is recorded even when debug is false.
			port = Integer.parseInt( s_port );
		}catch( NumberFormatException nfe ){
			nfe.printStackTrace();
			debugArrayList.add( nfe.toString() );
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		
		try {
			// Passwords that contain no colon pass through decrypt unchanged.
			s_password = this.decrypt(s_password);
			ctx = this.getInitialContext(s_protocol+"://"+host+":"+port , s_user , s_password );
			home=(MBeanHome) ctx.lookup( "weblogic.management.home." + s_server);		
			ejbCacheRuntimes = home.getMBeansByType( "EJBCacheRuntime" );
			
			// A null or empty set returns early with an empty measure list; the debug note reports
			// this as no EJBs deployed.
			if( ejbCacheRuntimes == null || ejbCacheRuntimes.size() == 0){			
				if(debug)	{
					debugArrayList.add(this.entity + ":getWLEJBLockTest: <BR>"  + " no EJBs deployed " + "<BR>" );
				}
					
				if( this.closeContext( ctx ).trim().length() > 0)
					debugArrayList.add( this.closeContext( ctx ) );
					
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return  outputArrayList;	

			}else{
				if(debug)	debugArrayList.add(this.entity + ":getWLEJBLockTest: context lookup created" );
			}
		}catch ( NoPermissionException npe ) {
			if(debug)	debugArrayList.add(this.entity+":getWLEJBLockTest Exception: User may not have sufficient permission "+npe.toString());
			
			if( this.closeContext( ctx ).trim().length() > 0)
				debugArrayList.add( this.closeContext( ctx ) );
			
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return  outputArrayList;

		}catch ( NameNotFoundException nnf ){	
			if(debug){
				debugArrayList.add(this.entity+":getWLEJBLockTest: Please check the URL. Server name <b>"+s_server+"</b> is not found :"+nnf.toString());			
				nnf.printStackTrace();
			}
			if( this.closeContext( ctx ).trim().length() > 0)
				debugArrayList.add( this.closeContext( ctx ) );
			
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return  outputArrayList;

				
		}catch(CommunicationException ce ){		
			if(debug){
				debugArrayList.add(this.entity+":getWLEJBLockTest: There is no server running at :"+s_protocol+"//"+host+":"+port +" : "+ ce.toString());			
			}
			ce.printStackTrace();
			if( this.closeContext( ctx ).trim().length() > 0)
				debugArrayList.add( this.closeContext( ctx ) );
			
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return  outputArrayList;

		}catch ( Exception e ) {			
			if(debug){
				debugArrayList.add(this.entity+":getWLEJBLockTest: Exception thrown while creating the Weblogic Context "+e.toString());			
			}
			e.printStackTrace();
			if( this.closeContext( ctx ).trim().length() > 0)
				debugArrayList.add( this.closeContext( ctx ) );
			
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return  outputArrayList;
		}
			
		try {

			// A null set of ServerRuntime MBeans ends the call with an empty measure list.
			// Otherwise the cache set fetched earlier is iterated.
			Set serverRuntimes = home.getMBeansByType( "ServerRuntime" );
			if (serverRuntimes == null) {
				if( this.closeContext( ctx ).trim().length() > 0)
					debugArrayList.add( this.closeContext( ctx ) );
				
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return  outputArrayList;
			}

			Iterator i = ejbCacheRuntimes.iterator();
			EJBCacheRuntimeMBean ecr = null;

			while( i.hasNext() ){
				ecr = ( EJBCacheRuntimeMBean ) i.next();					
				// Line format is WLEJBCacheTest:<name>,activations,passivations,cached
				// beans,hits,accesses, for example WLEJBCacheTest:E,4,1,3,20,25.
				al_measures.add(	   "WLEJBCacheTest:"+ecr.getName()+","+
								ecr.getActivationCount()+","+
								ecr.getPassivationCount()+","+
								ecr.getCachedBeansCurrentCount()+","+
								ecr.getCacheHitCount()+","+
								ecr.getCacheAccessCount());
			}

			home = null;
			if( this.closeContext( ctx ).trim().length() > 0)
				debugArrayList.add( this.closeContext( ctx ) );

		}catch(Exception e){
			// A failure partway through the loop discards lines already built, because an empty
			// list is returned instead of al_measures.
			if(debug)    debugArrayList.add( this.entity+": getWLEJBLockTest Exception thrown while processing MBeans<br>" + e.toString() );
			e.printStackTrace();
		
			if( this.closeContext( ctx ).trim().length() > 0)
				debugArrayList.add( this.closeContext( ctx ) );
	
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return  outputArrayList;

		}
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return  outputArrayList;

	}
}
