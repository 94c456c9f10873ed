/*
 * Checks that the T3 server helper reports the server runtime, and that each connection check
 * fails softly. A malformed port, an unknown server name, a port with no listener, a wrong
 * password and an incomplete domain each give an empty measure list with the reason in the debug
 * list.
 */
package com.eg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class WLServerTestJSPHelperTest extends StandInTest {
	private final WLServerTestJSPHelper helper = new WLServerTestJSPHelper();

	private ArrayList serverTest(String s_port, String password, String s_server) {
		return helper.getWLServerTest(HOST, s_port, USER, password, s_server, "t3", true);
	}

	@Test
	public void reportsTheStateAndSocketsOfTheServerRuntime() {
		assertEquals(lines("WLServerTest:RUNNING,4,57"), measures(serverTest(s_port, PASSWORD, SERVER)));
	}

	@Test
	public void connectionChecksRefuseBadSettingsAndTakeTheEncodedPassword() throws Exception {
		// The letters o in "7oo1" make the port parse fail, and the debug list then holds only
		// that exception's text.
		ArrayList badPort = helper.getWLServerTest(HOST, "7oo1", USER, PASSWORD, SERVER, "t3", false);
		assertEquals(lines(), measures(badPort));
		assertEquals(lines("java.lang.NumberFormatException: For input string: \"7oo1\""), debug(badPort));

		ArrayList unknownServer = serverTest(s_port, PASSWORD, "ManagedServer9");
		assertEquals(lines(), measures(unknownServer));
		assertTrue(debug(unknownServer).get(0).toString().contains("Server name <b>ManagedServer9</b> is not found"));

		ArrayList nothingListening = serverTest(String.valueOf(freePort()), PASSWORD, SERVER);
		assertEquals(lines(), measures(nothingListening));
		assertTrue(debug(nothingListening).get(0).toString().contains("There is no server running at"));

		ArrayList wrongPassword = serverTest(s_port, "weblogic2", SERVER);
		assertEquals(lines(), measures(wrongPassword));
		assertTrue(debug(wrongPassword).get(0).toString().contains("User may not have sufficient permission"));

		// An empty server name with the colon-separated password still yields AdminServer's line.
		assertEquals(lines("WLServerTest:RUNNING,4,57"), measures(serverTest(s_port, "99:46:37:36:25:25:32:26:5", "")));
	}

	@Test
	public void aFailedReadGivesNoMeasuresAndKeepsTheDebugLines() throws Exception {
		ArrayList failedRead = againstIncompleteDomain(incompletePort -> serverTest(incompletePort, PASSWORD, SERVER));
		assertEquals(lines(), measures(failedRead));
		assertTrue(debug(failedRead).toString().contains("Exception thrown while processing MBeans"));
	}
}
