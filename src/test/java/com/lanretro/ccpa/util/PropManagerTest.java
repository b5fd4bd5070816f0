/*
 * Runs PropManager's main in a child JVM on a temporary properties file and checks its report, its
 * exit status and the file afterwards. One run mixes a changed key, a value that itself holds '=',
 * a pair without '=' and the removal of a present and an absent key. The other runs omit -propfile
 * or give no changes at all.
 */
package com.lanretro.ccpa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs PropManager as a user would, on a properties file of its own.
 */
public class PropManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Adds, changes and removes properties, and reports a pair without '='
	 * and a missing key.
	 */
	@Test
	public void addsChangesAndRemoves() throws Exception {
		File propFile = folder.newFile("app.properties");
		Files.writeString(propFile.toPath(), "port=8080\nold.key=x\n");
		// url=a=b shows the pair is split at its first '=' only; bad, which lacks '=', is reported
		// but does not stop the run.
		ChildJvm run = ChildJvm.run(PropManager.class, "-propfile", propFile.getPath(),
			"-add", "port=9090", "-add", "url=a=b", "-add", "bad",
			"-remove", "old.key", "-remove", "missing.key");
		assertEquals(run.out, 0, run.status);
		assertTrue(run.out, run.out.contains("Added the property \"url\" with value \"a=b\"."));
		assertTrue(run.out, run.out.contains("Failed to add the property/value bad"));
		assertTrue(run.out, run.out.contains("Removing the property old.key succeeded."));
		assertTrue(run.out, run.out.contains("Removing the property missing.key failed."));
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(propFile);
		props.load(in);
		in.close();
		assertEquals("9090", props.getProperty("port"));
		assertEquals("a=b", props.getProperty("url"));
		// Exactly port and url remain: old.key was removed, and neither bad nor missing.key added
		// anything.
		assertEquals(2, props.size());
	}

	/**
	 * Without -propfile the run fails; with nothing to add or remove it
	 * succeeds and leaves the file alone.
	 */
	@Test
	public void errorPaths() throws Exception {
		ChildJvm run = ChildJvm.run(PropManager.class, "-add", "port=9090");
		assertEquals(run.out, 1, run.status);
		assertTrue(run.out, run.out.contains("-propfile commandline parameter"));

		File propFile = folder.newFile("app.properties");
		Files.writeString(propFile.toPath(), "# as it was\nport=8080\n");
		run = ChildJvm.run(PropManager.class, "-propfile", propFile.getPath());
		assertEquals(run.out, 0, run.status);
		assertTrue(run.out, run.out.contains("No properties to add or remove"));
		// The byte-for-byte comparison shows that a run with no changes does not rewrite the file,
		// comment included.
		assertEquals("# as it was\nport=8080\n", Files.readString(propFile.toPath()));
	}
}
