// Stand-in for WebLogic Server (not Oracle's code): only the members that the com.eg helpers call.
package weblogic.management;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class WebLogicObjectName extends ObjectName {
	public WebLogicObjectName(String name) throws MalformedObjectNameException {
		super(name);
	}

	public String getType() {
		return getKeyProperty("Type");
	}
}
