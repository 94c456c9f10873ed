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
import weblogic.management.runtime.ClusterRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

public class WLClusterTestJSPHelper
{
//	Holds class name
	private String entity = this.getClass().getName();
	private static final int OFFSET=124;		
	
//	Initial context establishment.  Sets up all the
//	needed weblogic.jndi.* environment to get the initial context
	protected Context getInitialContext(String url, String s_user, String s_pass) throws
	NamingException {
		Environment env = new Environment ();
		env.setProviderUrl(url);	
		env.setSecurityPrincipal(s_user);
		env.setSecurityCredentials(s_pass);
		return env.getInitialContext();
	}		 

	/**
	 * Passwords with fewer than two characters or without a colon are returned unchanged, and null
	 * comes back as null. Otherwise every colon-separated token must be an integer, or the input
	 * is returned unchanged, including when a token is empty (as in "1::2" or a trailing colon).
	 */
	protected String decrypt(String str)
	{
		if ( str != null && str.length() < 2 ){ return str; }
		if ( str != null && str.indexOf( ":" ) == -1 ){ return str; } 
		String decStr = "";
		ArrayList tokens = myTokenizer( str, ":" );
		
		if ( tokens == null || tokens.size() == 0 ){ return null; }

		// Each token yields one byte, so the result has as many bytes as there are tokens.
		int c = tokens.size();
		int count = c;
		byte[] bytes = new byte[c];
		String s = null;
		int index = c - 1;
		// tokens are stored in reverse order
		for ( int rr = 0; rr < c; rr++ )
		{
			s = (String) tokens.get( rr );
			int value = 0;
			try
			{
				value = Integer.parseInt( s );
			}
			catch( Exception ex )
			{
				return str;
			}
			// For "100:101": the first token has index 1, giving 124-100+3=27, which goes into
			// bytes[1]; the second has index 0, giving 124-101=23, which goes into bytes[0]. The
			// cast keeps only the low 8 bits.
			int decoded = OFFSET - value + ( index * 3 );
			index--;
			bytes[--count] = (byte)decoded;
		}
			// Bytes are turned into text with the platform default charset.
			decStr = new String( bytes );		
		return decStr;
	}

	/**
	 * Splits on every occurrence of the delimiter and keeps empty pieces, so "a:b:" gives
	 * ["a","b",""]. Empty or null input gives null rather than an empty list.
	 */
	protected ArrayList myTokenizer(String str, String delimiter) {
		if (str == null || str.length() == 0) {
			return null;
		}
		ArrayList tokens = new ArrayList();
		String sub = null;
		int p0 = 0, p1 = -1;

		p1 = str.indexOf(delimiter);
		while (p1 >= 0) {
			sub = str.substring(p0, p1);
			tokens.add(sub);
			// Skipping one position after the match only works for a one-character delimiter.
			p0 = p1 + 1;
			p1 = str.indexOf(delimiter, p0);
		}
		sub = str.substring(p0);
		tokens.add(sub);

		return tokens;
	} // End myTokenizer

	/**
	 * Returns "" when the close succeeds or ctx is null, and an error message otherwise. Callers
	 * treat a non-blank result as a close failure and log it.
	 */
	protected String closeContext( Context ctx )
	{
//		Close the context
		if ( ctx!= null )
		{
			try{
				ctx.close();
				ctx = null;
			}
			catch( Exception ex )
			{
				return entity+":closeContext: Error in Context close";
			}
		}
		return "";
	}

	public static void main( String[] args )
	{
		WLClusterTestJSPHelper obj = new WLClusterTestJSPHelper();	
		obj.getWLClusterTest("192.168.11.212", "7008", "weblogic", "<password>", "AdminServer", "t3", true );
	
	}

	/**
		This API takes all the needed inputs to get Weblogic cluster metrics.
		It returns an ArrayList with 2 elements - first is an ArrayList of measurement metrics and second one is an ArrayList of debug messages.<BR>
		First ArrayList contains all measurement metrics. Each of the metrics value is separated by a comma. First element within 
		a comma delimited measure is AliveServerCount  , second element is FragmentsSent,third is FragmentsReceived, fourth is 
		ForeignFragmentsDropped, fifth is MulticastmessagesLost , sixth is ResendRequests and  seventh is the PrimaryCount 
	*/
	public ArrayList getWLClusterTest( String host, String s_port, String s_user,
		String s_password, String s_server, String s_protocol, boolean debug )
	{
//		outputArrayList is the ArrayList that gets returned
		ArrayList outputArrayList = new ArrayList();
//		debugArrayList holds all debug log messages
		ArrayList debugArrayList = new ArrayList(); 
		int port=0;
		MBeanHome home = null;
		Context ctx = null;
		Set runtimes = null;
		// An empty server name is replaced here, before it is used in the MBeanHome lookup and the
		// runtime name match.
		if(s_server == null || s_server.equals("") )
			s_server="localhome";
		
		/**
		al_measures is the ArrayList of actual measurement metrics. Each of the metrics value is separated by a comma
		First element within a comma delimited measure is AliveServerCount  , second element is FragmentsSent,third is FragmentsReceived,
		fourth is ForeignFragmentsDropped,fifth is MulticastmessagesLost , sixth is ResendRequests and  seventh is the PrimaryCount 
		*/
		ArrayList al_measures = new ArrayList();
		try
		{
			// A non-numeric port ends the call with an empty measures list. The exception text is
			// logged whether or not debug is set.
			port = Integer.parseInt( s_port );
		}catch(NumberFormatException nfe)
		{
			nfe.printStackTrace();
			debugArrayList.add(""+nfe.toString());
			// add these 2 AL into output AL and return
			outputArrayList.add( new ArrayList() );
			outputArrayList.add( debugArrayList );
			return outputArrayList;
		}
//		Creating the initial context 
		try
		{
			// The password is decrypted before it is passed to the context.
			s_password = decrypt( s_password );
			ctx = getInitialContext( s_protocol+"://"+host+":"+port, s_user, s_password );
			// The MBeanHome is looked up under the server name, so an unknown name ends in
			// NameNotFoundException.
			home =
			(MBeanHome)ctx.lookup("weblogic.management.home."+s_server);

			// With no ServerRuntime MBeans there is nothing to match, so the call returns an empty
			// measures list.
			runtimes = home.getMBeansByType("ServerRuntime");
			if(runtimes == null || runtimes.size() == 0)
			{
				if(debug)
				{
					debugArrayList.add(entity+":getWLClusterTest: <BR> No ServerRuntime "+"<BR>");
				}
				if(closeContext(ctx).trim().length() > 0)
				{
					debugArrayList.add(closeContext(ctx));
				}
				// add these 2 AL into output AL and return
				outputArrayList.add( new ArrayList() );
				outputArrayList.add( debugArrayList );
				return outputArrayList;
			}
			if( debug )
			{
				debugArrayList.add(entity + ":getWLClusterTest: context lookup created");
			}
		}
		catch(NoPermissionException npe)
		{
			if(debug)
			{
				debugArrayList.add(entity + ":getWLClusterTest Exception: User may not have sufficient permission "+
				npe.toString() );
			}
			if(closeContext(ctx).trim().length() > 0)
			{
				debugArrayList.add(closeContext(ctx));
			}
			// add these 2 AL into output AL and return
			outputArrayList.add( new ArrayList() );
			outputArrayList.add( debugArrayList );
			return outputArrayList;
		}
		catch(NameNotFoundException nnf)
		{
			if( debug )
			{
				debugArrayList.add(entity + ":getWLClusterTest: Please check the URL. Server name <b>"
					+ s_server + "</b> is not found :" + nnf.toString());
				nnf.printStackTrace();
			}
			if(closeContext(ctx).trim().length() > 0)
			{
				debugArrayList.add(closeContext(ctx));
			}
			// add these 2 AL into output AL and return
			outputArrayList.add( new ArrayList() );
			outputArrayList.add( debugArrayList );
			return outputArrayList;
		}
		catch( CommunicationException ce )
		{
			if( debug )
			{
				debugArrayList.add(entity + ":getWLClusterTest: There is no server running at :" + 
					s_protocol + "//" + host + ":" + port + " : " + ce.toString() );
			}
			ce.printStackTrace();	
			if( closeContext(ctx).trim().length() > 0 )
			{
				debugArrayList.add( closeContext( ctx ) );
			}
			// add these 2 AL into output AL and return
			outputArrayList.add( new ArrayList() );
			outputArrayList.add( debugArrayList );
			return outputArrayList;
		}
		catch (Exception e) {
			if( debug )
			{
				debugArrayList.add( entity+":getWLClusterTest: Exception thrown while creating the Weblogic Context "
					+e.toString() );
			}
			e.printStackTrace();	
			if( closeContext(ctx).trim().length() > 0 )
			{
				debugArrayList.add( closeContext( ctx ) );
			}
			// add these 2 AL into output AL and return
			outputArrayList.add( new ArrayList() );
			outputArrayList.add( debugArrayList );
			return outputArrayList;
		}
//		Procedure to get Cluster runtime	
		try{
			ClusterRuntimeMBean crt;
			Iterator iterator = runtimes.iterator();
			while(iterator.hasNext() )
			{
				ServerRuntimeMBean srt = (ServerRuntimeMBean)iterator.next();
				// Only runtimes whose name equals s_server are measured. A matching server outside
				// any cluster is skipped.
				if(srt.getName().equals(s_server))
				{
					if(srt.getClusterRuntime() == null)
					{
						if(debug)
						{
							debugArrayList.add( "WLClusterTest.jsp : Server not part of any clusters" );
						}	
						continue;
					}

					crt = srt.getClusterRuntime();
					
					if(debug)
					{
						debugArrayList.add("<br>server Name is            : " + s_server			);
						debugArrayList.add("<br>Alive Server Count        : " + crt.getAliveServerCount()        );
						debugArrayList.add("<br>Fragments Sent            : " + crt.getFragmentsSentCount()      );
						debugArrayList.add("<br>fragments Received        : " + crt.getFragmentsReceivedCount()  );
						debugArrayList.add("<br>Foreign Fragments Dropped : " + crt.getForeignFragmentsDroppedCount());
						debugArrayList.add("<br>Multicast Messages Lost   : " + crt.getMulticastMessagesLostCount());
						debugArrayList.add("<br>Resend Requests           : " + crt.getResendRequestsCount());
						debugArrayList.add("<br>Primary Count             : " + crt.getPrimaryCount());
					}
					// Seven counts in the documented order, for example
					// "WLClusterTest:3,10,9,0,0,0,2".
					String output = "WLClusterTest:"+crt.getAliveServerCount()+","+crt.getFragmentsSentCount()+
							","+crt.getFragmentsReceivedCount()+","+crt.getForeignFragmentsDroppedCount()+
							","+crt.getMulticastMessagesLostCount()+","+crt.getResendRequestsCount()+
							","+crt.getPrimaryCount();
					al_measures.add(output);
				}	
			}
			home = null;
			if( closeContext(ctx).trim().length() > 0 )
			{
				debugArrayList.add( closeContext( ctx ) );
			}
		} catch( Exception e )
		{
			if( debug )
			{
				debugArrayList.add(entity + ":WLJoltConnPoolTest: Exception thrown while processing MBeans<br>"
					+e.toString() );
			}
			e.printStackTrace();	
			if( closeContext( ctx ).trim().length() > 0 )
			{
				debugArrayList.add( closeContext( ctx ) );
			}
			// add these 2 AL into output AL and return
			outputArrayList.add( new ArrayList() );
			outputArrayList.add( debugArrayList );
			return outputArrayList;
		}
		
	// add al_measures and debugArrayList AL into outputArrayList
		outputArrayList.add( al_measures );
		// Every return path yields exactly two lists, measures first and debug messages second. On
		// any failure the measures list is empty.
		outputArrayList.add( debugArrayList );
	// return outputArrayList
		return outputArrayList;
	}	
}
