package com.eg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

// Each T3 helper, called as the monitoring JSP calls it, against the sample domain (stubs/sample-domain.txt).
public class T3HelpersTest extends StandInTest {
	private static final String T3 = "t3";

	@Test
	public void egurkhaEjpReportsEveryEjbHome() {
		// An empty name list with false reports every bean except the message-driven ones. Entity
		// lines carry " Entity" with a leading blank, and the stateful and entity lines end in
		// four zeros.
		ArrayList result = new EgurkhaEjpJSPHelper().getEgurkhaEjpTest(HOST, s_port, USER, PASSWORD, SERVER, T3, true,
				new ArrayList(), false);
		assertEquals(lines("eGurkhaWLEJB:EmployeeBean, Entity,270,3,2,12,0,0,0,0",
				"eGurkhaWLEJB:PayrollBean,Stateless Session,250,1,0,10,4,2,5,2",
				"eGurkhaWLEJB:TimesheetBean,Stateful Session,260,2,1,11,0,0,0,0",
				"eGurkhaWLEJB:CartBean,Stateful Session,160,2,1,11,0,0,0,0",
				"eGurkhaWLEJB:CustomerBean, Entity,170,3,2,12,0,0,0,0",
				"eGurkhaWLEJB:OrderBean,Stateless Session,150,1,0,10,2,1,5,2"), measures(result));
	}

	@Test
	public void egurkhaEjp6KeepsOnlyTheSelectedEjbs() {
		// With true, only the named beans are reported. They come in the helper's own order,
		// CartBean before OrderBean, not in the order of the list.
		ArrayList result = new EgurkhaEjp6JSPHelper().getEgurkhaEjp6Test(HOST, s_port, USER, PASSWORD, SERVER, T3, true,
				new ArrayList(Arrays.asList("OrderBean", "CartBean")), true);
		assertEquals(lines("eGurkhaWLEJB:CartBean,Stateful Session,160,2,1,11,0,0,0,0",
				"eGurkhaWLEJB:OrderBean,Stateless Session,150,1,0,10,2,1,5,2"), measures(result));
	}

	@Test
	public void egurkhaEjp7ReportsEachEjbKindWithItsApplication() {
		ArrayList result = new EgurkhaEjp7JSPHelper().getEgurkhaEjp7Test(HOST, s_port, USER, PASSWORD, SERVER, T3, true,
				new ArrayList(), false);
		// Lines are grouped by kind (stateless, stateful, entity, then message-driven), with hrApp
		// before shopApp within each kind. Here stateful and entity beans get real values in their
		// last four fields, where the first Ejp test expects zeros.
		assertEquals(lines("eGurkhaWLEJB:hrApp/PayrollBean,Stateless Session,250,1,0,0,4,2,5,2",
				"eGurkhaWLEJB:shopApp/OrderBean,Stateless Session,150,1,0,0,2,1,5,2",
				"eGurkhaWLEJB:hrApp/TimesheetBean,Stateful Session,260,2,1,11,7,3,0,0",
				"eGurkhaWLEJB:shopApp/CartBean,Stateful Session,160,2,1,11,7,3,0,0",
				"eGurkhaWLEJB:hrApp/EmployeeBean,Entity,270,3,2,12,6,4,7,4",
				"eGurkhaWLEJB:shopApp/CustomerBean,Entity,170,3,2,12,4,3,7,4",
				"eGurkhaWLEJB:hrApp/PayrollListener,Message,280,4,3,0,7,5,8,5",
				"eGurkhaWLEJB:shopApp/OrderListener,Message,180,4,3,0,5,4,8,5"), measures(result));
	}

	@Test
	public void egurkhaEjp7KeepsOnlyTheSelectedEjbs() {
		ArrayList result = new EgurkhaEjp7JSPHelper().getEgurkhaEjp7Test(HOST, s_port, USER, PASSWORD, SERVER, T3, true,
				new ArrayList(Arrays.asList("OrderBean", "CartBean")), true);
		// The selection keeps the kind order, so OrderBean (stateless) precedes CartBean
		// (stateful), the reverse of the Ejp6 test.
		assertEquals(lines("eGurkhaWLEJB:shopApp/OrderBean,Stateless Session,150,1,0,0,2,1,5,2",
				"eGurkhaWLEJB:shopApp/CartBean,Stateful Session,160,2,1,11,7,3,0,0"), measures(result));
	}

	@Test
	public void egurkhaJmsTestReportsEachJmsServer() {
		ArrayList result = new EgurkhaJMSTestJSPHelper().getEgurkhaJMSTest(HOST, s_port, USER, PASSWORD, SERVER, T3, true);
		// Each expected line keeps three leading blanks, the constant text and a closing <BR>,
		// with the server name joined straight to the prefix.
		assertEquals(lines("   Hello There eGurkhaWLJMShrJMSServer,1024,0,2,4,0,0<BR>",
				"   Hello There eGurkhaWLJMSordersJMSServer,4096,512,2,12,3,1<BR>"), measures(result));
	}

	@Test
	public void egurkhaJdbcTestReportsEachPool() {
		ArrayList result = new EgurkhaJdbcTestJSPHelper().getEgurkhaJdbcTest(HOST, s_port, USER, PASSWORD, SERVER, T3, true);
		// The WLJDBCTest helper below reports these same pools with one more trailing field, 2 for
		// hrPool and 4 for ordersPool.
		assertEquals(lines("eGurkhaWLJDBC:hrPool,0,10,2,false,5,11,80,0,6,1",
				"eGurkhaWLJDBC:ordersPool,1,20,7,true,0,35,120,2,12,3"), measures(result));
	}

	@Test
	public void egurkhaTestSumsThePendingRequestsOfTheQueues() {
		ArrayList result = new EgurkhaTestJSPHelper().getEgurkhaTestStats(HOST, s_port, USER, PASSWORD, SERVER, T3, true);
		// HTTP comes first here, the reverse of the JMX variant. The leading 2 is again the sum of
		// the queues' fourth fields, 0 and 2, from the thread test below.
		assertNewPerfLine("eGurkhaNEWPERF:2,|weblogic.admin.HTTP#150|weblogic.kernel.Default#3400", measures(result));
	}

	@Test
	public void egurkhaThreadReportsTheBusyShareOfEachQueue() {
		ArrayList result = new EgurkhaThreadJSPHelper().getWeblogicThreadStats(HOST, s_port, USER, PASSWORD, SERVER, T3,
				true);
		assertEquals(lines("eGurkhaWLTHREAD:weblogic.admin.HTTP,2,0.0,0,150",
				"eGurkhaWLTHREAD:weblogic.kernel.Default,1,75.0,2,3400"), measures(result));
	}

	@Test
	public void clusterTestReportsTheClusterOfTheNamedServer() {
		ArrayList result = new WLClusterTestJSPHelper().getWLClusterTest(HOST, s_port, USER, PASSWORD, SERVER, T3, true);
		assertEquals(lines("WLClusterTest:2,1200,1150,3,1,5,17"), measures(result));
	}

	@Test
	public void connectorTestReportsEachConnectionPool() {
		ArrayList result = new WLConnectorTestJSPHelper().getWLConnectorTest(HOST, s_port, USER, PASSWORD, SERVER, T3,
				true);
		assertEquals(lines("WLConnectorTest:eis/OrdersAdapter,3,8,21,4,160,1,5,9,2,15",
				"WLConnectorTest:eis/HRAdapter,1,2,6,0,33,0,4,5,0,5"), measures(result));
	}

	@Test
	public void ejbCacheTestReportsEachCache() {
		ArrayList result = new WLEJBCacheTestJSPHelper().getWLEJBLockTest(HOST, s_port, USER, PASSWORD, SERVER, T3, true);
		// These are the same four caches and figures as in the JMX cache test, but hrApp's come
		// first, with EmployeeBean leading.
		assertEquals(lines("WLEJBCacheTest:EmployeeBean,240,235,12,620,670",
				"WLEJBCacheTest:TimesheetBean,230,225,11,610,660", "WLEJBCacheTest:CartBean,130,125,11,510,560",
				"WLEJBCacheTest:CustomerBean,140,135,12,520,570"), measures(result));
	}

	@Test
	public void ejbLockTestReportsEachLockManager() {
		ArrayList result = new WLEJBLockTestJSPHelper().getWLEJBLockTest(HOST, s_port, USER, PASSWORD, SERVER, T3, true);
		assertEquals(lines("WLEJBLockTest:TimesheetBean,5,280,3,7", "WLEJBLockTest:CartBean,5,180,3,7"),
				measures(result));
	}

	@Test
	public void ejbPoolTestReportsEachPool() {
		ArrayList result = new WLEJBPoolTestJSPHelper().getWLEJBPoolTest(HOST, s_port, USER, PASSWORD, SERVER, T3, true);
		// Unlike in the JMX pool test, entity and message-driven pools appear too, hrApp's three
		// before shopApp's.
		assertEquals(lines("WLEJBPoolTest:EmployeeBean,4,7,4,6", "WLEJBPoolTest:PayrollBean,2,5,2,4",
				"WLEJBPoolTest:PayrollListener,5,8,5,7", "WLEJBPoolTest:CustomerBean,4,7,3,4",
				"WLEJBPoolTest:OrderBean,2,5,1,2", "WLEJBPoolTest:OrderListener,5,8,4,5"), measures(result));
	}

	@Test
	public void ejbPoolsTestReportsEachPoolWithItsTotals() {
		ArrayList result = new WLEJBPoolsTestJSPHelper().getWLEJBPoolsTest(HOST, s_port, USER, PASSWORD, SERVER, T3, true);
		// Each line extends the pool line above with three fields. For example, EmployeeBean's
		// 4,7,4,6 is followed by 520,5,3.
		assertEquals(lines("WLEJBPoolsTest:EmployeeBean,4,7,4,6,520,5,3", "WLEJBPoolsTest:PayrollBean,2,5,2,4,500,3,1",
				"WLEJBPoolsTest:PayrollListener,5,8,5,7,530,6,4", "WLEJBPoolsTest:CustomerBean,4,7,3,4,420,5,3",
				"WLEJBPoolsTest:OrderBean,2,5,1,2,400,3,1", "WLEJBPoolsTest:OrderListener,5,8,4,5,430,6,4"),
				measures(result));
	}

	@Test
	public void ejbTransactionTestReportsEachEjb() {
		ArrayList result = new WLEJBTransactionTestJSPHelper().getWLEJBTransTest(HOST, s_port, USER, PASSWORD, SERVER, T3,
				true);
		assertEquals(lines("WLEJBTransactionTest:EmployeeBean,270,3,2", "WLEJBTransactionTest:PayrollBean,250,1,0",
				"WLEJBTransactionTest:PayrollListener,280,4,3", "WLEJBTransactionTest:TimesheetBean,260,2,1",
				"WLEJBTransactionTest:CartBean,160,2,1", "WLEJBTransactionTest:CustomerBean,170,3,2",
				"WLEJBTransactionTest:OrderBean,150,1,0", "WLEJBTransactionTest:OrderListener,180,4,3"), measures(result));
	}

	@Test
	public void jdbcTestReportsEachPool() {
		ArrayList result = new WLJDBCTestJSPHelper().getWLJDBCTest(HOST, s_port, USER, PASSWORD, SERVER, T3, true);
		assertEquals(lines("WLJDBCTest:hrPool,0,10,2,false,5,11,80,0,6,1,2",
				"WLJDBCTest:ordersPool,1,20,7,true,0,35,120,2,12,3,4"), measures(result));
	}

	@Test
	public void jdbcTestKeepsItsTwoListsWhenItFails() throws Exception {
		WLJDBCTestJSPHelper helper = new WLJDBCTestJSPHelper();
		// An unknown server gives an empty measure list and an HTML-marked message at the head of
		// the debug list, so the helper still returns both lists.
		ArrayList unknownServer = helper.getWLJDBCTest(HOST, s_port, USER, PASSWORD, "ManagedServer9", T3, true);
		assertEquals(lines(), measures(unknownServer));
		assertTrue(debug(unknownServer).get(0).toString().contains("Server name <b>ManagedServer9</b> is not found"));

		// freePort closes its socket before returning, so nothing listens on this port unless
		// another process takes it meanwhile.
		ArrayList nothingListening = helper.getWLJDBCTest(HOST, String.valueOf(freePort()), USER, PASSWORD, SERVER, T3, true);
		assertEquals(lines(), measures(nothingListening));
		assertTrue(debug(nothingListening).get(0).toString().contains("There is no server running at"));

		// The incomplete domain lacks attributes the helper reads. Even with false as the flag,
		// the failed read ends as a debug message and an empty measure list.
		ArrayList failedRead = againstIncompleteDomain(
				incompletePort -> helper.getWLJDBCTest(HOST, incompletePort, USER, PASSWORD, SERVER, T3, false));
		assertEquals(lines(), measures(failedRead));
		assertTrue(debug(failedRead).toString().contains("Exception thrown while processing MBeans"));
	}

	@Test
	public void jdbcTestDdReportsTheNewProfilesAboveTheCutOffSlowestFirst() {
		ArrayList result = new WLJDBCTest_DDJSPHelper().getWLJDBCTest_DD(HOST, s_port, USER, PASSWORD, SERVER, T3, true,
				"ordersPool", 1, 30);
		// Both pools are named, but only ordersPool's profiles are read. Five are counted and four
		// are listed. The one at 15 stays below the cut-off, while 900, 600 and 250 are reported
		// slowest first, each with its parameters after the second ':$:'.
		assertEquals(lines("Total pools 2", "PoolName : hrPool<br>", "PoolName : ordersPool<br>", "WLJDBCTest_DD:5",
				"Profiles length is : 4", "update orders set status = ? where id = ? : 250<br>",
				"select count(*) from orders : 15<br>", "select * from order_lines where order_id = ? : 900<br>",
				"delete from carts where age > ? : 600<br>",
				"WLJDBCTest_DD:900:$:select * from order_lines where order_id = ?:$:1002",
				"WLJDBCTest_DD:600:$:delete from carts where age > ?:$:30",
				"WLJDBCTest_DD:250:$:update orders set status = ? where id = ?:$:SHIPPED,1001"), measures(result));
	}

	@Test
	public void jmsTestReportsEachJmsServer() {
		ArrayList result = new WLJMSTestJSPHelper().getWLJMSTest(HOST, s_port, USER, PASSWORD, SERVER, T3, true);
		// These are the same lines the JMX JMS test expects, but with hrJMSServer first.
		assertEquals(lines("WLJMSTest:hrJMSServer,12000,1024,0,2048,60,4,0,9,2,3,0,1",
				"WLJMSTest:ordersJMSServer,96000,4096,512,8192,480,12,3,40,2,2,1,2"), measures(result));
	}

	@Test
	public void jtaTestReportsTheTransactions() {
		ArrayList result = new WLJTATestJSPHelper().getWLJTATest(HOST, s_port, USER, PASSWORD, SERVER, T3, true);
		assertEquals(lines("WLJTATest:6,1,4,2,3,5,812,0,14,826"), measures(result));
	}

	@Test
	public void jrockitTestReportsTheHeapAndCollections() {
		ArrayList result = new WLJVMRockitTestJSPHelper().getWLJrockitTestStats(HOST, s_port, USER, PASSWORD, SERVER, T3,
				true);
		// The second and third figures add up to the first: 201326592 + 335544320 = 536870912.
		assertEquals(lines("WLJrockitTest:536870912,201326592,335544320,67108864,48,3150,0.25"), measures(result));
	}

	@Test
	public void servletTestReportsEachServletButTheWildcardOnes() {
		ArrayList result = new WLServletTestJSPHelper().getWLServletTest(HOST, s_port, USER, PASSWORD, SERVER, T3, true);
		// Unlike in the JMX servlet test, the /docs servlet is included, and the lines come in
		// path order.
		assertEquals(lines("WLServletTest:/docs/DocsServlet,450,1,7500,340,0",
				"WLServletTest:/hr/PayslipServlet,440,1,7200,330,0", "WLServletTest:/hr/TimesheetServlet,441,2,7230,331,1",
				"WLServletTest:/shop/CartServlet,350,1,4500,240,0",
				"WLServletTest:/shop/CheckoutServlet,351,2,4530,241,1"), measures(result));
	}

	@Test
	public void webAppsTest7ReportsEachWebAppWithoutTheLeadingUnderscore() {
		ArrayList result = new WLWebAppsTest7JSPHelper().getWLWebAppsTest7(HOST, s_port, USER, PASSWORD, SERVER, T3, true);
		// Names and the first four figures match the web-apps test below, but the last field is -5
		// where that test expects 60.
		assertEquals(lines("WLWebAppsTest: AdminServer_/hr,24,32,264,-5", "WLWebAppsTest: appsdir_docs_war,25,33,275,-5",
				"WLWebAppsTest: AdminServer_/shop,15,23,165,-5"), measures(result));
	}

	@Test
	public void webAppsTestReportsEachWebApp() {
		ArrayList result = new WLWebAppsTestJSPHelper().getWLWebAppsTest(HOST, s_port, USER, PASSWORD, SERVER, T3, true);
		assertEquals(lines("WLWebAppsTest: AdminServer_/hr,24,32,264,60", "WLWebAppsTest: appsdir_docs_war,25,33,275,60",
				"WLWebAppsTest: AdminServer_/shop,15,23,165,60"), measures(result));
	}
}
