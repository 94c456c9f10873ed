// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface ConnectorConnectionPoolRuntimeMBean extends WebLogicMBean {
	String getPoolName();
	String getTransactionSupport();
	int getActiveConnectionsCurrentCount();
	int getActiveConnectionsHighCount();
	int getConnectionsCreatedTotalCount();
	int getConnectionsDestroyedTotalCount();
	int getConnectionsMatchedTotalCount();
	int getConnectionsRejectedTotalCount();
	int getFreeConnectionsCurrentCount();
	int getFreeConnectionsHighCount();
	int getRecycledTotal();
	int getMaxCapacity();
}
