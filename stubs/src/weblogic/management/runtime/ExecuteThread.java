// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management.runtime;

public interface ExecuteThread extends java.io.Serializable {
	String getName();
}
