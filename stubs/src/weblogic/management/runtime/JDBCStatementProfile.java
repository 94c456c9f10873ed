// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management.runtime;

public interface JDBCStatementProfile extends java.io.Serializable {
	long getTimeTaken();
	String getStatementText();
	int getParameterCount();
	String getParameter(int index);
}
