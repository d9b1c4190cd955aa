/*
 * Checks that two build-stamp programs print the same eight-line stamp. Each main runs with
 * System.out redirected into a buffer, and selected output lines are compared.
 */
package filenet.vw.toolkit.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import util.VW3PTBuildStamp;

public class VWBuildStampTest
{
	static String[] run(Runnable main)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush and UTF-8 make sure the buffer holds all output and is decoded with the same
		// charset it was written in.
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try
		{
			main.run();
		}
		finally
		{
			// Restored in finally, so a failing main does not leave standard output redirected for
			// later tests.
			System.setOut(out);
		}
		// \R splits on any line break, so the check holds on any platform. split drops trailing
		// empty strings, so a final newline adds no ninth element.
		return buffer.toString(StandardCharsets.UTF_8).split("\\R");
	}

	static void assertStamp(String[] lines)
	{
		// Output indexes 1 and 2 are left unchecked. Only the count and the other six lines must
		// match.
		assertEquals(8, lines.length);
		assertEquals("Release: 5.2.1", lines[0]);
		assertEquals("Build version: 5.2.1", lines[3]);
		assertEquals("Build date: 12/07/2016 19:22:43", lines[4]);
		assertEquals("Build line: dap521.006.305", lines[5]);
		assertEquals("Jar Version: 5.2.1", lines[6]);
		assertEquals("Official Content Platform Engine Build", lines[7]);
	}

	@Test
	public void printsTheBuildStamp()
	{
		assertStamp(run(() -> VWBuildStamp.main(new String[0])));
	}

	@Test
	public void printsTheThirdPartyBuildStamp()
	{
		assertStamp(run(() -> VW3PTBuildStamp.main(new String[0])));
	}
}
