// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
// getInitialContext() logs in to the stand-in server (see standin.StandInServer) at the provider URL.
package weblogic.jndi;

import javax.naming.Context;
import javax.naming.NamingException;

import standin.T3Context;

public class Environment {
	private String providerUrl;
	private String principal;
	private Object credentials;

	public void setProviderUrl(String url) {
		providerUrl = url;
	}

	public void setSecurityPrincipal(String principal) {
		this.principal = principal;
	}

	public void setSecurityCredentials(Object credentials) {
		this.credentials = credentials;
	}

	public Context getInitialContext() throws NamingException {
		// Each call opens a new JMX connection.
		return new T3Context(providerUrl, principal, credentials);
	}
}
