// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management;

public interface WebLogicMBean {
	String getName();
	WebLogicObjectName getObjectName();
	Object getAttribute(String attribute) throws Exception;
}
