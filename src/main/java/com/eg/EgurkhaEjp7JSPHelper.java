/*
 * Collects EJB runtime statistics from a WebLogic server over JNDI and formats them as text lines.
 * getEgurkhaEjp7Test parses the port, opens a context through getInitialContext, and looks up the
 * server's MBeanHome. It then walks the stateless, stateful, entity and message-driven EJB runtime
 * MBeans in that order, building one comma-separated line per bean. Every return is a two-element
 * list: the measure lines, which are empty on any failure, and the debug messages. closeContext
 * runs on every exit after the port is parsed, and decrypt with myTokenizer turns a
 * colon-separated list of numbers back into a string.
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
import weblogic.management.runtime.EJBCacheRuntimeMBean;
import weblogic.management.runtime.EJBLockingRuntimeMBean;
import weblogic.management.runtime.EJBPoolRuntimeMBean;
import weblogic.management.runtime.EJBTransactionRuntimeMBean;
import weblogic.management.runtime.EntityEJBRuntimeMBean;
import weblogic.management.runtime.MessageDrivenEJBRuntimeMBean;
import weblogic.management.runtime.StatefulEJBRuntimeMBean;
import weblogic.management.runtime.StatelessEJBRuntimeMBean;

public class EgurkhaEjp7JSPHelper{
	
	/**
	 * Prefix for every debug and error message. getClass() makes a subclass report its own name.
	 */
	private String entity = getClass().getName();
	private static final int KEY_OFFSET = 124;

	/**
	 * Builds a WebLogic JNDI environment from the URL, principal and credentials. Failures surface
	 * as NamingException subtypes, which the caller sorts into separate catch blocks.
	 */
	protected Context getInitialContext(String url,String s_user, String s_pass)throws NamingException {      
		Environment env = new Environment();      
		env.setProviderUrl(url);       
		env.setSecurityPrincipal(s_user);       
		env.setSecurityCredentials(s_pass);       
		return env.getInitialContext();  
	}
	/**
	 * Null input falls through both early checks, and myTokenizer then returns null, so null comes
	 * back. A string shorter than 2 characters or without ":" is returned as is, and so is the
	 * whole input if any token is not an integer.
	 */
	protected String decrypt(String str){
		//if string length is less than 2 then return it unchanged
		if(str!=null && str.length()<2){
			return str;
		}
		
		//if the string does not contain ":" then do not decrypt
		if (str!=null && str.indexOf(":")==-1){
			return str;
		}
		ArrayList tokens = myTokenizer(str,":");//token contains all of the ascii values of the decrypted string
		if(tokens==null || tokens.size()==0) return null;//if no elements were seperated
		int pos = tokens.size();
		int total = pos;
		int index = total;
		byte[] bytes=new byte[pos];//each token has an Ascii value of a character
		String token = null;
		int val,decChar,diff;
		pos--;
		for(int i=0;i<total;i++){
			token = (String) tokens.get(i);
		
			val=0;
			try{
				val = Integer.parseInt(token);//the encrypted value
			}catch(Exception ex){
				return str;
			}
			// Each character is 124 minus the token, plus three times pos, with pos counting down
			// from size-1. For input "120:118", the first token gives 124-120+3=7 into bytes[1],
			// and the second gives 124-118+0=6 into bytes[0].
			diff = KEY_OFFSET - val;
			decChar = diff + pos*3;
			pos--;
			// characters are stored in reverse order
			bytes[--index] = (byte) decChar;
		}
		String decStr = new String(bytes);
		return decStr;		
	}
	
	/**
	 * Splits on every occurrence of delim and keeps empty pieces. For example, "a::b" yields a, an
	 * empty string, and b, and a trailing delimiter yields a trailing empty token. Null or empty
	 * input gives null, not an empty list.
	 */
	protected ArrayList myTokenizer(String str,String delim){
		if(str==null || str.length()==0) return null;
		ArrayList tokens = new ArrayList();
		String sub = null;
		int i=0;
		int j=0;
		j = str.indexOf(delim);
		while(j>=0){
			sub = str.substring(i,j);
			tokens.add(sub);
			// The next search starts one character past the match, which cleanly skips a
			// one-character delimiter such as ":".
			i=j+1;
			j = str.indexOf(delim,i);
		}
		// The text after the last delimiter, or the whole string when none was found, is always
		// added as the final token.
		sub = str.substring(i);
		tokens.add(sub);
		return tokens;
	}
	
	/**
	 * Returns an empty string when ctx is null or closes normally, and an error line when close
	 * throws. Callers treat a non-empty result as the signal to log.
	 */
	protected String closeContext(Context ctx){
		if(ctx!=null){
			try{
				ctx.close();
				ctx=null;
			}catch(Exception r){
				return entity + ":closeContext: Error in Context close";
			}
		}
		return "";
	}

	public static void main(String args[])	{
		EgurkhaEjp7JSPHelper obj = new EgurkhaEjp7JSPHelper();
		// Runs one collection with fixed sample arguments and discards the returned lists.
		obj.getEgurkhaEjp7Test("203.0.113.10","7008","weblogic","<password>","AdminServer","t3",true,null,true);
	}

	/**
	 * Result slot 0 holds measure lines and slot 1 holds debug text. Measures are added only if
	 * onlySelectEjbs is false, monitoredEjbs is null, or monitoredEjbs contains the bean's EJBName
	 * attribute as compared by equals.
	 */
	public ArrayList getEgurkhaEjp7Test(String host,String s_port,String s_user,String s_password,String s_server,String s_protocol,boolean debug,ArrayList monitoredEjbs,boolean onlySelectEjbs){
		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		int port = 0;
		Context ctx = null;

		if (s_server==null || s_server.equals("")){
			// With no server name given, the MBeanHome lookup below becomes
			// "weblogic.management.home.localhome".
			s_server = "localhome";
		}

		ArrayList al_measures = new ArrayList();

		try{
			// A bad port returns at once, and this failure is recorded in the debug list even when
			// debug is false.
			port = Integer.parseInt(s_port);
		}catch(NumberFormatException nfe){
			nfe.printStackTrace();
			debugArrayList.add(""+nfe.toString());
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}

		
		try{
			ctx = getInitialContext(s_protocol+"://" + host +":" + port,s_user,s_password);
			if(debug)debugArrayList.add(entity+":getEgurkhaEjp7Test: context lookup created");
		}catch(NoPermissionException npe){
			if(debug)debugArrayList.add(entity+":getEgurkhaEjp7Test Exception: User may not have sufficient permission "+npe.toString());
			if(closeContext(ctx).trim().length()>0) debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;

			//Exception thrown if the specified server is not found which implicitly implies that the specified jndi path is wrong
		}catch(NameNotFoundException nnf){
			if(debug){
				debugArrayList.add(entity+":getEgurkhaEjp7Test: Please check the URL. Server name <b>" + s_server + "</b> is not found :" + nnf.toString());
				nnf.printStackTrace();	
			}
			if(closeContext(ctx).trim().length()>0) debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}catch(CommunicationException ce){
			if(debug) debugArrayList.add(entity+":getEgurkhaEjp7Test: There is no server running at :" + s_protocol+"//"+host + ":" +port+" : "+ce.toString());
			ce.printStackTrace();
			if(closeContext(ctx).trim().length()>0) debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;

		}catch(Exception e){
			if(debug) debugArrayList.add(entity+":getEgurkhaEjp7Test: Exception thrown while creating the Weblogic Context "+e.toString());
			e.printStackTrace();
			if(closeContext(ctx).trim().length()>0) debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}

		try{
			// Any lookup or MBean failure from here on jumps to the catch at the end, which
			// discards every measure gathered so far.
			MBeanHome home = (MBeanHome) ctx.lookup ("weblogic.management.home." + s_server);
			WebLogicMBean mbean = null;
			WebLogicObjectName objectName = null;
			WebLogicMBean ejbMBean = null;
			EJBTransactionRuntimeMBean mb_Trans_Runtime=null;
			EJBPoolRuntimeMBean mb_pool =null;
			EJBCacheRuntimeMBean mb_cache = null;
			EJBLockingRuntimeMBean mb_lock = null;

			String s_type=null;
			String measureName = null;
			String objectNameText = null;
			String s_temp = null;
			
			int i_index=0;
			Object name = null;
			Object type = null;
			Object obj = null;
			
			long l_BeansInUse = 0;

			// Each element is cast both to WebLogicMBean, for its object name, and to the
			// type-specific runtime interface, for the statistics.
			Set allStatelessBeans = home.getMBeansByType("StatelessEJBRuntime");


			name = new Object();
			type = new Object();
			obj = new Object();

			Iterator it = allStatelessBeans.iterator();
			while (it.hasNext()){
				Object obj_temp = it.next();
				mbean = (WebLogicMBean)obj_temp;
				StatelessEJBRuntimeMBean mbeanRuntime = (StatelessEJBRuntimeMBean)obj_temp;
				objectName = mbean.getObjectName();
				// The MBean is fetched again by canonical name to read its EJBName and ObjectName
				// attributes.
				ejbMBean = home.getMBean(new WebLogicObjectName(objectName.getCanonicalName()));

				name = ejbMBean.getAttribute("EJBName");
				objectNameText = ejbMBean.getAttribute("ObjectName").toString();
				int i_index1 = objectNameText.indexOf("ApplicationRuntime=");
				int i_index2 = objectNameText.indexOf(",EJBComponentRuntime=");
				// 19 is the length of "ApplicationRuntime=", so this takes the application name
				// between the two markers. For example,
				// "...ApplicationRuntime=shop,EJBComponentRuntime=..." gives "shop", which then
				// becomes "shop/OrderBean,Stateless Session". If ",EJBComponentRuntime=" is
				// absent, substring throws.
				measureName = objectNameText.substring(i_index1+19,i_index2); 
				i_index2 = 0;
				measureName = measureName + "/" + name + "," + "Stateless Session";

				mb_Trans_Runtime=null;
				mb_pool=null;
				mb_Trans_Runtime = mbeanRuntime.getTransactionRuntime();
				mb_pool= mbeanRuntime.getPoolRuntime();
				
			 	long l_TransactionsCommitted = mb_Trans_Runtime.getTransactionsCommittedTotalCount();
			 	long l_TransactionsRolledBack = mb_Trans_Runtime.getTransactionsRolledBackTotalCount();
			 	long l_TransactionsTimedOut = mb_Trans_Runtime.getTransactionsTimedOutTotalCount();
			 	// Stateless beans have no cache runtime here, so the cached-beans field is
			 	// reported as 0.
			 	long l_CachedBeansCurrent = 0;
			 	long l_Waiter = mb_pool.getWaiterTotalCount();
			 	long l_Timeout = mb_pool.getTimeoutTotalCount();
			 	long l_IdleBeans= mb_pool.getIdleBeansCount();
			 	l_BeansInUse = mb_pool.getBeansInUseCount();

			 	s_temp=null;
			 	// The line format is
			 	// eGurkhaWLEJB:app/ejb,kind,committed,rolledBack,timedOut,cachedCurrent,waiters,timeouts,idle,inUse.
			 	// All four bean kinds use this field order.
			 	s_temp = "eGurkhaWLEJB:"+measureName+","+l_TransactionsCommitted+","+l_TransactionsRolledBack+","+l_TransactionsTimedOut+","+l_CachedBeansCurrent+","+l_Waiter+","+l_Timeout+","+l_IdleBeans+","+l_BeansInUse;
			 	if(!onlySelectEjbs || monitoredEjbs==null || monitoredEjbs.contains(name)) al_measures.add(s_temp);
			}	

			Set allStatefulBeans = home.getMBeansByType("StatefulEJBRuntime");
			name = new Object();
			it = allStatefulBeans.iterator();
			while (it.hasNext()){
		    	Object obj_temp = it.next();
		    	mbean = (WebLogicMBean)obj_temp;
		    	StatefulEJBRuntimeMBean mbeanRuntime = (StatefulEJBRuntimeMBean)obj_temp;
		    	objectName = mbean.getObjectName();
		    	ejbMBean = home.getMBean(new WebLogicObjectName(objectName.getCanonicalName()));
		    	name = ejbMBean.getAttribute("EJBName");
		    	objectNameText = ejbMBean.getAttribute("ObjectName").toString();
		    	int i_index1 = objectNameText.indexOf("ApplicationRuntime=");
		    	int i_index2 = objectNameText.indexOf(",EJBComponentRuntime=");
		    	measureName = objectNameText.substring(i_index1+19,i_index2); 
		    	i_index2 = 0;
		    	measureName = measureName + "/" + name + "," + "Stateful Session";

		    	mb_Trans_Runtime=null;
		    	mb_pool=null;
		    	mb_cache=null;
		    	mb_lock=null;

		    	mb_Trans_Runtime = mbeanRuntime.getTransactionRuntime();
		    	// Stateful beans read the cache and locking runtimes instead of a pool.
		    	mb_cache= mbeanRuntime.getCacheRuntime();
		    	mb_lock= mbeanRuntime.getLockingRuntime();
			 	
			 	long l_TransactionsCommitted = mb_Trans_Runtime.getTransactionsCommittedTotalCount();
			 	long l_TransactionsRolledBack = mb_Trans_Runtime.getTransactionsRolledBackTotalCount();
			 	long l_TransactionsTimedOut = mb_Trans_Runtime.getTransactionsTimedOutTotalCount();
			 	long l_CachedBeansCurrent = mb_cache.getCachedBeansCurrentCount();
			 	// The waiter and timeout totals come from the locking runtime, and the idle and
			 	// in-use counts are reported as 0.
			 	long l_Waiter = mb_lock.getWaiterTotalCount();
			 	long l_Timeout = mb_lock.getTimeoutTotalCount();
			 	long l_IdleBeans= 0 ;
			 	l_BeansInUse = 0 ;

			 	s_temp=null;
			 	s_temp = "eGurkhaWLEJB:"+measureName+","+l_TransactionsCommitted+","+l_TransactionsRolledBack+","+l_TransactionsTimedOut+","+l_CachedBeansCurrent+","+l_Waiter+","+l_Timeout+","+l_IdleBeans+","+l_BeansInUse;
			 	if(!onlySelectEjbs || monitoredEjbs==null || monitoredEjbs.contains(name)) al_measures.add(s_temp);
		    }
				
				
				
			Set allEntityBeans = home.getMBeansByType("EntityEJBRuntime");
			name = new Object();
			it = allEntityBeans.iterator();
			while (it.hasNext()){
				Object obj_temp = it.next();
				mbean = (WebLogicMBean)obj_temp;
				EntityEJBRuntimeMBean mbeanRuntime = (EntityEJBRuntimeMBean)(obj_temp);

				mb_Trans_Runtime=null;
				mb_pool=null;
				mb_cache=null;
				
				// Entity beans supply every field, taking pool counts from the pool runtime and
				// the current cached count from the cache runtime.
				mb_pool= mbeanRuntime.getPoolRuntime();
				mb_cache= mbeanRuntime.getCacheRuntime();

				objectName = mbean.getObjectName();
				ejbMBean = home.getMBean(new WebLogicObjectName(objectName.getCanonicalName()));
				name = ejbMBean.getAttribute("EJBName");
				objectNameText = ejbMBean.getAttribute("ObjectName").toString();
				int i_index1 = objectNameText.indexOf("ApplicationRuntime=");
				int i_index2 = objectNameText.indexOf(",EJBComponentRuntime=");
				measureName = objectNameText.substring(i_index1+19,i_index2); 
				i_index2 = 0;
				measureName = measureName + "/" + name + ","+"Entity";
				 mb_Trans_Runtime = mbeanRuntime.getTransactionRuntime();
				
				 long l_TransactionsCommitted = mb_Trans_Runtime.getTransactionsCommittedTotalCount();
				 long l_TransactionsRolledBack = mb_Trans_Runtime.getTransactionsRolledBackTotalCount();
				 long l_TransactionsTimedOut = mb_Trans_Runtime.getTransactionsTimedOutTotalCount();
				 long l_CachedBeansCurrent = mb_cache.getCachedBeansCurrentCount();
				 long l_Waiter = mb_pool.getWaiterTotalCount();
				 long l_Timeout = mb_pool.getTimeoutTotalCount();
				 long l_IdleBeans= mb_pool.getIdleBeansCount();
				 l_BeansInUse = mb_pool.getBeansInUseCount();

				 s_temp=null;
				 s_temp = "eGurkhaWLEJB:"+measureName+","+l_TransactionsCommitted+","+l_TransactionsRolledBack+","+l_TransactionsTimedOut+","+l_CachedBeansCurrent+","+l_Waiter+","+l_Timeout+","+l_IdleBeans+","+l_BeansInUse;
				 if(!onlySelectEjbs || monitoredEjbs==null || monitoredEjbs.contains(name)) al_measures.add(s_temp);
			}	
				
				
			Set allMessageBeans = home.getMBeansByType("MessageDrivenEJBRuntime");

			name = new Object();
			it = allMessageBeans.iterator();
			while (it.hasNext()){
			    Object obj_temp = it.next();
			    mbean = (WebLogicMBean)obj_temp;
			    MessageDrivenEJBRuntimeMBean mbeanRuntime = (MessageDrivenEJBRuntimeMBean)obj_temp;
			    
			    mb_Trans_Runtime=null;
			    mb_pool=null;
			    mb_cache=null;
			    mb_pool= mbeanRuntime.getPoolRuntime();
			    objectName = mbean.getObjectName();
			    
			    ejbMBean = home.getMBean(new WebLogicObjectName(objectName.getCanonicalName()));
			    
			    name = ejbMBean.getAttribute("EJBName");
			    
			    objectNameText = ejbMBean.getAttribute("ObjectName").toString();
			   
			    int i_index1 = objectNameText.indexOf("ApplicationRuntime=");
			    int i_index2 = objectNameText.indexOf(",EJBComponentRuntime=");
			    measureName = objectNameText.substring(i_index1+19,i_index2); 
			    i_index2 = 0;
			    measureName = measureName + "/" + name + "," + "Message";
			   
			    
			    mb_Trans_Runtime = mbeanRuntime.getTransactionRuntime();
			    
			    long l_TransactionsCommitted = mb_Trans_Runtime.getTransactionsCommittedTotalCount();
			    long l_TransactionsRolledBack = mb_Trans_Runtime.getTransactionsRolledBackTotalCount();
			   
			    long l_TransactionsTimedOut = mb_Trans_Runtime.getTransactionsTimedOutTotalCount();
			    // Message-driven beans report 0 cached beans, and their other counts come from the
			    // pool and transaction runtimes.
			    long l_CachedBeansCurrent = 0 ;
			    long l_Waiter = mb_pool.getWaiterTotalCount();
			    long l_Timeout = mb_pool.getTimeoutTotalCount();
			    long l_IdleBeans= mb_pool.getIdleBeansCount();
			    l_BeansInUse = mb_pool.getBeansInUseCount();
			    

				 s_temp=null;
			 	 s_temp = "eGurkhaWLEJB:"+measureName+","+l_TransactionsCommitted+","+l_TransactionsRolledBack+","+l_TransactionsTimedOut+","+l_CachedBeansCurrent+","+l_Waiter+","+l_Timeout+","+l_IdleBeans+","+l_BeansInUse;
				 if(!onlySelectEjbs || monitoredEjbs==null || monitoredEjbs.contains(name)) al_measures.add(s_temp);
			}	
				
			home = null;
			// On the normal path the context is closed once all four bean kinds are done, and only
			// a close failure adds a debug line.
			if(closeContext(ctx).trim().length()>0) debugArrayList.add(closeContext(ctx));
		}catch(Exception e){
			if(debug) debugArrayList.add(entity+": getEgurkhaEjp7Test Exception thrown while processing MBeans<br>"+e.toString());
			e.printStackTrace();
			if(closeContext(ctx).trim().length()>0) debugArrayList.add(closeContext(ctx));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		// The success result keeps the same two-slot shape as the failure returns, so callers can
		// read slot 0 and slot 1 the same way.
		outputArrayList.add(al_measures);
		outputArrayList.add(debugArrayList);
		return outputArrayList;
	}
}
