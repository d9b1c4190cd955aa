/*
 * Writes files into a caller-owned ZipOutputStream, naming entries with "/" separators; a folder
 * is walked recursively and only files become entries. The caller opens and closes the stream.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Adds files and folders to a zip.
 */
final class ZipUtil
{
	private ZipUtil() {}

	/** Adds the file as an entry of its name inside the folder pathInZip ("" for the top). */
	static void addToZip(String pathInZip, String filePath, ZipOutputStream zos) throws IOException
	{
		File file = new File(filePath);
		// An empty pathInZip gives the bare file name; "a/b" with data.txt gives "a/b/data.txt".
		zos.putNextEntry(new ZipEntry(pathInZip.isEmpty() ? file.getName() : pathInZip + "/" + file.getName()));
		// Streams the whole file into the current entry; an IOException leaves the entry open.
		Files.copy(file.toPath(), zos);
		zos.closeEntry();
	}

	/** Adds the folder and everything in it, under the folder's name. */
	static void zipFile(String folderPath, ZipOutputStream zos) throws IOException
	{
		// Entries start with the folder's own name, so folder "/tmp/out" holding x.txt gives
		// "out/x.txt".
		zipFolder(new File(folderPath), new File(folderPath).getName(), zos);
	}

	private static void zipFolder(File folder, String pathInZip, ZipOutputStream zos) throws IOException
	{
		File[] files = folder.listFiles();
		// listFiles gives null for a path that is not a readable folder; that is treated as empty,
		// so nothing is added.
		for (File each : files == null ? new File[0] : files)
		{
			if (each.isDirectory())
				zipFolder(each, pathInZip + "/" + each.getName(), zos);
			else
				addToZip(pathInZip, each.getAbsolutePath(), zos);
		}
	}
}
