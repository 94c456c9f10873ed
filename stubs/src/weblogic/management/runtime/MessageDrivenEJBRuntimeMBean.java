// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface MessageDrivenEJBRuntimeMBean extends WebLogicMBean {
	EJBTransactionRuntimeMBean getTransactionRuntime();
	EJBPoolRuntimeMBean getPoolRuntime();
}
