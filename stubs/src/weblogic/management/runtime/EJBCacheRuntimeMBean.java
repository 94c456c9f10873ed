// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface EJBCacheRuntimeMBean extends WebLogicMBean {
	int getCachedBeansCurrentCount();
	long getActivationCount();
	long getPassivationCount();
	long getCacheHitCount();
	long getCacheAccessCount();
}
