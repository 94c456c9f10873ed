// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface JRockitRuntimeMBean extends WebLogicMBean {
	long getTotalHeap();
	long getUsedHeap();
	long getFreeHeap();
	long getTotalNurserySize();
	long getTotalGarbageCollectionCount();
	long getTotalGarbageCollectionTime();
	double getJvmProcessorLoad();
}
