// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management;

import java.util.Set;

import javax.management.ObjectName;

public interface MBeanHome {
	Set getMBeansByType(String type) throws Exception;
	Set getAllMBeans() throws Exception;
	WebLogicMBean getMBean(ObjectName name) throws Exception;
}
