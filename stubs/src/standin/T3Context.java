// Stand-in for WebLogic Server (not Oracle's code): the JNDI context that weblogic.jndi.Environment gives.
// It logs in to the stand-in server's runtime MBean server and answers lookup("weblogic.management.home.<server>").
package standin;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.util.Hashtable;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;

public class T3Context extends InitialContext {
	private final String host;
	private final int port;
	private final JMXConnector connector;

	public T3Context(String providerUrl, String user, Object password) throws NamingException {
		super(true);
		try {
			URI uri = new URI(providerUrl);
			host = uri.getHost();
			port = uri.getPort();
			Hashtable env = new Hashtable();
			env.put(Context.SECURITY_PRINCIPAL, user);
			env.put(Context.SECURITY_CREDENTIALS, password);
			env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
			connector = JMXConnectorFactory.connect(new JMXServiceURL("t3", host, port,
					"/jndi/" + StandInServer.RUNTIME), env);
		} catch (SecurityException e) {
			throw failure(new NoPermissionException("User " + user + " is refused: " + e.getMessage()), e);
		} catch (IOException e) {
			throw failure(new CommunicationException("Cannot reach " + providerUrl), e);
		} catch (URISyntaxException e) {
			throw failure(new NamingException("Bad provider URL " + providerUrl), e);
		}
	}

	private static NamingException failure(NamingException ne, Throwable cause) {
		ne.setRootCause(cause);
		return ne;
	}

	public Object lookup(String name) throws NamingException {
		try {
			// Every name bound in the registry, the two MBean server names too, gives the same
			// home on the runtime MBean server.
			LocateRegistry.getRegistry(host, port).lookup(name);
			return new T3Home(connector.getMBeanServerConnection());
		} catch (NotBoundException e) {
			throw failure(new NameNotFoundException(name), e);
		} catch (IOException e) {
			throw failure(new CommunicationException("Cannot reach " + host + ":" + port), e);
		}
	}

	public void close() throws NamingException {
		try {
			connector.close();
		} catch (IOException e) {
			throw failure(new CommunicationException("Cannot close the connection"), e);
		}
	}
}
