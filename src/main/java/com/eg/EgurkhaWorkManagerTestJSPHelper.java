/*
 * Reads work manager statistics for every application deployed on a WebLogic server over JMX and
 * returns one comma-separated record per work manager, plus debug messages when asked. The
 * collector builds the RuntimeService object name and connects to the runtime MBean server with
 * the given credentials. It then follows ServerRuntime to its ApplicationRuntimes and each
 * application's WorkManagerRuntimes, reading five attributes from each. The result is a
 * two-element list, measures first and debug messages second. decrypt turns colon-separated
 * numeric tokens into bytes via myTokenizer, and closeContext and closeConnector release JNDI and
 * JMX resources.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

/**
 * Helper class that retrieves WebLogic work manager measures over JMX.
 */
public class EgurkhaWorkManagerTestJSPHelper
{
    /**
     * Name of this class, used in error messages.
     */
    private String entity = this.getClass().getName();

    /**
     * Constructor.
     */
    public EgurkhaWorkManagerTestJSPHelper()
    {
    }
    
    /**
     * Get initial context using Weblogic JNDI Environment.
     */
    protected javax.naming.Context getInitialContext(String url,
            String s_user, String s_pass) throws javax.naming.NamingException
    {
        // Fills a WebLogic JNDI environment with the provider URL and credentials. Any
        // NamingException from creating the context reaches the caller.
        weblogic.jndi.Environment env = new weblogic.jndi.Environment();
        env.setProviderUrl(url);
        env.setSecurityPrincipal(s_user);
        env.setSecurityCredentials(s_pass);
        return env.getInitialContext();
    }

    /**
     * Decodes a colon-separated list of numeric codes. Input that is not in
     * this form is returned unchanged.
     */
    private static final int DECRYPT_OFFSET = 124;
    /**
     * A null argument gets past both guards and myTokenizer turns it into a null result. Input
     * shorter than two characters, with no colon, or with any token that fails to parse as an
     * integer is returned as given.
     */
    protected String decrypt(String str)
    {
        if (str != null && str.length() < 2)
        {
            return str;
        }
        
        if (str != null && str.indexOf(":") == -1)
        {
            return str;
        }
        
        ArrayList tokens = myTokenizer(str, ":");
        if (tokens == null || tokens.size() == 0)
        {
            return null;
        }
        
        // count is the index written next, moving backward from the array's end. i equals that
        // index before each decrement.
        int count = tokens.size();
        int total = count;
        byte[] bytes = new byte[count];       
        String token = null;
        int i=count-1;
        
        for (int rr = 0; rr < total; rr++)
        {
            token = (String)tokens.get(rr);
            int num = 0;
            
            try
            {
                num = Integer.parseInt(token);
            }
            catch (Exception e)
            {
                return str;
            }
            
            // Each byte is DECRYPT_OFFSET minus the token plus three times its position. The first
            // token fills the last byte with the largest addition, and the last token fills byte
            // zero with none. The cast keeps the low eight bits.
            int value = DECRYPT_OFFSET - num + (i*3);
            i--;
            count--;
            bytes[count] = ((byte)value);
        }
        
        // Converts the bytes with the platform default charset.
        String decStr = new String(bytes);
        return decStr;
    }

    /**
     * Tokenizes a string based on specified delimiter.
     */
    protected ArrayList myTokenizer(String str, String delimiter)
    {
        // Returns null for null or empty input, and at least one token otherwise.
        if (str == null || str.length() == 0)
        {
            return null;
        }
        
        ArrayList tokens = new ArrayList();
        String sub = null;
        int i = 0;
        
        // Each match ends a token, and scanning resumes one character after it. Consecutive or
        // edge delimiters produce empty tokens.
        for (int index = str.indexOf(delimiter); index >= 0;
             index = str.indexOf(delimiter, i))
        {
            sub = str.substring(i, index);
            tokens.add(sub);
            i = index + 1;
        }
        
        // Whatever follows the final delimiter is always added as the last token, possibly empty.
        sub = str.substring(i);
        tokens.add(sub);
        return tokens;
    }

    /**
     * Closes the context. Returns an error message if closing fails,
     * otherwise an empty string.
     */
    protected String closeContext(javax.naming.Context ctx)
    {
        // Returns the empty string both for null and for a successful close, so only a non-empty
        // result signals failure. That result is the class name from entity followed by a fixed
        // suffix.
        if (ctx != null)
        {
            try
            {
                ctx.close();
                ctx = null;
            }
            catch (Exception e)
            {
                return( this.entity +":closeContext: Error in Context close");
            }
        }
        
        return "";
    }
   
    /**
     * Closes the connector.
     */
    protected void closeConnector(JMXConnector ctx)
    {
        // Ignores null and swallows any close exception, so every exit path of the collector can
        // call it unconditionally.
        if (ctx != null)
        {
            try
            {
                ctx.close();
            }
            catch (Exception e)
            {
            }
            
            ctx = null;
        }
    }
    
    /**
     * main method
     */
    public static void main(String[] args)
    {
        // Runs one collection with fixed settings and debug on, then discards the result.
        EgurkhaWorkManagerTestJSPHelper obj = new EgurkhaWorkManagerTestJSPHelper();
        obj.getEgurkhaWorkManagerTest("192.168.11.212",7008,"weblogic","<password>","t3",true);
    }
    
    /**
     * Collects work manager measures of all applications over JMX. Returns a
     * list holding the measures list followed by the debug messages list.
     */
    public ArrayList getEgurkhaWorkManagerTest(String host,int port,String  s_user, String  s_password,String s_protocol, boolean  debug)
    {
    	
    	// Each return adds exactly two entries to outputArrayList, measures list first and debug
    	// list second.
    	ArrayList outputArrayList=new ArrayList();
    	ArrayList debugArrayList=new ArrayList();
    	ArrayList al_measures=new ArrayList();
        javax.management.remote.JMXConnector connector = null;
        
        javax.management.ObjectName service = null;
        try{
        	// Only the object name is built here. Its failure returns an empty measures list
        	// before any connection is attempted.
        	service = new javax.management.ObjectName ("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
           if(debug)
            {
            	debugArrayList.add("<BR> Connected after authentication");
            }
        	}
        catch(javax.management.MalformedObjectNameException e){
        	if (debug)
            {
                debugArrayList.add("<BR>eGurkha Exception: "+e.toString());
            }
        	closeConnector(connector);
        	outputArrayList.add(new ArrayList());
        	outputArrayList.add(debugArrayList);
        	
        	
        	return outputArrayList;
        }
        
        catch(Exception e)
        {
            if (debug)
            {
                debugArrayList.add("<BR>eGurkha Exception: Could not create initial context. User name and password provided in test configuration may not be correct."+e.toString());
            } 
            
            closeConnector(connector);

            	outputArrayList.add(new ArrayList());
            	outputArrayList.add(debugArrayList);
            
        	return outputArrayList;
        }
        
        try
        { 
        	// connector is still null, so this call has no effect.
        	closeConnector(connector);
        	
          // Get connection
           String jndiroot = "/jndi/";    
           String mserver  = "weblogic.management.mbeanservers.runtime";
           JMXServiceURL serviceURL = new JMXServiceURL(s_protocol,host,port,jndiroot+mserver);
            
           Hashtable h = new Hashtable();
           h.put(Context.SECURITY_PRINCIPAL, s_user);
           h.put(Context.SECURITY_CREDENTIALS, s_password);
           h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
                           "weblogic.management.remote");
    
           // connect authenticates with the principal and credentials in h. A failure skips to the
           // catch below with no records added.
           connector = JMXConnectorFactory.connect(serviceURL,h);
           javax.management.MBeanServerConnection connection = connector.getMBeanServerConnection();	
           if (debug)
           {
               debugArrayList.add("<BR> This is after establishing the connection " + connection);
           }
          
           // Navigation runs RuntimeService, then ServerRuntime, then that server's
           // ApplicationRuntimes.
           javax.management.ObjectName serverRT = (javax.management.ObjectName)connection.getAttribute(service,"ServerRuntime"); 
           
           javax.management.ObjectName[] appRT = (javax.management.ObjectName[])connection.getAttribute(serverRT,"ApplicationRuntimes");   
 
           if (debug)
           {
               debugArrayList.add("<BR> ServerRT is  " + serverRT);
                  // Concatenating the array prints its type and identity hash, not its elements.
                  debugArrayList.add("<BR> AppRT is  " + appRT);
           }
   
           String appName="";
           String name="";
           long compReq=-5;
           int pendingRequests=-5;	
           int stuckThreadCount=-5;
           // The nested loops produce one record per work manager of each application, and an
           // application with no work managers adds nothing. A failure partway keeps the records
           // already added, since the catch below does not clear al_measures.
           for (int x=0; x<appRT.length;x++)
           {
        	   javax.management.ObjectName[] workManRT = (javax.management.ObjectName[])connection.getAttribute(appRT[x],"WorkManagerRuntimes");           
        	   for (int y=0; y<workManRT.length;y++)
        	   {
        		   appName=(String)connection.getAttribute(workManRT[y],"ApplicationName");  
        		   // CompletedRequests is cast to Long and the two counts to Integer. Any other
        		   // type throws and ends the loops.
        		   compReq=((Long)connection.getAttribute(workManRT[y],"CompletedRequests")).longValue();
        		   name=(String)connection.getAttribute(workManRT[y],"Name");
        		   pendingRequests=((Integer)connection.getAttribute(workManRT[y],"PendingRequests")).intValue();
        		   stuckThreadCount=((Integer)connection.getAttribute(workManRT[y],"StuckThreadCount")).intValue();
        		   // Record layout is application name, work manager name, completed, pending,
        		   // stuck thread count, then two spaces. For example, app A, manager W, 120
        		   // completed, 1 pending and 0 stuck gives eGurkhaWorkManager:A,W,120,1,0
        		   // followed by two spaces.
        		   al_measures.add("eGurkhaWorkManager:"+ appName +","+ name +","+ compReq +","+pendingRequests +","+ stuckThreadCount
        		   +"  ");                  
        		   
        		   }              
        	   				}   
       	      
           
           closeConnector(connector);	
        }
        
        catch(Exception e)

        {
            // The debug text here has no line-break tag, unlike the other messages.
            if (debug)
            {
                debugArrayList.add("Egurkha exception  :"+e.toString());
            }
            closeConnector(connector);
        }
        
        outputArrayList.add(al_measures);
        outputArrayList.add(debugArrayList);
        
        return outputArrayList;
        
    }  
    
    
} // end class EgurkhaWorkManagerTestJSPHelper
