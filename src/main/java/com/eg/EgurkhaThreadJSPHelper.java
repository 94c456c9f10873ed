/*
 * Collects execute-queue thread statistics from a WebLogic server through the MBeanHome JNDI
 * interface. getWeblogicThreadStats returns a two-element list: first the measure lines of the
 * form eGurkhaWLTHREAD:name,idle,utilization,pending,serviced, then the debug messages. It parses
 * the port, decrypts the password with decrypt (which splits it with myTokenizer), opens a context
 * with getInitialContext, looks up the server's MBeanHome and walks its ExecuteQueueRuntime beans.
 * Every exit after the port is parsed calls closeContext, whose non-empty return is an error text
 * added to the debug list. Failures before the beans are walked return an empty measure list.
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
import weblogic.management.runtime.ExecuteThread;

public class EgurkhaThreadJSPHelper {
	
	/**
	 * Holds the runtime class name and prefixes the debug and error messages.
	 */
	private  String entity=this.getClass().getName();
	
	protected  Context getInitialContext(String url, String s_user,
			String s_pass) throws NamingException {

		Environment env = new Environment();
		env.setProviderUrl(url);
		env.setSecurityPrincipal(s_user);
		env.setSecurityCredentials(s_pass);
		return (env.getInitialContext());		
	}
	
	// Decodes a colon-separated list of numbers back into a string; returns the input unchanged if it is not in that form
	protected  String decrypt(String str)
    {
    	// Null reaches myTokenizer, gets null back, and returns null; one-character strings and
    	// strings without a colon pass through as given.
    	if(str!=null && str.length()<2)
    	{
    		return str;
    	}
    	if(str!=null && str.indexOf(":")==-1)
    	{
    		return str;
    	}
    	ArrayList a=myTokenizer(str,":");
    	if(a!=null && a.size()!=0)
    	{
    	
    	// The number tokens fill the byte array back to front as i falls from count-1 to 0; with
    	// four tokens the first lands in b[3] with 9 added, and the last lands in b[0] with 0
    	// added.
    	int count=a.size();
    	int c=count;
    	byte[] b=new byte[count];
    	String s=null;
    	int i=count-1;
    	for(int rr=0;rr<c;rr++)
    	{
    	s=(String)a.get(rr);
    	int x=0;
    	try
    	{
    	x=Integer.parseInt(s);
    	}catch(Exception e2){
    		return str;
    	}
    	int k=KEY-x+i*3;
		i--;
		count--;
		// Only the low eight bits of k survive the cast.
		b[count]=(byte)k;
    	}
    	String decStr=new String(b);
    	return decStr;
    	}
    	return null;
    }
	
	private static final int KEY = 124;
	/**
	 * Returns every piece between separators, empty ones included, so "7:" gives "7" and ""; null
	 * or empty input gives null, and stepping by j+1 suits a one-character separator only.
	 */
	protected  ArrayList myTokenizer(String str, String c) {
		
		  if (str == null || str.length() == 0) return null;
		  ArrayList a=new ArrayList();
		  String sub = null;
		  int i=0;
	      int j = str.indexOf(c);
	      while (j >= 0) {
	         sub = str.substring(i, j);
	         a.add(sub);
	         i = j+1;
	         j = str.indexOf(c, i);
	      }
	      sub = str.substring(i);
	      a.add(sub);
		return a;
	 }
	
	/**
	 * Returns an empty string on success or when ctx is null, and an error message naming this
	 * class if close throws; callers trim and test its length to decide whether to log it.
	 */
	protected   String  closeContext(Context ctx)
	{
		if (ctx != null)
		{
		try
		{
			ctx.close();
			ctx=null;
		}catch(Exception r){
			return entity+":closeContext: Error in Context close";
		}
		}
		return "";
	} 
	
	/**
	 * Runs one collection against AdminServer on port 7008 over t3 with debug on, discarding the
	 * result.
	 */
	public static void main(String[] args) {
		EgurkhaThreadJSPHelper obj = new EgurkhaThreadJSPHelper();
		obj.getWeblogicThreadStats("203.0.113.10","7008","weblogic","<password>","AdminServer","t3",true);
	}
	
	/**
	 * s_port arrives as text and is parsed here. s_password may be in the colon-number form that
	 * decrypt reverses; otherwise it is used unchanged.
	 */
	public  ArrayList getWeblogicThreadStats(String host,String s_port,String s_user,String s_password,String s_server,String s_protocol,boolean debug)
	{	
		
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		
		int port=0;
		MBeanHome home=null;
		Context ctx=null;
		Set allMBeans = null;
		// A null or empty server name falls back to localhome, giving the JNDI name
		// weblogic.management.home.localhome.
		if(s_server==null || s_server.equals(""))
			s_server="localhome";
		ArrayList al_measures = new ArrayList();		
				     
		try
	  	{
					port=Integer.parseInt(s_port);
		}
		catch( NumberFormatException nfe )
		{
				// A non-numeric port returns at once with an empty measure list; the exception
				// text is added to the debug list even when debug is off.
				nfe.printStackTrace();
				debugArrayList.add (nfe.toString());
      			outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);	
				return outputArrayList;
	  	}
		
		try
		{
			s_password = decrypt(s_password);
			ctx=this.getInitialContext(s_protocol+"://"+host+":"+port,s_user,s_password);
			// The MBeanHome for the chosen server is found under
			// weblogic.management.home.<server>.
			home = (MBeanHome)ctx.lookup("weblogic.management.home." + s_server);
			
			allMBeans = home.getMBeansByType("ExecuteQueueRuntime");
			// Finding no ExecuteQueueRuntime beans is treated as a failure: the context is closed
			// and an empty measure list returned.
			if (allMBeans == null || allMBeans.size()==0) {
				if (debug) {
					debugArrayList.add (entity+":getWeblogicThreadStats: <BR> No Execute Queue Runtime "+"<BR>");
				}
	    		if(closeContext(ctx).trim().length()>0)
				debugArrayList.add (closeContext(ctx));
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return outputArrayList;
			}else{
			if (debug) {
				debugArrayList.add (entity+":getWeblogicThreadStats: context lookup created");
			}
			}
		}
		catch(NoPermissionException npe)
		{
			// Each of these catch blocks closes the context and returns an empty measure list;
			// only the hint text, chosen by exception type, differs.
			if (debug) {
				debugArrayList.add (entity+":getWeblogicThreadStats Exception: User may not have sufficient permission "+npe.toString());
			}
    		if(closeContext(ctx).trim().length()>0)
			debugArrayList.add (closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} 
		catch(NameNotFoundException nnf)
		{
			if (debug) {
				debugArrayList.add (entity+":getWeblogicThreadStats: Please check the URL. Server name <b>" + s_server +"</b> is not found :"+nnf.toString());
				nnf.printStackTrace();
			}
    		if(closeContext(ctx).trim().length()>0)
			debugArrayList.add (closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		catch(CommunicationException ce)
		{
			if (debug) {
				debugArrayList.add (entity+":getWeblogicThreadStats: There is no server running at :"+s_protocol+"//"+host+":"+port+" : "+ce.toString());
			}
			ce.printStackTrace();
    		if(closeContext(ctx).trim().length()>0)
			debugArrayList.add (closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}catch(Exception e) {
			if (debug) {
				debugArrayList.add (entity+":getWeblogicThreadStats: Exception thrown while creating the Weblogic Context "+e.toString());
			}
			e.printStackTrace();
	    		if(closeContext(ctx).trim().length()>0)
				debugArrayList.add (closeContext(ctx));
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return outputArrayList;
			}
		//now processing MBeans 
        try {
			// These counters are reused across queues and reassigned for each bean. The pending
			// oldest time and value are never read from the server and show as 0 in the debug
			// output.
			int getExecuteThreadCurrentIdleCount=0;
	 		int getPendingRequestCurrentCount = 0;
	 		long getPendingRequestOldestTime = 0;
			int getServicedRequestTotalCount = 0;
	 		int getExecuteThreadCount = 0;
	 		double percentageutilization=0.0;
	 		double value = 0;

	 		// A failure on one queue is caught inside the loop, so the remaining queues are still
	 		// reported.
	 		for (Iterator it = allMBeans.iterator(); it.hasNext();) {

				ExecuteQueueRuntimeMBean exe_queue = (ExecuteQueueRuntimeMBean) it.next();
	 			
				String output;
				try{
	 				String name=exe_queue.getName();
					
					getExecuteThreadCurrentIdleCount =exe_queue.getExecuteThreadCurrentIdleCount();
					getPendingRequestCurrentCount =exe_queue.getPendingRequestCurrentCount();
					getServicedRequestTotalCount =exe_queue.getServicedRequestTotalCount();

					ExecuteThread[] ex=exe_queue.getExecuteThreads();
					getExecuteThreadCount=ex.length;
					
					// Utilization is the share of non-idle threads; for example, 15 threads with 3
					// idle give (15-3)*100.0/15 = 80.0. A queue with no threads gives 0 rather
					// than dividing by zero.
					if(getExecuteThreadCount==0)
						percentageutilization=0;
					else
						percentageutilization=(getExecuteThreadCount-getExecuteThreadCurrentIdleCount)*100.0/getExecuteThreadCount;
					
					if (debug) {
							debugArrayList.add( "<BR>~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" );
                            debugArrayList.add( "<BR>IdleThreads : " + getExecuteThreadCurrentIdleCount);
                            debugArrayList.add( "<BR>% thread utilization : " + percentageutilization);
                            debugArrayList.add( "<BR>getPendingRequestCurrentCount : " + getPendingRequestCurrentCount);
                            debugArrayList.add( "<BR> Request rate : " + value);
                            debugArrayList.add( "<BR>getPendingRequestOldestTime : " + getPendingRequestOldestTime);
                            debugArrayList.add( "<BR>getServicedRequestTotalCount : " + getServicedRequestTotalCount);
                            debugArrayList.add( "<BR>getExecuteThreadCount : " + getExecuteThreadCount);
                            debugArrayList.add( "<BR>******************************************************************");
							
						}
					output = "eGurkhaWLTHREAD:"+name+","+getExecuteThreadCurrentIdleCount+","+percentageutilization+","+getPendingRequestCurrentCount+","+getServicedRequestTotalCount;
					al_measures.add(output);
				} catch (Exception  e){
					if (debug) {
						debugArrayList.add( entity+":getWeblogicThreadStats: Exception while iterating ExecuteQueueRuntimeMBean  " + e.toString());
					}
					e.printStackTrace();
				}
				
			}
	 										
			home=null;
    		// After all queues the context is closed; a close error only adds a debug line, and
    		// the measures are still returned.
    		if(closeContext(ctx).trim().length()>0)
			debugArrayList.add (closeContext(ctx));
		} catch (Exception  e) {
			// An error outside the per-queue block drops every row collected so far and returns an
			// empty measure list.
			if (debug) {
				debugArrayList.add( entity+":getWeblogicThreadStats: Exception thrown while processing MBeans<br>" + e.toString() );
			}
				e.printStackTrace();
	    		if(closeContext(ctx).trim().length()>0)
				debugArrayList.add (closeContext(ctx));
				outputArrayList.add(new ArrayList());
				outputArrayList.add(debugArrayList);
				return outputArrayList;
			}
			outputArrayList.add(al_measures);
			outputArrayList.add(debugArrayList);
			return outputArrayList;
	}
		
}
