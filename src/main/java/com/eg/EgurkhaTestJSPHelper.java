/*
 * Collects execute-queue statistics from a WebLogic server over JNDI and reports them as one
 * summary line. getEgurkhaTestStats parses the port, passes the password through decrypt (which
 * splits it with myTokenizer), and opens the context through getInitialContext. It then asks the
 * MBeanHome for every ExecuteQueueRuntime MBean, sums their pending counts and lists their
 * serviced counts. closeContext runs on each path once the context step has been attempted. The
 * result is always a two-element list of measures (empty on failure) followed by debug messages.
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
import weblogic.management.runtime.ExecuteQueueRuntimeMBean;


public class EgurkhaTestJSPHelper
{
	/**
	 * Class name used as the prefix of the debug and close-error messages.
	 */
	private String entity = this.getClass().getName();
	private static final int DECRYPT_BASE=124;

    protected Context getInitialContext(String url,String s_user,String s_pass) throws NamingException
	{
		Environment env=new Environment();
		env.setProviderUrl(url);
		env.setSecurityPrincipal(s_user);
		env.setSecurityCredentials(s_pass);
		return env.getInitialContext();
	}


	/**
	 * Same rules as the JDBC helper: short, colon-free or non-numeric input comes back unchanged.
	 * For "5:7:9" (n = 3) the tokens give 124-5+6 = 125, 124-7+3 = 120 and 124-9+0 = 115, stored
	 * at indexes 2, 1 and 0.
	 */
	protected String decrypt(String str)
	{
		if(str!=null && str.length()<2) return str;
		if(str!=null && str.indexOf(":") == -1) return str;
		ArrayList tokens=this.myTokenizer(str,":");
		if(tokens==null||tokens.size()==0)
		{
			return null;
		}

		int count=tokens.size();
		int length=count;
		byte bytes[]=new byte[count];
		String token=null;
		int idx=0;
		int a=0,ch=0;
		int pos=count-1;

		while(idx<length)
		{
			token=(String)tokens.get(idx);
			try
			{
				a=Integer.parseInt(token);
			}
			catch(Exception ex)
			{
				return str;
			}

			ch = EgurkhaTestJSPHelper.DECRYPT_BASE - a + (pos *3);
			pos--;
			bytes[--count]=(byte)ch;
			idx++;
		}
		String decStr=new String(bytes);
		return decStr;

	}

	/**
	 * Keeps empty tokens between or after delimiters and returns null for null or empty input;
	 * decrypt passes that null on as a null password.
	 */
	protected ArrayList myTokenizer(String str,String delimiter)
	{
		if(str==null||str.length()==0) return null;
		ArrayList tokens=new ArrayList();
		String token=null;
		int last_delimiter=0;
		int delimiter_position=str.indexOf(delimiter);
		while(delimiter_position>=0)
		{
			token=str.substring(last_delimiter,delimiter_position);
			tokens.add(token);
			last_delimiter=delimiter_position+1;
			delimiter_position=str.indexOf(delimiter,last_delimiter);
		}
		token=str.substring(last_delimiter);
		tokens.add(token);

		return tokens;
	}

	/**
	 * An empty result means the context closed or there was nothing to close. When the result is
	 * non-empty, callers call again to fetch the message, and the caller's ctx is still set then,
	 * because nulling the parameter has no effect outside.
	 */
	protected String closeContext(Context ctx)
	{
		if(ctx != null)
		{
			try
			{
				ctx.close();
				ctx=null;
			}
			catch(Exception ex)
			{
					return this.entity+":closeContext: Error in Context close";
			}
		}
		return "";
	}

    public static void main(String[] args)
   	{
   		EgurkhaTestJSPHelper obj=new EgurkhaTestJSPHelper();
   		//Change the values as per your server if you want to run from Command line
   		 obj.getEgurkhaTestStats("192.168.11.212", "7008", "weblogic", "<password>", "AdminServer", "t3", true);

   	}//End of Main

	/**
	 * Returns [measures, debug]. On success measures holds exactly one "eGurkhaNEWPERF:" line
	 * covering all queues together. A blank or null s_server means "localhome".
	 */
	public ArrayList getEgurkhaTestStats(String host,String s_port,String s_user,String s_password,String s_server,String s_protocol,boolean debug)
	{

	ArrayList outputArrayList=new ArrayList();
	ArrayList debugArrayList = new ArrayList();

	int port = 0 ;
	MBeanHome home=null;
	Context ctx=null;
	Set allMBeans = null;
	if (s_server == null || s_server.equals("")) {
			s_server = "localhome" ;
		}

	ArrayList al_measures = new ArrayList();


	// Converting the String port to integer
		try
		{
			// A non-numeric port returns at once with an empty measure list, and the message is
			// added even without debug.
			port = Integer.parseInt(s_port) ;
		}
		catch (NumberFormatException nfe)
			{
			 nfe.printStackTrace();
			 debugArrayList.add("" + nfe.toString());
			 outputArrayList.add(new ArrayList());
			 outputArrayList.add(debugArrayList);
			 return outputArrayList;
		}

	// Now lookup the Context and create if not available.

	try
	{

		s_password = this.decrypt(s_password);

		ctx=this.getInitialContext(s_protocol+"://"+host+":"+port,s_user,s_password);
		home=(MBeanHome)ctx.lookup("weblogic.management.home."+s_server);


		// Only ExecuteQueueRuntime MBeans are requested. A null or empty set ends the call here
		// with an empty measure list; the message is added only in debug mode, but the context is
		// still closed.
		allMBeans=home.getMBeansByType("ExecuteQueueRuntime");

		if(allMBeans == null || allMBeans.size() == 0)
		{
			if(debug)
				debugArrayList.add(
					this.entity+":getEgurkhaTestStats: <BR>"+ " No Execute Queue Runtime " +
					"<BR>");

				// Closing the Context
				if(this.closeContext(ctx).trim().length()>0)
					debugArrayList.add(this.closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
			}
			if(debug)  debugArrayList.add(this.entity+":getEgurkhaTestStats: context lookup created" );
	}
	catch (NoPermissionException npe)
	{
	// This handler prints no stack trace, the name-not-found one prints it only in debug mode, and
	// the other two always print it.
	if(debug)  debugArrayList.add(this.entity+":getEgurkhaTestStats Exception: User may not have sufficient permission "+npe.toString() );
			// Closing the Context
			if(this.closeContext(ctx).trim().length()>0)
					debugArrayList.add(this.closeContext(ctx));
		outputArrayList.add(new ArrayList());
		outputArrayList.add(debugArrayList);
		return outputArrayList;
	} // End of Exception Block

	catch (NameNotFoundException nnf)
	{
	if(debug) {  debugArrayList.add(this.entity+":getEgurkhaTestStats: Please check the URL. Server name <b>"+ s_server + "</b> is not found :"+nnf.toString() );
			nnf.printStackTrace();
			}
			// Closing the Context
			if(this.closeContext(ctx).trim().length()>0)
					debugArrayList.add(this.closeContext(ctx));
		outputArrayList.add(new ArrayList());
		outputArrayList.add(debugArrayList);
		return outputArrayList;
	}
	catch(CommunicationException ce )
	{
	if(debug)  debugArrayList.add(this.entity+":getEgurkhaTestStats: There is no server running at :"+ s_protocol+"//"+host+":"+port+" : "+ce.toString() );
			ce.printStackTrace();
			// Closing the Context
			if(this.closeContext(ctx).trim().length()>0)
					debugArrayList.add(this.closeContext(ctx));
		outputArrayList.add(new ArrayList());
		outputArrayList.add(debugArrayList);
		return outputArrayList;
	}

	catch(Exception e)
	{
		if(debug)  debugArrayList.add(this.entity+":getEgurkhaTestStats: Exception thrown while creating the Weblogic Context "+ e.toString() );
		e.printStackTrace();
		// Closing the Context
		if(this.closeContext(ctx).trim().length()>0)
			debugArrayList.add(this.closeContext(ctx));
		outputArrayList.add(new ArrayList());
		outputArrayList.add(debugArrayList);
		return outputArrayList;
	}

	// Successfully connected and now trying to fetch the data

	try
	{

		ExecuteQueueRuntimeMBean exe_queue;
		long heapFree=-5;
		long heapTotal=-5;
		long pendingReq=0;
		long servicedReq = 0;
		long totalPending = 0;
		String servicedString = "";



		for (Iterator it = allMBeans.iterator(); it.hasNext();)
		{
			// Each element is cast to ExecuteQueueRuntimeMBean; a failed cast or read goes to the
			// catch below, and no line is produced.
			exe_queue = (ExecuteQueueRuntimeMBean) it.next();
			pendingReq = exe_queue.getPendingRequestCurrentCount();
			// Pending counts are summed over all queues, while serviced counts are listed per
			// queue as "|name#count". Queues a (2 pending, 10 serviced) and b (3 pending, 5
			// serviced) give a total of 5 and "|a#10|b#5".
			totalPending = totalPending + pendingReq;

			servicedReq = exe_queue.getServicedRequestTotalCount();
			servicedString += "|" + exe_queue.getName() + "#" + servicedReq  ;



		};
		// Heap figures come from the Runtime of the JVM executing this method, not from an MBean.
		Runtime rt=Runtime.getRuntime();
				heapTotal=rt.totalMemory();
                heapFree=rt.freeMemory();


		// With the queues above this gives "eGurkhaNEWPERF:5,|a#10|b#5," followed by the total and
		// free heap bytes: four comma-separated fields when queue names contain no commas.
		String output ="eGurkhaNEWPERF:"+ totalPending + "," + servicedString + "," +heapTotal + "," + heapFree;
		al_measures.add(output);



		// Once the Loop is completed close the context.
		home=null;
		if(this.closeContext(ctx).trim().length()>0)
			debugArrayList.add(this.closeContext(ctx));


	} catch(Exception e)
	{
		// Values collected so far are dropped and an empty measure list is returned.
		if(debug)  debugArrayList.add(this.entity+":getEgurkhaTestStats: Exception thrown while processing MBeans<br>" + e.toString() ) ;
		e.printStackTrace();
		//Closing the Context
		if(this.closeContext(ctx).trim().length()>0)
			debugArrayList.add(this.closeContext(ctx));
		outputArrayList.add(new ArrayList());
		outputArrayList.add(debugArrayList);
		return outputArrayList;
	}

	outputArrayList.add(al_measures);
	outputArrayList.add(debugArrayList);

	return outputArrayList;

	}//end of the Function

}//End of Class
