// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface ServletRuntimeMBean extends WebLogicMBean {
	String getServletName();
	String getContextPath();
	int getExecutionTimeHigh();
	int getExecutionTimeLow();
	int getExecutionTimeTotal();
	int getInvocationTotalCount();
	int getReloadTotalCount();
	int getExecutionTimeAverage();
}
