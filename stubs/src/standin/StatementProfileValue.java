// Stand-in for WebLogic Server (not Oracle's code): one JDBC statement profile, written in the domain file
// as <time taken>~<statement text>~<parameter>~<parameter>...
package standin;

import java.util.Arrays;

import weblogic.management.runtime.JDBCStatementProfile;

public class StatementProfileValue implements JDBCStatementProfile {
	private final long timeTaken;
	private final String statementText;
	private final String[] parameters;

	public StatementProfileValue(String text) {
		String[] parts = text.split("~", -1);
		timeTaken = Long.parseLong(parts[0].trim());
		statementText = parts[1].trim();
		parameters = Arrays.copyOfRange(parts, 2, parts.length);
	}

	public long getTimeTaken() {
		return timeTaken;
	}

	public String getStatementText() {
		return statementText;
	}

	public int getParameterCount() {
		return parameters.length;
	}

	public String getParameter(int index) {
		return parameters[index].trim();
	}
}
