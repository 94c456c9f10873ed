/*
 * Exercises WLConfigBase directly. After setArgs, each getMBeanServerConnection form returns a
 * connection and leaves the names it resolved in serverRT (one name) or serverRT1 (an array), and
 * the test reads those fields straight after each call. A wrong password gives null instead of an
 * exception, and a failed read clears serverRT1.
 */
package com.eg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.management.ObjectName;

import org.junit.Test;

// WLConfigBase as its subclasses use it: setArgs, then a connection form, then serverRT / serverRT1.
public class WLConfigBaseTest extends StandInTest {
	private static ObjectName name(String name) throws Exception {
		return new ObjectName(name);
	}

	@Test
	public void connectionFormsResolveTheNamedAttributes() throws Exception {
		WLConfigBase base = new WLConfigBase();
		// setArgs takes the port as a string, and this colon-separated password still logs in
		// below.
		base.setArgs(HOST, s_port, USER, "99:46:37:36:25:25:32:26:5", "t3");

		assertNotNull(base.getMBeanServerConnection("ServerRuntimes", true));
		assertArrayEquals(new ObjectName[] { name("com.bea:Name=AdminServer,Type=ServerRuntime") }, base.serverRT1);

		// With two attribute names, serverRT ends on the domain and serverRT1 on its Servers
		// array, so one call sets both fields.
		assertNotNull(base.getMBeanServerConnection("DomainConfiguration", "Servers"));
		assertEquals(name("com.bea:Name=mydomain,Type=Domain"), base.serverRT);
		assertArrayEquals(new ObjectName[] { name("com.bea:Name=AdminServer,Type=Server"),
				name("com.bea:Name=ManagedServer1,Type=Server") }, base.serverRT1);

		assertNotNull(base.getMBeanServerConnection("ServerRuntime", "JTARuntime", "runtime"));
		assertEquals(name("com.bea:Location=AdminServer,Name=JTARuntime,ServerRuntime=AdminServer,Type=JTARuntime"),
				base.serverRT);

		assertNotNull(base.getMBeanServerConnection("DomainConfiguration", "SecurityConfiguration", true));
		assertEquals(name("com.bea:Name=mydomain,Type=SecurityConfiguration"), base.serverRT);

		assertNotNull(base.getMBeanServerConnectionForDomain("DomainConfiguration", "SecurityConfiguration", "Realms"));
		assertArrayEquals(new ObjectName[] { name("com.bea:Name=myrealm,Type=Realm") }, base.serverRT1);
		base.closeConnector();

		base.setArgs(HOST, s_port, USER, "weblogic2", "t3");
		assertNull(base.getMBeanServerConnection("ServerRuntimes", true));
	}

	@Test
	public void aFailedReadGivesNoConnectionAndNoStaleNames() throws Exception {
		WLConfigBase base = new WLConfigBase();
		base.setArgs(HOST, s_port, USER, PASSWORD, "t3");
		assertNotNull(base.getMBeanServerConnectionForDomain("DomainConfiguration", "SecurityConfiguration", "Realms"));
		// The security configuration has no Providers attribute, so the call gives null, and
		// serverRT1 must not keep the realm array from the call above.
		assertNull(base.getMBeanServerConnectionForDomain("DomainConfiguration", "SecurityConfiguration", "Providers"));
		assertNull(base.serverRT1);
	}

	@Test
	public void getServerTakesTheNameOutOfAnObjectName() {
		assertEquals("AdminServer", new WLConfigBase().getServer("com.bea:Name=AdminServer,Type=ServerRuntime"));
	}
}
