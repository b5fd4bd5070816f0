/*
 * Starts ApachePropManager's main in a child JVM through ChildJvm, with -add and -remove options
 * on a temporary properties file. It then checks the exit status, the printed report and the
 * file's new contents, both as raw text and as loaded by java.util.Properties.
 */
package com.lanretro.ccpa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ApachePropManager as a user would, on a properties file of its own.
 */
public class ApachePropManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Adds, changes and removes properties, and keeps the file's comments.
	 */
	@Test
	public void addsChangesAndRemovesKeepingComments() throws Exception {
		File propFile = folder.newFile("app.properties");
		// The comment line sits between keys, so the raw-text check below sees whether rewriting
		// the file drops it.
		Files.writeString(propFile.toPath(),
			"port=8080\n# the host to serve\nhost=example\nold.key=x\n");
		ChildJvm run = ChildJvm.run(ApachePropManager.class, "-propfile", propFile.getPath(),
			"-add", "port=9090", "-add", "new.key=1", "-remove", "old.key");
		// Passing the output as the message shows what the child printed whenever the status is
		// not 0.
		assertEquals(run.out, 0, run.status);
		assertTrue(run.out, run.out.contains("Added the property \"port\" with value \"9090\"."));
		assertTrue(run.out, run.out.contains("Removing the property old.key succeeded."));
		assertTrue(Files.readString(propFile.toPath()).contains("# the host to serve\n"));
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(propFile);
		props.load(in);
		in.close();
		// port already existed, so 9090 must replace 8080 rather than add a second entry; host was
		// untouched and must keep its value.
		assertEquals("9090", props.getProperty("port"));
		assertEquals("1", props.getProperty("new.key"));
		assertEquals("example", props.getProperty("host"));
		assertFalse(props.containsKey("old.key"));
	}
}
