/*
 * Checks that the profiling disable helper empties the statement profiles of the named pool alone.
 * hrPool goes from two profiles to none while ordersPool keeps its five, and the disable call
 * itself prints no measure lines.
 */
package com.eg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Has a stand-in of its own: it empties statement profiles.
public class DisableJDBCProfilingForDDJSPHelperTest extends StandInTest {
	private static boolean profileCountIs(String pool, int count) {
		return measures(new WLJDBCTest_DDJSPHelper().getWLJDBCTest_DD(HOST, s_port, USER, PASSWORD, SERVER, "t3", true,
				pool, 0, 0)).contains("WLJDBCTest_DD:" + count);
	}

	@Test
	public void emptiesTheProfilesOfTheNamedPoolsOnly() {
		assertTrue(profileCountIs("hrPool", 2));
		assertEquals(lines(), measures(new DisableJDBCProfilingForDDJSPHelper().getDisableJDBCProfilingForDD(HOST, s_port,
				USER, PASSWORD, SERVER, "t3", true, "hrPool")));
		assertTrue(profileCountIs("hrPool", 0));
		assertTrue(profileCountIs("ordersPool", 5));
	}
}
