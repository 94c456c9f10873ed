package com.eg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

// Each JMX helper, called as the monitoring JSP calls it, against the sample domain (stubs/sample-domain.txt).
public class JmxHelpersTest extends StandInTest {
	private static final String T3 = "t3";

	@Test
	public void egurkha9XTestSumsThePendingRequestsOfTheWorkManagers() {
		ArrayList result = new Egurkha9XTestJSPHelper().getEgurkhaThread9XTest(HOST, port, USER, PASSWORD, T3, true);
		// The leading 4 equals the fourth fields, 3 and 1, that the thread9X test below expects
		// for the same two work managers.
		assertNewPerfLine("eGurkhaNEWPERF:4,|weblogic.kernel.Default#5200|weblogic.admin.RMI#310", measures(result));
	}

	@Test
	public void egurkhaEjp7UsingJmxReportsStatelessStatefulAndMessageDrivenEjbs() {
		ArrayList result = new EgurkhaEjp7UsingJMXJSPHelper().getEgurkhaEjp7UsingJMX(HOST, port, SERVER, USER, PASSWORD,
				T3, true);
		// Only stateless, stateful and message-driven beans appear here, grouped by application
		// with shopApp first. The entity beans CustomerBean and EmployeeBean, which the T3 Ejp7
		// test lists, are left out.
		assertEquals(lines("eGurkhaWLEJB:shopApp/OrderBean,Stateless Session,150,1,0,0,2,1,5,2",
				"eGurkhaWLEJB:shopApp/CartBean,Stateful Session,160,2,1,11,7,3,0,0",
				"eGurkhaWLEJB:shopApp/OrderListener,Message,180,4,3,0,5,4,8,5",
				"eGurkhaWLEJB:hrApp/PayrollBean,Stateless Session,250,1,0,0,4,2,5,2",
				"eGurkhaWLEJB:hrApp/TimesheetBean,Stateful Session,260,2,1,11,7,3,0,0",
				"eGurkhaWLEJB:hrApp/PayrollListener,Message,280,4,3,0,7,5,8,5"), measures(result));
	}

	@Test
	public void jmsDestinationTestReportsTheDestinationsOfTheAskedType() {
		ArrayList result = new EgurkhaJMSDestinationTestJSPHelper().getEgurkhaJMSDestinationTest(HOST, port, USER,
				PASSWORD, SERVER, T3, true, "queue");
		// Only queues are asked for. Each destination comes as a <BR> line followed by its
		// performance line, so two queues give four entries, and the name joins module and queue
		// with '!'.
		assertEquals(lines("<BR>", "eGurkhaNEWPERF:OrdersModule!OrdersQueue,10.0,2.0,3.0,0.0,1.2345678E7,512.0,4.0", "<BR>",
				"eGurkhaNEWPERF:HRModule!PayrollQueue,4.0,1.0,0.0,1.0,1024.0,0.0,1.0"), measures(result));
	}

	@Test
	public void egurkhaTestUsingJmxSumsThePendingRequestsOfTheQueues() {
		ArrayList result = new EgurkhaTestUsingJMXJSPHelper().getEgurkhaTestUsingJMX(HOST, port, SERVER, USER, PASSWORD,
				T3, true);
		// The 2 is the sum of the fourth fields, 2 and 0, of the two queue lines in the
		// threadUsingJmx test. The queues follow in that same order, Default before HTTP.
		assertNewPerfLine("eGurkhaNEWPERF:2,|weblogic.kernel.Default#3400|weblogic.admin.HTTP#150", measures(result));
	}

	@Test
	public void thread9XTestReportsTheWorkManagersAndTheThreadPool() {
		ArrayList result = new EgurkhaThread9XTestJSPHelper().getEgurkhaThread9XTest(HOST, port, USER, PASSWORD, T3, true);
		// Work managers come first, with -5 in their second and third fields, then a single
		// ThreadPool line.
		assertEquals(lines("eGurkhaWLTHREAD:weblogic.kernel.Default,-5,-5.0,3,5200",
				"eGurkhaWLTHREAD:weblogic.admin.RMI,-5,-5.0,1,310", "eGurkhaWLTHREAD:ThreadPool,2,50.0,3,123456"),
				measures(result));
	}

	@Test
	public void threadPoolTestCountsTheActiveThreads() {
		ArrayList result = new EgurkhaThreadPoolTestJSPHelper().getEgurkhaThreadPoolTest(HOST, port, USER, PASSWORD, T3,
				true);
		// The expected line ends in two spaces, so output that is trimmed or reformatted fails the
		// comparison.
		assertEquals(lines("eGurkhaThreadPool:5,8,2,1,2,4,12.5  "), measures(result));
	}

	@Test
	public void threadUsingJmxReportsTheBusyShareOfEachQueue() {
		ArrayList result = new EgurkhaThreadUsingJMXJSPHelper().getEgurkhaThreadUsingJMX(HOST, port, SERVER, USER,
				PASSWORD, T3, true);
		// The T3 thread test expects the same queues and figures in the opposite order, HTTP
		// first.
		assertEquals(lines("eGurkhaWLTHREAD:weblogic.kernel.Default,1,75.0,2,3400",
				"eGurkhaWLTHREAD:weblogic.admin.HTTP,2,0.0,0,150"), measures(result));
	}

	@Test
	public void workManagerTestReportsTheWorkManagersOfEachApplication() {
		ArrayList result = new EgurkhaWorkManagerTestJSPHelper().getEgurkhaWorkManagerTest(HOST, port, USER, PASSWORD, T3,
				true);
		// Each application contributes its default work manager and then its own one, and every
		// line keeps the two trailing spaces.
		assertEquals(lines("eGurkhaWorkManager:shopApp,default,1007,3,0  ", "eGurkhaWorkManager:shopApp,shopWM,1107,4,1  ",
				"eGurkhaWorkManager:hrApp,default,2007,6,0  ", "eGurkhaWorkManager:hrApp,hrWM,2107,0,1  "),
				measures(result));
	}

	@Test
	public void clusterTestUsingJmxReportsTheCluster() {
		ArrayList result = new WLClusterTestUsingJMXJSPHelper().getWLClusterTestUsingJMX(HOST, port, SERVER, USER,
				PASSWORD, T3, true);
		// The T3 cluster test expects this identical line, so both helpers must read the same
		// figures.
		assertEquals(lines("WLClusterTest:2,1200,1150,3,1,5,17"), measures(result));
	}

	@Test
	public void connectorTestUsingJmxReportsEachConnectionPool() {
		ArrayList result = new WLConnectorTestUsingJMXJSPHelper().getWLConnectorTestUsingJMX(HOST, port, SERVER, USER,
				PASSWORD, T3, true);
		// These are identical to the T3 connector lines, in the same order with OrdersAdapter
		// first.
		assertEquals(lines("WLConnectorTest:eis/OrdersAdapter,3,8,21,4,160,1,5,9,2,15",
				"WLConnectorTest:eis/HRAdapter,1,2,6,0,33,0,4,5,0,5"), measures(result));
	}

	@Test
	public void ejbCacheTestUsingJmxReportsTheStatefulAndEntityEjbs() {
		ArrayList result = new WLEJBCacheTestUsingJMXJSPHelper().getWLEJBCacheTestUsingJMX(HOST, port, SERVER, USER,
				PASSWORD, T3, true);
		// Only stateful and entity beans get a cache line, shopApp's before hrApp's.
		assertEquals(lines("WLEJBCacheTest:CartBean,130,125,11,510,560", "WLEJBCacheTest:CustomerBean,140,135,12,520,570",
				"WLEJBCacheTest:TimesheetBean,230,225,11,610,660", "WLEJBCacheTest:EmployeeBean,240,235,12,620,670"),
				measures(result));
	}

	@Test
	public void ejbLockTestUsingJmxReportsTheStatefulEjbs() {
		ArrayList result = new WLEJBLockTestUsingJMXJSPHelper().getWLEJBLockTestUsingJMX(HOST, port, SERVER, USER,
				PASSWORD, T3, true);
		// Only the stateful beans appear. The T3 lock test expects the same two lines in reverse
		// order.
		assertEquals(lines("WLEJBLockTest:CartBean,5,180,3,7", "WLEJBLockTest:TimesheetBean,5,280,3,7"), measures(result));
	}

	@Test
	public void ejbPoolTestUsingJmxReportsTheStatelessEjbs() {
		ArrayList result = new WLEJBPoolTestUsingJMXJSPHelper().getWLEJBPoolTestUsingJMX(HOST, port, SERVER, USER,
				PASSWORD, T3, true);
		// Only stateless beans appear. The T3 pool test expects these same figures for OrderBean
		// and PayrollBean, and adds the entity and message-driven pools.
		assertEquals(lines("WLEJBPoolTest:OrderBean,2,5,1,2", "WLEJBPoolTest:PayrollBean,2,5,2,4"), measures(result));
	}

	@Test
	public void ejbPoolsTestUsingJmxReportsTheStatelessEjbsWithTheirTotals() {
		ArrayList result = new WLEJBPoolsTestUsingJMXJSPHelper().getWLEJBPoolsTestUsingJMX(HOST, port, SERVER, USER,
				PASSWORD, T3, true);
		// Each line is the ejbPool line for the same bean plus three more fields. For example,
		// OrderBean's 2,5,1,2 is followed by 400,3,1.
		assertEquals(lines("WLEJBPoolsTest:OrderBean,2,5,1,2,400,3,1", "WLEJBPoolsTest:PayrollBean,2,5,2,4,500,3,1"),
				measures(result));
	}

	@Test
	public void ejbTransactionTestUsingJmxReportsEveryEjb() {
		ArrayList result = new WLEJBTransactionTestUsingJMXJSPHelper().getWLEJBTransactionTestUsingJMX(HOST, port, SERVER,
				USER, PASSWORD, T3, true);
		// All eight beans appear, four per application in the order stateless, stateful, entity,
		// message-driven. The three figures after each name repeat the first three figures of the
		// matching Ejp7 line, e.g. 150,1,0 for OrderBean.
		assertEquals(lines("WLEJBTransactionTest:OrderBean,150,1,0", "WLEJBTransactionTest:CartBean,160,2,1",
				"WLEJBTransactionTest:CustomerBean,170,3,2", "WLEJBTransactionTest:OrderListener,180,4,3",
				"WLEJBTransactionTest:PayrollBean,250,1,0", "WLEJBTransactionTest:TimesheetBean,260,2,1",
				"WLEJBTransactionTest:EmployeeBean,270,3,2", "WLEJBTransactionTest:PayrollListener,280,4,3"),
				measures(result));
	}

	@Test
	public void jdbcTestUsingJmxReportsEachDataSourceWithItsConfiguredCapacity() {
		ArrayList result = new WLJDBCTestUsingJMXJSPHelper().getEgurkhaWorkManagerTest(HOST, port, SERVER, USER, PASSWORD,
				T3, true);
		// The fifth field is the state as text, Running for ordersDS and Suspended for hrDS, so a
		// suspended source is still reported.
		assertEquals(lines("WLJDBCTest:ordersDS,2,25,9,Running,1,44,95,3,14,4,6",
				"WLJDBCTest:hrDS,0,15,1,Suspended,0,8,60,0,3,0,0"), measures(result));
	}

	@Test
	public void jmsTestUsingJmxReportsEachJmsServer() {
		ArrayList result = new WLJMSTestUsingJMXJSPHelper().getWLJMSTestUsingJMX(HOST, port, SERVER, USER, PASSWORD, T3,
				true);
		// The T3 JMS test expects the same two lines, but with hrJMSServer first.
		assertEquals(lines("WLJMSTest:ordersJMSServer,96000,4096,512,8192,480,12,3,40,2,2,1,2",
				"WLJMSTest:hrJMSServer,12000,1024,0,2048,60,4,0,9,2,3,0,1"), measures(result));
	}

	@Test
	public void jtaTestUsingJmxReportsTheTransactions() {
		ArrayList result = new WLJTATestUsingJMXJSPHelper().getWLJTATestUsingJMX(HOST, port, SERVER, USER, PASSWORD, T3,
				true);
		// The last figure is the sum of the three fields before it: 812 + 0 + 14 = 826. The T3 JTA
		// test expects the same line.
		assertEquals(lines("WLJTATest:6,1,4,2,3,5,812,0,14,826"), measures(result));
	}

	@Test
	public void securityTestUsingJmxReportsTheUserLockouts() {
		ArrayList result = new WLSecurityTestUsingJMXJSPHelper().getWLSecurityTestUsingJMX(HOST, port, SERVER, USER,
				PASSWORD, T3, true);
		assertEquals(lines("WLServerSecurity:9,2,1,3,4,5"), measures(result));
	}

	@Test
	public void serverTestUsingJmxReportsTheServerRuntime() {
		ArrayList result = new WLServerTestUsingJMXJSPHelper().getWLServerTestUsingJMX(HOST, port, SERVER, USER, PASSWORD,
				T3, true);
		assertEquals(lines("WLServerTest:RUNNING,4,57"), measures(result));
	}

	@Test
	public void servletTestUsingJmxReportsTheServletsOfThisServersWebApps() {
		ArrayList result = new WLServletTestUsingJMXJSPHelper().getWLServletTestUsingJMX(HOST, port, SERVER, USER,
				PASSWORD, T3, true);
		// The /docs servlet, which the T3 servlet test expects, is absent here, and shop's
		// servlets come before hr's.
		assertEquals(lines("WLServletTest:/shop/CartServlet,350,1,4500,240,0",
				"WLServletTest:/shop/CheckoutServlet,351,2,4530,241,1", "WLServletTest:/hr/PayslipServlet,440,1,7200,330,0",
				"WLServletTest:/hr/TimesheetServlet,441,2,7230,331,1"), measures(result));
	}

	@Test
	public void webAppsTestUsingJmxReportsEachWebApp() {
		ArrayList result = new WLWebAppsTestUsingJMXJSPHelper().getWLWebAppsTestUsingJMX(HOST, port, SERVER, USER,
				PASSWORD, T3, true);
		// Each name keeps a blank after the colon. The T3 web-apps test lists the same three apps
		// with hr first.
		assertEquals(lines("WLWebAppsTest: AdminServer_/shop,15,23,165,60", "WLWebAppsTest: AdminServer_/hr,24,32,264,60",
				"WLWebAppsTest: appsdir_docs_war,25,33,275,60"), measures(result));
	}

	@Test
	public void unknownServerOrRefusedLoginGivesNoMeasures() {
		// An unknown server name gives no measure lines and leaves the exception's class name in
		// the debug list instead of throwing.
		ArrayList unknownServer = new WLJTATestUsingJMXJSPHelper().getWLJTATestUsingJMX(HOST, port, "ManagedServer9", USER,
				PASSWORD, T3, true);
		assertEquals(lines(), measures(unknownServer));
		assertTrue(debug(unknownServer).toString().contains("InstanceNotFoundException"));

		// WLConfigBaseTest logs in with this same colon-separated password, but this helper is
		// refused, so it does not accept that form.
		ArrayList refused = new WLServerTestUsingJMXJSPHelper().getWLServerTestUsingJMX(HOST, port, SERVER, USER,
				"99:46:37:36:25:25:32:26:5", T3, true);
		assertEquals(lines(), measures(refused));
		assertTrue(debug(refused).toString().contains("SecurityException"));
	}
}
