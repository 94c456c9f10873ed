// Stand-in for WebLogic Server (not Oracle's code): the JMX client provider for protocol t3.
// It reaches the stand-in server (see standin.StandInServer) through the JDK's RMI connector,
// logging in with java.naming.security.principal and java.naming.security.credentials.
package weblogic.management.remote.t3;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;
import javax.naming.Context;

public class ClientProvider implements JMXConnectorProvider {
	private static final String JNDI_ROOT = "/jndi/";

	public JMXConnector newJMXConnector(JMXServiceURL url, Map<String, ?> env) throws IOException {
		String path = url.getURLPath();
		if (!path.startsWith(JNDI_ROOT)) {
			throw new MalformedURLException("Expected " + JNDI_ROOT + "<MBean server name> in " + url);
		}
		JMXServiceURL rmiUrl = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + url.getHost() + ":"
				+ url.getPort() + "/" + path.substring(JNDI_ROOT.length()));
		String[] credentials = { String.valueOf(env.get(Context.SECURITY_PRINCIPAL)),
				String.valueOf(env.get(Context.SECURITY_CREDENTIALS)) };
		// RMI, not t3, goes over the wire, and only principal and credentials are read from env.
		return new RMIConnector(rmiUrl, Collections.singletonMap(JMXConnector.CREDENTIALS, credentials));
	}
}
