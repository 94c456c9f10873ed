package com.eg.example;

import java.util.ArrayList;

import com.eg.WLServerTestJSPHelper;

// Does what the monitoring JSP page does: calls a helper and prints its measure lines, then its debug lines.
// Usage: java -cp target/classes com.eg.example.WLServerTestExample <host> <port> <user> <password> <server>
public class WLServerTestExample {
	public static void main(String[] args) {
		// Exits with status 2 on a wrong argument count, so a script can tell a usage error from a
		// completed run.
		if (args.length != 5) {
			System.err.println("usage: WLServerTestExample <host> <port> <user> <password> <server>");
			System.exit(2);
		}
		WLServerTestJSPHelper helper = new WLServerTestJSPHelper();
		ArrayList result = helper.getWLServerTest(args[0], args[1], args[2], args[3], args[4], "t3", true);
		if (result == null) {
			System.out.println("no result: the helper failed while processing the MBeans");
			return;
		}
		// Index 0 holds the measure lines and index 1 the debug lines; a failed connection leaves
		// the first empty.
		for (Object line : (ArrayList) result.get(0)) {
			System.out.println(line);
		}
		for (Object line : (ArrayList) result.get(1)) {
			System.out.println("debug: " + line);
		}
	}
}
