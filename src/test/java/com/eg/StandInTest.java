package com.eg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.StandInServer;

// Starts the stand-in WebLogic server with the sample domain on 127.0.0.1 and a free port for the tests of a class.
public abstract class StandInTest {
	protected static final String HOST = "127.0.0.1";
	protected static final String DOMAIN = "stubs/sample-domain.txt";
	// its MBeans lack attributes that the helpers read
	protected static final String INCOMPLETE_DOMAIN = "src/test/resources/incomplete-domain.txt";
	protected static final String USER = "weblogic";
	protected static final String PASSWORD = "weblogic1";
	protected static final String SERVER = "AdminServer";
	/**
	 * port and s_port hold the same value. JMX helpers take the int, T3 helpers the string.
	 */
	protected static int port;
	protected static String s_port;
	private static StandInServer server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		port = freePort();
		s_port = String.valueOf(port);
		server = new StandInServer(DOMAIN, port);
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		server.stop();
	}

	protected static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName(HOST));
		int free = socket.getLocalPort();
		socket.close();
		return free;
	}

	// calls the helper through a stand-in of its own that serves INCOMPLETE_DOMAIN
	protected static ArrayList againstIncompleteDomain(Function<String, ArrayList> call) throws Exception {
		int incompletePort = freePort();
		StandInServer incomplete = new StandInServer(INCOMPLETE_DOMAIN, incompletePort);
		try {
			return call.apply(String.valueOf(incompletePort));
		} finally {
			incomplete.stop();
		}
	}

	protected static List measures(ArrayList result) {
		return (List) result.get(0);
	}

	protected static List debug(ArrayList result) {
		return (List) result.get(1);
	}

	// an "eGurkhaNEWPERF:" line ends in the heap total and free of the calling JVM
	protected static void assertNewPerfLine(String expectedStart, List measures) {
		assertEquals(1, measures.size());
		String line = (String) measures.get(0);
		// After the expected start there must be exactly two comma-led digit runs, as in
		// ",268435456,123456".
		assertTrue(line, line.startsWith(expectedStart) && line.substring(expectedStart.length()).matches(",\\d+,\\d+"));
	}

	protected static List lines(String... lines) {
		// assertEquals compares this fixed-size list with the helper's ArrayList element by
		// element and in order.
		return Arrays.asList(lines);
	}
}
