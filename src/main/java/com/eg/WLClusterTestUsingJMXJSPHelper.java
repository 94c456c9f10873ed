package com.eg;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class WLClusterTestUsingJMXJSPHelper 
{
	
	//	Holds class name
	
	private String entity = this.getClass().getName();
	
//	Closes Connector 
	
	protected void closeConnector( JMXConnector ctx )
	{
		// A null connector is accepted. Close errors are swallowed, so callers cannot tell whether
		// the close succeeded.
		if( ctx!= null )
         {
                //Close the context  
                try{ ctx.close(); } catch (Exception e){ /* ignore this */ }
                ctx = null;
          }
      }
	public static void main( String[] args )
	{
		WLClusterTestUsingJMXJSPHelper obj = new WLClusterTestUsingJMXJSPHelper();	
	
	}

	/**
		This API takes all the needed inputs to get Weblogic cluster metrics.
		It returns an ArrayList with 2 elements - first is an ArrayList of measurement metrics and second one is an ArrayList of debug messages.<BR>
		First ArrayList contains all measurement metrics. Each of the metrics value is separated by a comma. First element within 
		a comma delimited measure is AliveServerCount  , second element is FragmentsSent,third is FragmentsReceived, fourth is 
		ForeignFragmentsDropped, fifth is MulticastmessagesLost , sixth is ResendRequests and  seventh is the PrimaryCount 
	*/
	public ArrayList getWLClusterTestUsingJMX( String host, int port, String s_server, 
	                                 String s_user,	String s_password, String s_protocol, boolean debug )
	{
//		outputArrayList is the ArrayList that gets returned
		
		ArrayList outputArrayList = new ArrayList();
//		debugArrayList holds all debug log messages
		
		ArrayList debugArrayList = new ArrayList(); 
				
		/**
		al_measures is the ArrayList of actual measurement metrics. Each of the metrics value is separated by a comma
		First element within a comma delimited measure is AliveServerCount  , second element is FragmentsSent,third is FragmentsReceived,
		fourth is ForeignFragmentsDropped,fifth is MulticastmessagesLost , sixth is ResendRequests and  seventh is the PrimaryCount 
		*/
		ArrayList al_measures = new ArrayList();
		                               
		
		JMXConnector connector = null;
		
		ObjectName service ;
		try
		{
			// s_server goes directly into the key list, so a name containing ',', '=' or ':' can
			// make the name malformed and end the call with an empty measures list.
			service = new ObjectName("com.bea:Name="+s_server+",Type=ServerRuntime");
			if (debug) {debugArrayList.add( "<BR> Connected after authentication");}
		}
		catch ( MalformedObjectNameException e )
		{
			if (debug) {debugArrayList.add( "<BR>Acmemon Exception: "+e.toString());}
			closeConnector( connector );
			// add these 2 AL into output AL and return
			outputArrayList.add( new ArrayList() );
			outputArrayList.add( debugArrayList );
			return outputArrayList;
			
		}
		catch ( Exception e )
		{
			if (debug) {debugArrayList.add( "<BR>Acmemon Exception: . User name and password provided in test configuration may not be correct."+e.toString());}
			closeConnector( connector );
			// add these 2 AL into output AL and return
			outputArrayList.add( new ArrayList() );
			outputArrayList.add( debugArrayList );
			return outputArrayList;
			
		}
		try {
			
			closeConnector( connector );			
			String mserver="weblogic.management.mbeanservers.runtime";
			String jndiroot ="/jndi/";
	         
			// The URL path becomes "/jndi/weblogic.management.mbeanservers.runtime" under the
			// given protocol, host and port.
			JMXServiceURL serviceURL = new JMXServiceURL( s_protocol, host, port, jndiroot + mserver );
			
			Hashtable h = new Hashtable();
			// These are the standard JNDI principal and credentials keys. The password is passed
			// as given, without decryption.
			h.put("java.naming.security.principal", s_user );
			h.put("java.naming.security.credentials",s_password);
			// Tells the connector factory which package holds the protocol provider for the
			// WebLogic protocols.
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
				
			connector = JMXConnectorFactory.connect(serviceURL,h);
			MBeanServerConnection  connection = connector.getMBeanServerConnection();
			if (debug) {debugArrayList.add( "<BR> This is after establishing the connection "+connection);}
			
			try
			{
				ObjectName clusterRuntime = (ObjectName) (connection.getAttribute( service,"ClusterRuntime"));
				
				// A null ClusterRuntime means the server is not clustered. The call still returns
				// normally, with an empty measures list.
				if(clusterRuntime == null)
				{
					if(debug)
					{
						debugArrayList.add( "WLClusterTestUsingJMX.jsp : Server not part of any clusters" );
					}	
				}
				else
				{
					String name = (String )(connection.getAttribute( clusterRuntime, "Name" ));		
					// Each value is concatenated to "", so a null attribute appears as the text
					// "null" in the output.
					String AliveServerCount =  ""+(connection.getAttribute( clusterRuntime, "AliveServerCount" ));
					String FragmentsSentCount =  ""+(connection.getAttribute( clusterRuntime, "FragmentsSentCount" ));
					String FragmentsReceivedCount =  ""+(connection.getAttribute( clusterRuntime, "FragmentsReceivedCount" ));
					String ForeignFragmentsDroppedCount =  ""+(connection.getAttribute( clusterRuntime, "ForeignFragmentsDroppedCount" ));
					String MulticastMessagesLostCount =  ""+(connection.getAttribute( clusterRuntime, "MulticastMessagesLostCount" ));
					String ResendRequestsCount =  ""+(connection.getAttribute( clusterRuntime, "ResendRequestsCount" ));
					String PrimaryCount =  ""+(connection.getAttribute( clusterRuntime, "PrimaryCount" ));

					if(debug)
					{
						debugArrayList.add("<br>Cluster Name is           : " + name					);
						debugArrayList.add("<br>Server Name is            : " + s_server			);
						debugArrayList.add("<br>Alive Server Count        : " + AliveServerCount        );
						debugArrayList.add("<br>Fragments Sent            : " + FragmentsSentCount      );
						debugArrayList.add("<br>fragments Received        : " + FragmentsReceivedCount  );
						debugArrayList.add("<br>Foreign Fragments Dropped : " + ForeignFragmentsDroppedCount);
						debugArrayList.add("<br>Multicast Messages Lost   : " + MulticastMessagesLostCount);
						debugArrayList.add("<br>Resend Requests           : " + ResendRequestsCount);
						debugArrayList.add("<br>Primary Count             : " + PrimaryCount);
					}
					String output = "WLClusterTest:"+AliveServerCount+","+FragmentsSentCount+
					","+FragmentsReceivedCount+","+ForeignFragmentsDroppedCount+
					","+MulticastMessagesLostCount+","+ResendRequestsCount+
					","+PrimaryCount;
					al_measures.add(output);
				}
			}
			catch( Exception ex )
			{
				// Failures while reading attributes are only recorded when debug is set. Execution
				// continues and the result keeps whatever measures were added so far.
				if (debug) {debugArrayList.add( " <BR>************* Could't able to get the measures from ServerRunTime ****************** \n\n\n"+ex.toString());
				
				ex.printStackTrace();}
				closeConnector( connector );
			}
			
			
			//Close Connector connection
			closeConnector( connector );
				
			}
		catch( Exception e )
		{
			if (debug) {debugArrayList.add( "Acmemon exception  :"+e.toString());
			e.printStackTrace();}
			closeConnector( connector );
												
		}		
		    
		// Every path reaching here returns two lists, measures first and debug messages second.
		outputArrayList.add( al_measures );
		
	// add the debugArrayList 
		
		outputArrayList.add( debugArrayList );
		
	// return outputArrayList
		return outputArrayList;
	}
}
