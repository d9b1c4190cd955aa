/*
 * Holds the key names used to look up content engine connection settings and PDF output options,
 * along with the default PDF font name and encoding.
 */
package com.ibm.casemgmt.asa.util;

public class ConfigurationEntry {
	public static final String CE_URI = "filenet.ce.url";
	public static final String CE_DOMAINNAME = "filenet.ce.domainname";
	public static final String CE_OSNAME = "filenet.ce.icm.targetos";
	public static final String PDF_FONT_NAME = "FontName";
	public static final String PDF_FONT_ENCODING = "FontEncoding";
	public static final String PDF_CHAPTER_NEW_PAGE = "ChapterInNewPage";
	public static final String PDF_DATE_FORMAT = "DateFormat";
	public static final String DEFAULT_PDF_FONT_NAME = "Helvetica";
	public static final String DEFAULT_PDF_FONT_ENCODING = "Cp1252";
	/**
	 * FuncUtil.getTempDirectoryPath queries this same key as a literal string, so the two must be
	 * changed together.
	 */
	public static final String ICM_TMP_DIRECTORY = "CF.ICM.SYS.TMPDIR";
}
