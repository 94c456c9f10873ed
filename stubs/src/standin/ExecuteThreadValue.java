// Stand-in for WebLogic Server (not Oracle's code): an execute thread as the server hands it out, by name.
package standin;

import weblogic.management.runtime.ExecuteThread;

public class ExecuteThreadValue implements ExecuteThread {
	private final String name;

	public ExecuteThreadValue(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
