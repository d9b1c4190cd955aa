/*
 * Resolves per-user file locations inside a temporary directory and reads streams fully into byte
 * arrays. The base directory is looked up once, when the class loads, from a database-held system
 * property read through SystemProperties, with java.io.tmpdir as the fallback. Each user gets a
 * subfolder named after the caller's principal name. Every location method joins the requested
 * name to that folder and returns null unless the canonical path stays inside it, so callers must
 * treat null as a rejected name. Only the prefix/suffix variant creates the folder.
 */
package com.ibm.casemgmt.asa.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.SecurityContext;

import org.apache.log4j.Logger;

public class FuncUtil {

	private static Logger logger = Logger.getLogger(FuncUtil.class);
	/**
	 * This is set during class initialization, so a later change to the database property is not
	 * seen by this class.
	 */
	private static final String TMP_DIR = getTempDirectoryPath();

	/**
	 * Reads in 4096-byte chunks until read returns -1. On IOException the trace is printed and the
	 * bytes read so far are returned, so the caller cannot tell a short read from a complete one.
	 * The stream is left open.
	 */
	public static byte[] InputStreamTOBytes(InputStream in) {
		
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(); 
		byte[] data = new byte[4096];
		int count=-1; 
		try{
		while((count = in.read(data,0,4096)) != -1) 
		outStream.write(data, 0, count); 
		}catch(IOException e){
		e.printStackTrace();
		}
		data = null; 
		return outStream.toByteArray();
		
	}

	public static String getTempDirectoryPath() {
		String tmpPath = SystemProperties.sysPropertyValueForType("CF.ICM.SYS.TMPDIR");
		if (tmpPath == null) {
			ASALogger.error(logger, new String[] { "The directory /tmp will be used for temporary Case Package and SAR files.  Update the Counter Fraud system property CF.ICM.SYS.TMPDIR to change the location for the tempoary files" });
			tmpPath = System.getProperty("java.io.tmpdir"); // Use this value, if
															// CF.ICM.SYS.TMPDIR
															// resolves to null
		}
		ASALogger.debug(logger, "Temporary storage directory = " + tmpPath);

		// For "/data/tmp" on a system that uses "/", the result is "/data/tmp/", so a file name
		// appended to the string lands inside the directory.
		if (!tmpPath.endsWith(System.getProperty("file.separator"))) {
			tmpPath = tmpPath + System.getProperty("file.separator");
		}
			
		return tmpPath;
	}
	
	/**
	 * The request must carry an authenticated principal; getUserPrincipal returns null otherwise,
	 * and getName then throws. For user u, the name "../v/x.pdf" resolves to TMP/v/x.pdf, which is
	 * outside TMP/u, so null is returned.
	 */
	public static File getPackageFileLocation(HttpServletRequest request, String name) throws IOException {
		File tmp = new File(TMP_DIR);
		tmp = new File(tmp, request.getUserPrincipal().getName());
		File requested = new File(tmp, name);
		ASALogger.debug(logger, "Requested absolute path: " + requested.getAbsolutePath());
		ASALogger.debug(logger, "Requested canonical path: " + requested.getCanonicalPath());
		return isInside(tmp, requested) ? requested : null;
	}

	/**
	 * This is the same check for JAX-RS callers. The user folder is neither created nor checked
	 * for existence here.
	 */
	public static File getPackageFileLocation(SecurityContext securityContext, String name) throws IOException {
		File tmp = new File(TMP_DIR);
		tmp = new File(tmp, securityContext.getUserPrincipal().getName());
		File requested = new File(tmp, name);
		ASALogger.debug(logger, "File location: " + requested.getCanonicalPath());
		return isInside(tmp, requested) ? requested : null;
	}
	
	/**
	 * Creates the user folder when it is missing, with owner-only execute, read and write bits.
	 * Failing to set a bit is logged but does not stop the call. The returned file itself is not
	 * created.
	 */
	public static File getPackageFileLocation(SecurityContext securityContext, String prefix, String suffix) throws IOException {
		File tmp = new File(TMP_DIR);
		tmp = new File(tmp, securityContext.getUserPrincipal().getName());
		if (!tmp.exists()) {
            if (!tmp.mkdirs()) {
            	ASALogger.error(logger, new String[] { "An attempt to create the target directory failed: " + tmp.getCanonicalPath() });
            	throw new IOException("Cannot create directory " + tmp.getCanonicalPath());
            }
            if (!tmp.setExecutable(true, true)) {
            	ASALogger.error(logger, new String[] { "An attempt to set execute permissions on the target directory failed: " + tmp.getCanonicalPath() });
            }
            if (!tmp.setReadable(true, true)) {
            	ASALogger.error(logger, new String[] { "An attempt to set read permissions on the target directory failed: " + tmp.getCanonicalPath() });
            }
            if (!tmp.setWritable(true, true)) {
            	ASALogger.error(logger, new String[] { "An attempt to set write permissions on the target directory failed: " + tmp.getCanonicalPath() });
            }
		}
		File requested = new File(tmp, prefix + suffix);
		return isInside(tmp, requested) ? requested : null;
	}

	/** Whether the file is the folder itself or lies below it, once both paths are resolved. */
	private static boolean isInside(File folder, File file) throws IOException {
		// A separator is appended to both paths so a sibling with the same prefix fails. For
		// folder /t/u, the file /t/u2/x gives "/t/u2/x/", which does not start with "/t/u/". The
		// folder itself passes. Canonical paths resolve ".." and links first.
		return (file.getCanonicalPath() + File.separator).startsWith(folder.getCanonicalPath() + File.separator);
	}

}
