// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface ClusterRuntimeMBean extends WebLogicMBean {
	int getAliveServerCount();
	long getFragmentsSentCount();
	long getFragmentsReceivedCount();
	long getForeignFragmentsDroppedCount();
	long getMulticastMessagesLostCount();
	long getResendRequestsCount();
	long getPrimaryCount();
}
