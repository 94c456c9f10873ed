// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface EJBPoolRuntimeMBean extends WebLogicMBean {
	int getBeansInUseCount();
	int getIdleBeansCount();
	long getTimeoutTotalCount();
	long getWaiterTotalCount();
	long getAccessTotalCount();
	long getMissTotalCount();
	long getDestroyedTotalCount();
}
