/*
 * Starts a class's main in a separate java process, built from the running JVM's java.home and
 * class path, and returns its exit status and combined output once it ends.
 */
package com.lanretro.ccpa.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: since the programs call System.exit, each run starts the
 * program's real main in a child JVM on the classpath the build gives.
 */
class ChildJvm {

	/** Exit status of the run. */
	int status;
	/** What the run printed, standard output and error together. */
	String out;

	/**
	 * Runs the main of a program and waits for it to end.
	 * @param program - Class whose main is started.
	 * @param args - Command line arguments.
	 * @return The finished run.
	 */
	static ChildJvm run(Class<?> program, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" +
			File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(program.getName());
		command.addAll(Arrays.asList(args));
		// Error output is merged into the same stream, so one read captures both.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		ChildJvm run = new ChildJvm();
		// Reading all output before waitFor keeps the child from blocking on a full pipe; the
		// bytes are decoded with the platform's default charset.
		run.out = new String(process.getInputStream().readAllBytes());
		run.status = process.waitFor();
		return run;
	}
}
