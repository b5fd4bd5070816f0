/*
 * Builds a temporary ROOT holding a log4j.xml, whose appender name each test picks, and a jar
 * holding the log4j DTD. It then runs ConfigCfg's main on ROOT in a child JVM and checks its exit
 * status and what it leaves on disk. The success case expects the ROLL appender's File param
 * rewritten to ROOT's canonical path plus the log file name, and the extracted DTD gone. The
 * failure cases expect status 1 and an unchanged file.
 */
package com.lanretro.ccpa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ConfigCfg as a user would, on a ROOT holding the two files it
 * expects under the names that it builds.
 */
public class ConfigCfgTest {

	/** log4j.xml without a DOCTYPE line: outside Windows the parser would
	    look for ROOT/log4j.dtd. */
	private static final String LOG4J_XML =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		"<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n" +
		"<appender name=\"%s\" class=\"org.apache.log4j.RollingFileAppender\">\n" +
		"<param name=\"File\" value=\"old.log\"/>\n" +
		"</appender>\n" +
		"</log4j:configuration>\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes ROOT's log4j.xml, with the given appender name, and the log4j
	 * jar holding the DTD.
	 * @param appender - Name of the RollingFileAppender.
	 * @return log4j.xml
	 */
	private File writeRoot(String appender) throws Exception {
		File root = folder.getRoot();
		// The names keep the backslashes as written, matching the names ConfigCfg builds; the jar
		// holds only the DTD entry.
		ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(
			new File(root, "webapps\\ccpa\\WEB-INF\\lib\\log4j-1.2.8.jar")));
		jar.putNextEntry(new ZipEntry("org/apache/log4j/xml/log4j.dtd"));
		jar.write("<!ELEMENT log4j:configuration ANY>\n".getBytes("UTF-8"));
		jar.close();
		File log4jXml = new File(root, "webapps\\ccpa\\WEB-INF\\classes\\log4j.xml");
		// The %s in LOG4J_XML takes the appender name, so ROLL gives name="ROLL".
		Files.writeString(log4jXml.toPath(), String.format(LOG4J_XML, appender));
		return log4jXml;
	}

	/**
	 * Points the File param of the ROLL appender at ROOT's log file and
	 * deletes the extracted DTD.
	 */
	@Test
	public void pointsRollAtRootLog() throws Exception {
		File log4jXml = writeRoot("ROLL");
		File root = folder.getRoot();
		ChildJvm run = ChildJvm.run(ConfigCfg.class, root.getPath());
		assertEquals(run.out, 0, run.status);
		String xml = Files.readString(log4jXml.toPath());
		assertTrue(xml, xml.contains("<param name=\"File\" value=\"" +
			root.getCanonicalPath() + "/logs/ccpa-application.log\"/>"));
		assertFalse(new File(root, "webapps\\ccpa\\WEB-INF\\classes\\log4j.dtd").exists());
	}

	/**
	 * Fails without ROOT, and without a ROLL appender leaves log4j.xml alone.
	 */
	@Test
	public void errorPaths() throws Exception {
		// With no arguments there is no ROOT, so the run must end with status 1.
		assertEquals(1, ChildJvm.run(ConfigCfg.class).status);

		File log4jXml = writeRoot("CONSOLE");
		ChildJvm run = ChildJvm.run(ConfigCfg.class, folder.getRoot().getPath());
		assertEquals(run.out, 1, run.status);
		// Comparing the whole text means any rewrite of a file without a ROLL appender fails the
		// test.
		assertEquals(String.format(LOG4J_XML, "CONSOLE"), Files.readString(log4jXml.toPath()));
	}
}
