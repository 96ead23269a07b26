package VelreNia;

import java.io.File;

/**
 * Runs a system command in a folder for the tests and returns what it printed.
 */
class Shell {
	static String run(File dir, String... command) throws Exception {
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) throw new AssertionError(String.join(" ", command) + ": " + output);
		return output;
	}
}
