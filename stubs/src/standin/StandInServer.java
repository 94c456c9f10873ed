// Stand-in for WebLogic Server (not Oracle's code): serves the MBeans of a domain, read from a plain text file,
// on 127.0.0.1 at the given port, as WebLogic's runtime and domain runtime MBean servers
// (JMX over the JDK's RMI connector, reached by the t3 ClientProvider) and as weblogic.management.home.<server>
// for weblogic.jndi.Environment. Only the user and password that the file names are let in.
//
// Domain file: '#' starts a comment; "user <name>", "password <password>" and "server <name>" (the server that
// localhome means); then each MBean as its object name on a line of its own, followed by its attributes, indented,
// one a line: <attribute> <type> <value>. Types: Integer, Long, Double, Boolean, String, ObjectName, and the arrays
// ObjectName[], ExecuteThread[] (thread names) and JDBCStatementProfile[] (<time>~<text>~<parameter>...),
// whose items are separated by '|'.
//
// Run: java -cp target/classes standin.StandInServer stubs/sample-domain.txt 7001
package standin;

import java.io.IOException;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

import weblogic.management.runtime.ExecuteThread;
import weblogic.management.runtime.JDBCStatementProfile;

public class StandInServer {
	public static final String RUNTIME = "weblogic.management.mbeanservers.runtime";
	public static final String DOMAIN_RUNTIME = "weblogic.management.mbeanservers.domainruntime";
	private static final String HOST = "127.0.0.1";

	private final MBeanServer mbeanServer = MBeanServerFactory.newMBeanServer();
	private final List<JMXConnectorServer> connectorServers = new ArrayList<JMXConnectorServer>();
	private final Registry registry;
	private String user;
	private String password;
	private String serverName;

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java standin.StandInServer <domain file> <port>");
			System.exit(2);
		}
		StandInServer server = new StandInServer(args[0], Integer.parseInt(args[1]));
		System.out.println("Stand-in WebLogic server " + server.serverName + " serves " + args[0]
				+ " at t3://" + HOST + ":" + args[1]);
		Thread.currentThread().join();
	}

	public StandInServer(String domainFile, int port) throws Exception {
		read(domainFile);
		System.setProperty("java.rmi.server.hostname", HOST);
		RMIServerSocketFactory loopback = new RMIServerSocketFactory() {
			public ServerSocket createServerSocket(int listenPort) throws IOException {
				return new ServerSocket(listenPort, 0, InetAddress.getByName(HOST));
			}
		};
		registry = LocateRegistry.createRegistry(port, null, loopback);
		Map<String, Object> env = new HashMap<String, Object>();
		env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback);
		env.put(JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator() {
			public Subject authenticate(Object credentials) {
				String[] given = credentials instanceof String[] ? (String[]) credentials : new String[0];
				if (given.length == 2 && user.equals(given[0]) && password.equals(given[1])) {
					return new Subject();
				}
				throw new SecurityException("Authentication failed: wrong user name or password");
			}
		});
		// Both connector servers share one MBean server, so the domain runtime name serves exactly
		// the runtime MBeans, unlike WebLogic, where the domain runtime MBean server spans every
		// server of the domain.
		for (String jndiName : new String[] { RUNTIME, DOMAIN_RUNTIME }) {
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://" + HOST + ":" + port + "/jndi/rmi://" + HOST
					+ ":" + port + "/" + jndiName);
			JMXConnectorServer connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, env, mbeanServer);
			connectorServer.start();
			connectorServers.add(connectorServer);
		}
		Remote runtime = registry.lookup(RUNTIME);
		registry.rebind("weblogic.management.home." + serverName, runtime);
		registry.rebind("weblogic.management.home.localhome", runtime);
	}

	public void stop() throws Exception {
		for (JMXConnectorServer connectorServer : connectorServers) {
			connectorServer.stop();
		}
		UnicastRemoteObject.unexportObject(registry, true);
	}

	private void read(String domainFile) throws Exception {
		DomainMBean mbean = null;
		int number = 0;
		for (String line : Files.readAllLines(Paths.get(domainFile), StandardCharsets.UTF_8)) {
			number++;
			String text = line.trim();
			if (text.isEmpty() || text.startsWith("#")) {
				continue;
			}
			String[] words = text.split("\\s+", 3);
			try {
				if (Character.isWhitespace(line.charAt(0))) {
					mbean.put(words[0], value(words[1], words.length > 2 ? words[2] : ""));
				} else if (words[0].equals("user")) {
					user = words[1];
				} else if (words[0].equals("password")) {
					password = words[1];
				} else if (words[0].equals("server")) {
					serverName = words[1];
				} else {
					ObjectName name = new ObjectName(text);
					mbean = new DomainMBean(name);
					mbeanServer.registerMBean(mbean, name);
				}
			} catch (Exception e) {
				throw new IllegalArgumentException(domainFile + ":" + number + ": " + text + ": " + e, e);
			}
		}
		if (user == null || password == null || serverName == null) {
			throw new IllegalArgumentException(domainFile + " must name the user, the password and the server");
		}
	}

	private static Object value(String type, String text) throws Exception {
		if (type.endsWith("[]")) {
			String element = type.substring(0, type.length() - 2);
			String[] items = text.isEmpty() ? new String[0] : text.split("\\|");
			Class<?> elementClass = element.equals("ObjectName") ? ObjectName.class
					: element.equals("ExecuteThread") ? ExecuteThread.class
					: element.equals("JDBCStatementProfile") ? JDBCStatementProfile.class : null;
			if (elementClass == null) {
				throw new IllegalArgumentException("unknown array type " + type);
			}
			Object array = Array.newInstance(elementClass, items.length);
			for (int i = 0; i < items.length; i++) {
				Array.set(array, i, value(element, items[i].trim()));
			}
			return array;
		} else if (type.equals("Integer")) {
			return Integer.valueOf(text);
		} else if (type.equals("Long")) {
			return Long.valueOf(text);
		} else if (type.equals("Double")) {
			return Double.valueOf(text);
		} else if (type.equals("Boolean")) {
			return Boolean.valueOf(text);
		} else if (type.equals("String")) {
			return text;
		} else if (type.equals("ObjectName")) {
			return new ObjectName(text);
		} else if (type.equals("ExecuteThread")) {
			return new ExecuteThreadValue(text);
		} else if (type.equals("JDBCStatementProfile")) {
			return new StatementProfileValue(text);
		}
		throw new IllegalArgumentException("unknown type " + type);
	}
}
