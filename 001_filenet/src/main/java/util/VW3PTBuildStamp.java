/*
 * Holds build metadata as public constants under IVWBuildInfo in the util package, with
 * getJarVersion and a main that prints the fields to standard output. Its values repeat those of
 * the toolkit build stamp one for one. Neither class reads the other, so a new build has to update
 * both.
 */
package util;

////////////////////////////////////////////////////////////////////////////////
//
// VW3PTBuildStamp
//
////////////////////////////////////////////////////////////////////////////////

public class VW3PTBuildStamp implements IVWBuildInfo
{
	// Define the build version, date and line.
	public static final String buildVersion     = "5.2.1";
	public static final String buildDate        = "12/07/2016 19:22:43";
	/**
	 * This pattern describes how buildDate is laid out, so editing either one alone breaks any
	 * parse that uses them together.
	 */
	public static final String buildDateMask    = "MM/dd/yyyy HH:mm:ss";
	public static final String buildLine        = "dap521.006.305";
	public static final String jarVersion       = "5.2.1";
	
	/**
	 * Returns the jar version.
	 */
	public String getJarVersion()
	{
		// Returns a literal instead of jarVersion, so keep the two equal by hand.
		return "5.2.1";
	}
	
	/**
	 * main for build stamp
	 * @param args array of command line arguments
	 */
	public static void main(String[] args)
	{
		// Prints the stamp fields in a fixed order, with the constant fields following the literal
		// header lines.
		System.out.println("Release: 5.2.1");
		System.out.println("\u00a9 Copyright by Example Vendor plus others  2003, 2014  All rights reserved");
		System.out.println("Product: P8 Content Platform Engine");
		System.out.println("Build version: " + buildVersion);
		System.out.println("Build date: " + buildDate);
		System.out.println("Build line: " + buildLine);
		System.out.println("Jar Version: " +  jarVersion);
		System.out.println("Official Content Platform Engine Build");
	}
}
