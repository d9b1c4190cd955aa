/*
 * Checks that an error logged through CaseMgmtLogger is also appended as a CommonBaseEvent to the
 * file named by the ICMCBELogFilePattern system property, with generation 0 put in place of %g.
 */
package com.ibm.casemgmt.intgimpl.messages;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.logging.LogFactory;
import org.junit.jupiter.api.Test;

class CaseMgmtLoggerTest
{
	@Test
	void errorIsAlsoWrittenAsCommonBaseEvent() throws Exception
	{
		// the surefire configuration points ICMCBELogFilePattern at target/icmcbe%g.log
		Path log = Paths.get(System.getProperty("ICMCBELogFilePattern").replace("%g", "0"));
		// the handler appends, so an earlier run's events are cleared first
		Files.createDirectories(log.getParent());
		Files.write(log, new byte[0]);
		CaseMgmtLogger.error(LogFactory.getLog("com.ibm.casemgmt.api"), "Deployment of Claims failed",
			new IllegalStateException("no target"));
		String xml = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
		// Only the last event is checked, so events written earlier in the same run do not matter;
		// when no event is found, the whole file becomes the failure message.
		int at = xml.lastIndexOf("<CommonBaseEvent");
		assertTrue(at >= 0, xml);
		String event = xml.substring(at);
		assertTrue(event.contains("msg=\"Deployment of Claims failed\""), event);
		assertTrue(event.contains("severity=\"50\""), event);
		assertTrue(event.contains("application=\"IBM Case Manager\""), event);
		assertTrue(event.contains("<values>java.lang.IllegalStateException: no target</values>"), event);
	}
}
