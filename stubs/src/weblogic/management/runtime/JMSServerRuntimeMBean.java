// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface JMSServerRuntimeMBean extends WebLogicMBean {
	long getBytesCurrentCount();
	long getBytesPendingCount();
	long getDestinationsCurrentCount();
	long getMessagesCurrentCount();
	long getMessagesPendingCount();
	long getSessionPoolsCurrentCount();
	long getBytesReceivedCount();
	long getBytesHighCount();
	long getMessagesReceivedCount();
	long getMessagesHighCount();
	long getDestinationsHighCount();
	long getSessionPoolsHighCount();
}
