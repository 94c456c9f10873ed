// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface JDBCConnectionPoolRuntimeMBean extends WebLogicMBean {
	boolean getPoolState();
	int getFailuresToReconnectCount();
	int getConnectionsTotalCount();
	int getConnectionDelayTime();
	int getLeakedConnectionCount();
	int getActiveConnectionsHighCount();
	int getWaitingForConnectionHighCount();
	int getWaitingForConnectionCurrentCount();
	int getMaxCapacity();
	int getActiveConnectionsCurrentCount();
	int getWaitSecondsHighCount();
	void resetStatementProfile();
	int getStatementProfileCount();
	JDBCStatementProfile[] getStatementProfiles(int index, int count);
}
