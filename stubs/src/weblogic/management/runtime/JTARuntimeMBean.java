// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface JTARuntimeMBean extends WebLogicMBean {
	int getActiveTransactionsTotalCount();
	long getSecondsActiveTotalCount();
	long getTransactionAbandonedTotalCount();
	long getTransactionRolledBackAppTotalCount();
	long getTransactionRolledBackResourceTotalCount();
	long getTransactionRolledBackSystemTotalCount();
	long getTransactionRolledBackTimeoutTotalCount();
	long getTransactionCommittedTotalCount();
	long getTransactionHeuristicsTotalCount();
	long getTransactionRolledBackTotalCount();
	long getTransactionTotalCount();
}
