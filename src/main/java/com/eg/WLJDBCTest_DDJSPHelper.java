/*
 * Uses WebLogic JNDI to fetch the MBeanHome for a named server, lists its JDBC connection pool
 * runtimes, and for the pool whose name matches poolName collects statement profiles, keeping up
 * to ten statements slower than cutOffTime in descending time order. The password passes through
 * decrypt before the context is built. The result is a two-element list, measures followed by
 * debug messages. Port, context or lookup failures return an empty measures list, while processing
 * failures add an error message to the debug list before returning.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import weblogic.jndi.Environment;
import weblogic.management.MBeanHome;
import weblogic.management.runtime.JDBCConnectionPoolRuntimeMBean;
import weblogic.management.runtime.JDBCStatementProfile;

//This script is used to collect WebLogic JDBC Test Data
public class WLJDBCTest_DDJSPHelper {

	/**
	 * Prefix added to every debug message so it names the reporting class.
	 */
	private String entity = getClass().getName();

	private static final int KEY_BASE = 124; 

	protected Context getInitialContext(String url, String s_user,String s_pass) throws NamingException {
		Environment env = new Environment();
		env.setProviderUrl(url);
		env.setSecurityPrincipal(s_user);
		env.setSecurityCredentials(s_pass);
		return env.getInitialContext();
	}

	protected String decrypt( String text) {
		if (text != null && text.length() < 2)
			return text;
		if (text != null && text.indexOf(":") == -1)
			return text;
		ArrayList parts = myTokenizer(text, ":");
		if (parts == null || parts.size() == 0)
			return null;
		int s = 0;
		int count = parts.size();
		int n = count;
		byte[] bytes = new byte[count];
		String token = null;
		int i = count - 1;
		// tokens are stored in reverse order, each shifted by its position
		while (s < n) {
			token = (String) parts.get(s);
			int value = 0;
			try {
				value = Integer.parseInt(token);
			} catch (Exception e) {
				return text;
			}
			int ch = KEY_BASE - value + i * 3;
			i--;
			count--;
			bytes[count] = (byte) ch;
			s++;
		}
		String decStr = new String(bytes);
		return decStr;
	}

	protected ArrayList myTokenizer(String text, String delimiter) {
		if (text == null || text.length() == 0)
			return null;
		ArrayList a = new ArrayList();
		String sub = null;
		int i = 0;
		int j = text.indexOf(delimiter);
		for (; j >= 0; j = text.indexOf(delimiter, i)) {
			sub = text.substring(i, j);
			a.add(sub);
			i = j + 1;
		}
		sub = text.substring(i);
		a.add(sub);
		return a;
	}

	/**
	 * Returns an empty string on success or for a null context, and an error message otherwise;
	 * callers test the trimmed length.
	 */
	protected String closeContext(Context ctx) {
		String errDesc = "";
		if (ctx == null)
			return errDesc;
		try {
			ctx.close();
			ctx = null;
		} catch (Exception e) {
			errDesc = entity + ":closeContext: Error in Context close";
		}
		return errDesc;
	}

	public static void main(String[] args){
		WLJDBCTest_DDJSPHelper obj = new WLJDBCTest_DDJSPHelper();
		obj.getWLJDBCTest_DD("192.168.11.212","7008","weblogic","<password>","AdminServer","t3",true,"",10,10);
	}

	/**
	 * lastProfileCount and the pool's current profile count bound the profiles requested;
	 * cutOffTime is compared with each profile's time taken.
	 */
	public ArrayList getWLJDBCTest_DD(String host,String s_port,String s_user,String s_password,String s_server,String s_protocol,boolean debug,String poolName,int lastProfileCount,int cutOffTime){

		ArrayList outputArrayList = new ArrayList();
		ArrayList debugArrayList = new ArrayList();
		int currentProfileCount = 0;
		int port=0;
		MBeanHome home = null;
		Context ctx = null;

		// An empty or null server name makes the lookup name "weblogic.management.home.localhome".
		s_server = (s_server == null || s_server.equals("")) ? "localhome"
				: s_server;

		ArrayList al_measures = new ArrayList();
		try {
			// A bad port is reported in debug regardless of the debug flag.
			port =  Integer.parseInt(s_port);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			debugArrayList.add("" + nfe.toString());
			outputArrayList.add(new ArrayList());
			// Adding debug details
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		try {
			// Passwords without a colon pass through decrypt unchanged.
			s_password = decrypt(s_password);
			ctx = getInitialContext( s_protocol + "://" + host + ":" + port,
					s_user, s_password);
			// Lookup name example: server "AdminServer" gives
			// "weblogic.management.home.AdminServer".
			home = (MBeanHome) ctx.lookup("weblogic.management.home." + s_server);

			if (debug)
				debugArrayList.add(entity + ":getWLJDBCTest_DD: context lookup created");
		} catch (NameNotFoundException nnf) {
			if (debug) {
				debugArrayList.add(entity
						+ ":getWLJDBCTest_DD: Please check the URL. Server name <b>"
						+ s_server + "</b> is not found");
				nnf.printStackTrace();
			}
			closeContext(ctx);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (CommunicationException ce) {
			if (debug) {
				debugArrayList.add(entity
						+ ":getWLJDBCTest_DD: There is no server running at :" + s_protocol + "//"
						+ host + ":" + port);
				ce.printStackTrace();
			}
			closeContext(ctx);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		} catch (Exception e) {
			if (debug) {
				debugArrayList
				.add(entity
						+ ":getWLJDBCTest_DD: Exception thrown while creating the Weblogic Context");
				e.printStackTrace();
			}
			closeContext(ctx);
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;
		}
		try {	

			Set poolRuntimes = home.getMBeansByType("JDBCConnectionPoolRuntime"); 

			if (poolRuntimes.size()==0||poolRuntimes==null)
			{

				if(debug)
				{
					debugArrayList.add(entity + ":getWLJDBCTest_DD: There is  no JDBC pools ");
				}
			}
			// The pool count is recorded even when it is zero.
			al_measures.add("Total pools "+poolRuntimes.size());	
			Iterator i = poolRuntimes.iterator();
			while(i.hasNext()) {
				JDBCConnectionPoolRuntimeMBean cpr = (JDBCConnectionPoolRuntimeMBean)i.next();
				al_measures.add("PoolName : "+cpr.getName()+"<br>");
				// Only the first pool with a matching name is profiled; the break further down
				// ends the scan.
				if(cpr.getName().equals(poolName))	{
					currentProfileCount=cpr.getStatementProfileCount();
					al_measures.add("WLJDBCTest_DD:"+currentProfileCount);
					JDBCStatementProfile[] profiles = cpr.getStatementProfiles(lastProfileCount,currentProfileCount);
					LinkedList top10Statements = new LinkedList();
					al_measures.add("Profiles length is : "+profiles.length);
					//processing the statements
					for(int j=0;j<profiles.length;j++){
						JDBCStatementProfile profile = profiles[j]; //curr statement profile
						long timeTaken= profile.getTimeTaken();
						al_measures.add( profile.getStatementText()+" : "+timeTaken+"<br>");
						// The comparison is strict: with cutOffTime 10, a statement taking exactly
						// 10 is skipped.
						if(timeTaken > cutOffTime)	{
							// Entry format is "time:$:text:$:params", with parameters
							// comma-joined, or "none" when there are no parameters.
							StringBuffer sb = new StringBuffer(); 
							sb.append(""+timeTaken);
							sb.append(":$:");
							sb.append(profile.getStatementText());
							sb.append(":$:");
							int parameterCount = profile.getParameterCount();
							if (parameterCount != 0)	{
								sb.append(profile.getParameter(0));
								for (int k=1;k<parameterCount;k++){
									sb.append(",");
									sb.append(profile.getParameter(k));
								}
							}else{
								sb.append("none");
							}
							String output = sb.toString();
							sb = null;
							// The list stays sorted by descending time. A new entry is inserted
							// before the first entry with a smaller time, so ties go after
							// existing ones. Example: [50,30] plus 40 gives [50,40,30]. A full
							// list of ten whose times all reach the new time leaves the entry
							// dropped.
							if (top10Statements.size()!=0){
								int statementsInList = top10Statements.size();
								boolean inserted = false;
								for (int l=0;l<statementsInList;l++){
									String statementFromTheList = (String)top10Statements.get(l);
									int tmp = statementFromTheList.indexOf(":$:");
									// Time is the leading numeric field, so the first ":$:" ends
									// it.
									long timeOfTheStatement = Long.parseLong(statementFromTheList.substring(0,tmp));
									if (timeTaken > timeOfTheStatement){
										top10Statements.add(l,output);
										inserted = true;
										break;
									}
								}
								if (!inserted && statementsInList < 10)
									top10Statements.add(output);
								// After an insertion the list can hold eleven entries, and
								// removing index 10 drops the fastest one.
								if (top10Statements.size() > 10)
									top10Statements.remove(10);
							}else{
								top10Statements.add(output);
							}
						}
					}
					//top10Statements holds the top 10 queries
					int totalNumberOfStatements = top10Statements.size();
					for (int m=0;m<totalNumberOfStatements;m++){
						// Each kept entry follows the "WLJDBCTest_DD:<count>" line, carrying the
						// same prefix.
						al_measures.add("WLJDBCTest_DD:"+top10Statements.get(m));
					}
					break; 
				}
			}
			home = null;
			// A close failure message is added to debug only when it is non-blank.
			if(closeContext(ctx).trim().length() > 0)
				debugArrayList.add((closeContext(ctx)));	
		}catch (Exception e) {
			// This message is recorded even when debug is false. Measures gathered so far are
			// discarded in favour of an empty list.
			debugArrayList.add(entity+":getWLJDBCTest_DD: Exception thrown while processing MBeans<br>"+e);
			if(debug) {
				e.printStackTrace();
			}
			if(closeContext(ctx).trim().length() > 0)
				debugArrayList.add((closeContext(ctx)));
			outputArrayList.add(new ArrayList());
			outputArrayList.add(debugArrayList);
			return outputArrayList;		
		}

		//Adding measurements 

		outputArrayList.add(al_measures);
		// Adding debug details 
		outputArrayList.add(debugArrayList);
		return outputArrayList ; 

	}
}
