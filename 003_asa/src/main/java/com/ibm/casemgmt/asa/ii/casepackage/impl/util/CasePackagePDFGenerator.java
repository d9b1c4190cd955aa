/*
 * Builds case package PDF files with iText. A single shared instance holds fonts, page geometry,
 * colours and a date pattern. These are set from defaults, then overridden from resource settings,
 * and callers use the instance's helpers to build chapters, indented sections and tables.
 * generatePDF first writes the caller's content while a page event collects an outline entry for
 * each chapter and section and draws page numbers. It then writes the cover elements and the
 * collected outline, and reorders pages so the cover and outline come first. When metadata is
 * given, the file goes to a temporary path first and is then restamped with document info into the
 * requested file.
 */
package com.ibm.casemgmt.asa.ii.casepackage.impl.util;

import com.ibm.casemgmt.asa.util.ASALogger;
import com.ibm.casemgmt.asa.util.ResourceFileUtil;
import com.lowagie.text.Anchor;
import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CasePackagePDFGenerator {
	private static Logger logger = Logger.getLogger(CasePackagePDFGenerator.class);
	/**
	 * Every font below is built from one base font by setFont, so replacing the base font replaces
	 * all eight together.
	 */
	private Font docTitleFont;
	private Font chapterFont;
	private Font sectionFont;
	private Font contentFont;
	private Font contentBoldFont;
	private Font caseDataTitleFont;
	private Font caseIDTitleFont;
	private Font caseIDValueFont;
	
	/**
	 * With the A4 default and 50 point margins, the usable width is 595 - 50 - 50 = 495 points.
	 */
	private Rectangle pageSize;
	private float pageMarginLeft;
	private float pageMarginRight;
	private float pageMarginTop;
	private float pageMarginBottom;
	private float sectionIndentLeft;

	private Color docTitleBkColor;
	private Color tableHeaderBkColor;
	/**
	 * Copied into each chapter made by createChapter; the outline chapter in generatePDF sets its
	 * own value of false instead.
	 */
	private boolean chapterTriggerNewPage;
	private String dateFormat;
	
	/**
	 * Created lazily by getInstance; its style state is shared by every caller.
	 */
	private static CasePackagePDFGenerator instance = null;
	
	/**
	 * Defaults are set first, so a setting that is absent or fails in loadCustomStyle still leaves
	 * a usable value.
	 */
	private CasePackagePDFGenerator() {
		createDefaultStyle();
		loadCustomStyle();
	}
	
	private void loadCustomStyle() {
		ASALogger.entering(logger, "CasePackagePDFGenerator", "loadCustomStyle");
		// All three settings share one try block, so if the custom font cannot be created, the new
		// page and date format settings after it are skipped and stay at their defaults; the error
		// is only logged.
		try {
			String fontName = ResourceFileUtil.getString("FontName"); //$NON-NLS-1$
			if(fontName != null && fontName.length() > 0) {
				String fontEncoding = ResourceFileUtil.getString("FontEncoding"); //$NON-NLS-1$
				if(fontEncoding == null || fontEncoding.length() == 0) {
					fontEncoding = BaseFont.CP1252;
				}
				ASALogger.debug(logger, "Use custom font " + fontName + " with encoding " + fontEncoding); //$NON-NLS-1$/$NON-NLS-2$
				// The false argument creates the font as not embedded in the PDF.
				BaseFont baseFont  = BaseFont.createFont(fontName.trim(), fontEncoding.trim(), false);
				setFont(baseFont);
			}
			
			String newPage = ResourceFileUtil.getString("ChapterInNewPage"); //$NON-NLS-1$
			if(newPage != null && newPage.length() > 0) {
				// Any text other than true, ignoring case, gives false.
				chapterTriggerNewPage = Boolean.parseBoolean(newPage.trim());
				ASALogger.debug(logger, "Use custom new page setting:" + chapterTriggerNewPage); //$NON-NLS-1$
			}
			
			String confDateFormat = ResourceFileUtil.getString("DateFormat"); //$NON-NLS-1$
			if(confDateFormat != null && confDateFormat.length() > 0) {
				dateFormat = confDateFormat.trim();
				ASALogger.debug(logger, "Use custom date format:" + dateFormat); //$NON-NLS-1$
			}
			
		} catch (Exception e) {
			ASALogger.error(logger, "Exception", e); //$NON-NLS-1$
		}
		
		ASALogger.exiting(logger, "CasePackagePDFGenerator", "loadCustomStyle");
	}
	
	/**
	 * Synchronized so that concurrent first calls construct only one instance and load the style
	 * only once.
	 */
	public static synchronized CasePackagePDFGenerator getInstance() {
		if(instance == null) {
			instance = new CasePackagePDFGenerator();
		}
		
		return instance;
	}
	
	private void setFont(BaseFont baseFont) {
		docTitleFont = new Font(baseFont, 18,Font.BOLD, new Color(255, 255, 255));
		chapterFont = new Font(baseFont, 14,Font.BOLD);
		sectionFont = new Font(baseFont, 12,Font.BOLD);
		contentFont = new Font(baseFont, 10);
		contentBoldFont = new Font(baseFont, 10,Font.BOLD);
		caseDataTitleFont = new Font(baseFont, 10,Font.ITALIC);
		caseIDTitleFont = new Font(baseFont, 10,Font.NORMAL, new Color(255, 255, 255));
		caseIDValueFont = new Font(baseFont, 10,Font.BOLD, new Color(255, 255, 255));
	}
	
	private void createDefaultStyle() {
		ASALogger.entering(logger, "CasePackagePDFGenerator", "createDefaultStyle");
		try {
			// If creating Helvetica throws, the page size, margins, colours and date pattern after
			// it are skipped as well.
			BaseFont baseFont = BaseFont.createFont("Helvetica", BaseFont.CP1252, false); //$NON-NLS-1$
			setFont(baseFont);
			
			pageSize = PageSize.A4;
			pageMarginLeft = 50;
			pageMarginRight = 50;
			pageMarginTop = 50;
			pageMarginBottom = 50;
			sectionIndentLeft = 35;
			
			docTitleBkColor = new Color(197, 197, 197);
			tableHeaderBkColor = new Color(230, 230, 230);
						
			chapterTriggerNewPage = false;
			dateFormat = "MM/dd/yyyy HH:mm:ss"; //$NON-NLS-1$
		} catch (Exception e) {
			ASALogger.error(logger, "Exception", e); //$NON-NLS-1$
		}
		ASALogger.exiting(logger, "CasePackagePDFGenerator", "createDefaultStyle");
	}
	
	public static CasePackagePDFGenerator createPDFGenerator() {
		CasePackagePDFGenerator generator = null;
		return generator;
	}
	
	public Font getDocTitleFont() {
		return docTitleFont;
	}
	
	public Font getCaseDataTitleFont() {
		return caseDataTitleFont;
	}

	public Font getChapterFont() {
		return chapterFont;
	}
	
	public Font getContentBoldFont() {
		return contentBoldFont;
	}

	public Font getContentFont() {
		return contentFont;
	}

	public Font getCaseIDTitleFont() {
		return caseIDTitleFont;
	}

	public Font getCaseIDValueFont() {
		return caseIDValueFont;
	}

	public Color getTableHeaderBkColor() {
		return tableHeaderBkColor;
	}

	public Color getDocTitleBkColor() {
		return docTitleBkColor;
	}
	
	/**
	 * Example with the defaults: 595 - 50 - 50 = 495 points.
	 */
	public float getValidPageWidth() {
		return pageSize.getWidth() - pageMarginLeft - pageMarginRight;
	}
	
	
	public float getSectionIndentLeft() {
		return sectionIndentLeft;
	}


	/**
	 * A new formatter is built per call, so callers never share one SimpleDateFormat, which is not
	 * safe for concurrent use.
	 */
	public DateFormat getDateFormat() {
		DateFormat format = new SimpleDateFormat(dateFormat);
		return format;
	}
	
	public Paragraph createParaWithAnchor(String title, Font font) {
		ASALogger.entering(logger, "CasePackagePDFGenerator", "createParaWithAnchor", new Object[]{"title", title, "font", font}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		// The anchor is named after the title so that buildIndexEntry can link an outline entry to
		// it with setLocalGoto using the same text.
		Anchor anchor = new Anchor(title, font);
		anchor.setName(title);
		Paragraph para = new Paragraph();
		para.add(anchor);
		
		ASALogger.exiting(logger, "CasePackagePDFGenerator", "createParaWithAnchor"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		return para;
	}
	
	
	public Chapter createChapter(String title) {
		ASALogger.entering(logger, "CasePackagePDFGenerator", "createChapter", new Object[]{"title", title}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		Paragraph para = createParaWithAnchor(title, this.chapterFont);	
		
		para.setSpacingBefore(30);
		para.setSpacingAfter(5);
		
		// Chapter number 1 is passed, but numbering depth 0 hides it, so the heading shows only
		// the title; adding the chapter to a document fires onChapter of the outline event.
		Chapter ch = new Chapter(para, 1);
		ch.setNumberDepth(0);
		ch.setTriggerNewPage(this.chapterTriggerNewPage);
		
		ASALogger.exiting(logger, "CasePackagePDFGenerator", "createChapter"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		return ch;
	}
	
	/**
	 * Create a right-aligned table with the given number of columns and the defined indent left.
	 * @param colNum number of columns
	 * @param indentLeft left indent of the table
	 * @return the new table
	 */
	public PdfPTable createTable(int colNum, float indentLeft) {
		ASALogger.entering(logger, "CasePackagePDFGenerator", "createTable", new Object[]{"colNum", colNum, "indentLeft", indentLeft}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

		PdfPTable table = new PdfPTable(colNum);
		table.setSpacingBefore(10);
		table.setSpacingAfter(5);
		// The right margin is subtracted twice; with the 50 point defaults and indent 35 this
		// gives 595 - 50 - 50 - 35 = 460 points.
		float width = pageSize.getWidth() -pageMarginRight - pageMarginRight - indentLeft;
		table.setTotalWidth(width);
		// A locked width makes iText use the absolute total width; with right alignment the table
		// ends at the right margin, and the indent shows as space on its left.
		table.setLockedWidth(true);
		table.setHorizontalAlignment(PdfPTable.ALIGN_RIGHT);
	
		ASALogger.exiting(logger, "CasePackagePDFGenerator", "createTable"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		return table;
	}


	/**
	 * Create and add a new child section under the parent section.
	 * @param parentSec
	 * @param title
	 * @return
	 */
	public Section addSection(Section parentSec, String title) {
		ASALogger.entering(logger, "CasePackagePDFGenerator", "addSection", new Object[]{"parentSec", parentSec, "title", title}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		
		Paragraph para = createParaWithAnchor(title, this.sectionFont);
		
		Section sec = parentSec.addSection(para);
		sec.setNumberDepth(0);
		// Each nesting level adds sectionIndentLeft to the parent's indentation, so with the
		// default 35 a section under an unindented chapter sits at 35, and one below it at 70.
		sec.setIndentationLeft(parentSec.getIndentationLeft() + this.sectionIndentLeft);
		
		ASALogger.exiting(logger, "CasePackagePDFGenerator", "addSection"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		return sec;
	}
	
	public void addTableHeader(PdfPTable table, List<String> headers) {
		ASALogger.entering(logger, "CasePackagePDFGenerator", "addTableHeader", new Object[]{"table", table, "headers", headers}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

		// Header styling goes onto the table's default cell, which addCell with a Phrase copies,
		// so it must be set before the header cells are added.
		PdfPCell defaultCell = table.getDefaultCell();
		defaultCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		defaultCell.setBackgroundColor(this.tableHeaderBkColor);
		defaultCell.setPadding(5);
		defaultCell.setBorderColor(new Color(255, 255, 255));
		defaultCell.setBorderWidth(0.8f);		
		defaultCell.setVerticalAlignment(Element.ALIGN_CENTER);
		
		if(headers != null) {
			for(String header : headers) {
				table.addCell(new Phrase(header, this.contentBoldFont));
			}
		}
		// The first row repeats at the top of every page the table spans.
		table.setHeaderRows(1);
		
		// Only the shading is reset; padding, white borders and alignment stay on the default cell
		// for the body cells added later.
		defaultCell.setBackgroundColor(null);
		
		ASALogger.exiting(logger, "CasePackagePDFGenerator", "addTableHeader"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * Page event listener, registered only while content pages are written, that collects outline
	 * entries as headings are added and draws page numbers at each page end. It reads contentFont
	 * and sectionIndentLeft from the enclosing instance.
	 */
	class ChapterSectionTOC extends PdfPageEventHelper {

		// one outline entry per chapter and section title
		ArrayList<Paragraph> titles = new ArrayList<Paragraph>();
		
		public void onChapter(PdfWriter writer, Document document, float position, Paragraph title) {
			// Page width less 100, which is 495 on A4; the page number recorded is the one current
			// when the heading is written, before generatePDF reorders pages.
			float validPageSize = document.getPageSize().getWidth()-100;
			titles.add(buildIndexEntry(title.getContent(), writer.getPageNumber(), validPageSize, 20)); 
		}
	
		public void onSection(PdfWriter writer, Document document, float position, int depth, Paragraph title) {
			float validPageSize = document.getPageSize().getWidth()-100;
			// Indent grows with depth: with the default 35, depth 2 gives 35 + 35 * 0 = 35 and
			// depth 3 gives 35 + 35 * 1 = 70.
			Paragraph para = buildIndexEntry(title.getContent(), writer.getPageNumber(), validPageSize, sectionIndentLeft + sectionIndentLeft * (depth - 2));
			titles.add(para); 
		}
	
		public void onEndPage(PdfWriter writer, Document document) {
			Rectangle rect = writer.getBoxSize("pageBox"); //$NON-NLS-1$

			int pageNumber = writer.getPageNumber();
			// Odd pages get the number at the left edge of the box and even pages at its right
			// edge, both on its top line at y = 32.
			switch(pageNumber % 2) {
			case 0:
				ColumnText.showTextAligned(writer.getDirectContent(),
						Element.ALIGN_RIGHT, new Phrase(String.valueOf(pageNumber)),
						rect.getRight(), rect.getTop(), 0);
				break;
			case 1:
				ColumnText.showTextAligned(writer.getDirectContent(),
						Element.ALIGN_LEFT, new Phrase(String.valueOf(pageNumber)),
						rect.getLeft(), rect.getTop(), 0);
				break;
			}
		}

		//fill the space between the title and the page number with " ." so that
		//the entry spans the available width, and link it to the title's anchor.
		Paragraph buildIndexEntry(String name, int page, float entryWidth, float indent) {
			float ptWidth = new Chunk(" .", contentFont).getWidthPoint(); //$NON-NLS-1$
			Chunk chPageNum = new Chunk(String.valueOf(page), contentFont);
			Chunk chunk = new Chunk(name, contentFont);
			// Example: with entry width 495, indent 20, a title 120 points wide, a page number 6
			// wide and a dot pair 5 wide, (495 - 20 - 120 - 6) / 5 = 69.8, truncated to 69 pairs;
			// a title too wide for the room gives zero or less, and no dots are added.
			int ptNum = (int) ((entryWidth - indent - chunk.getWidthPoint() - chPageNum.getWidthPoint())/ ptWidth);
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < ptNum; i++) {
				sb.append(" ."); //$NON-NLS-1$
			}
			chunk.append(sb.toString());
			chunk.append(String.valueOf(page));
			// The link resolves only when the title text equals the anchor name set by
			// createParaWithAnchor.
			chunk.setLocalGoto(name);
			Paragraph entry = new Paragraph(chunk);
			entry.setIndentationLeft(indent);
			// Justifying every line, the last one included, stretches the entry so the page number
			// sits at the right edge.
			entry.setAlignment(Paragraph.ALIGN_JUSTIFIED_ALL);
			return entry;
		}
	}
	
	public void generatePDF(File pdfFile, List<Element> coverElements, List<Element> contentElements, Map<String, String> metadata) throws Exception {
		ASALogger.entering(logger, "CasePackagePDFGenerator", "generatePDF", new Object[]{"pdfFile", pdfFile, "coverElements", coverElements, "contentElements", contentElements, "metadata", metadata}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ 
		
		// With metadata, the PDF is written to a .tmp file beside the target and addMetadata
		// writes the final file; without metadata, the target is written directly.
		String tempFile = metadata == null ? pdfFile.getAbsolutePath() : pdfFile.getAbsolutePath() + ".tmp"; //$NON-NLS-1$
		
		Document document = new Document(this.pageSize, this.pageMarginLeft, this.pageMarginRight, this.pageMarginTop, this.pageMarginBottom);
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(tempFile));

		// reorderPages below needs linear page mode, so it must be set before any page is written.
		writer.setLinearPageMode();
		ChapterSectionTOC event = new ChapterSectionTOC();
		// The strip for page numbers runs from x 50 to 545 and y 14 to 32, inside the 50 point
		// side margins of the 595 point wide A4 page.
		Rectangle rectangle = new Rectangle(50, 14, 545, 32);
		writer.setBoxSize("pageBox", rectangle); //$NON-NLS-1$
		writer.setPageEvent(event);
		
		document.open();
		
		if(contentElements != null && contentElements.size() > 0) {
			for(Element element : contentElements) {
				document.add(element);
			}
		}
		
		// Ends the last content page while the event is still registered, so that page gets its
		// number; the page number read next is the first page of the cover and outline.
		document.newPage();
		
		int toc = writer.getPageNumber();
		
		// From here on no outline entries are collected and no page numbers are drawn, so the
		// cover and outline pages stay unnumbered.
		writer.setPageEvent(null);
		
		if(coverElements != null && coverElements.size() > 0) {
			for(Element element : coverElements) {
				document.add(element);
			}
		}
		
		Paragraph title = new Paragraph(ResourceFileUtil.getString("casepackage.outline.title"), this.chapterFont); //$NON-NLS-1$
		Chapter ch = new Chapter(title, 1);
		ch.setNumberDepth(0);
		ch.setTriggerNewPage(false);
		document.add(ch);
		// Entries appear in the order their headings were written.
		for (int i = 0; i < event.titles.size(); i++) {
			document.add(event.titles.get(i));
		}
		// Ends the last outline page so that the page count below includes it.
		document.newPage();

		// move the cover and outline pages in front of the content pages
		int total = writer.reorderPages(null);
		int[] order = new int[total];
		for (int i = 0; i < total; i++) {
			order[i] = i + toc;
			if (order[i] > total) {
				order[i] -= total;
			}
		}
		writer.reorderPages(order);
		// Closing writes the reordered pages out and ends the output file, which addMetadata then
		// reads.
		document.close();
		
		//add metadata and delete temp pdf file
		if(metadata != null) {
			addMetadata(tempFile, pdfFile.getAbsolutePath(), metadata);
			try {
				new File(tempFile).delete();
			}catch(Exception e) {
				ASALogger.warn(logger, "Failed to delete the temporary pdf package file - " + tempFile, e); //$NON-NLS-1$
			}
		}
		
		ASALogger.exiting(logger, "CasePackagePDFGenerator", "generatePDF"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * Reads inFile and writes a copy to outFile that keeps the existing info entries and
	 * overwrites five of them from metadata; a key missing from metadata is put as null.
	 */
	public static void addMetadata(String inFile, String outFile, Map<String, String> metadata) throws Exception {
		ASALogger.entering(logger, "CasePackagePDFGenerator", "addMetadata", new Object[]{"inFile", inFile, "outFile", outFile, "metadata", metadata}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	
		PdfReader reader = new PdfReader(inFile);
		PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outFile));
		HashMap<String, String> info = reader.getInfo();
		info.put("Title", metadata.get("Title")); //$NON-NLS-1$ //$NON-NLS-2$
		info.put("Subject", metadata.get("Subject")); //$NON-NLS-1$ //$NON-NLS-2$
		info.put("Keywords", metadata.get("Keywords")); //$NON-NLS-1$ //$NON-NLS-2$
		info.put("Creator", metadata.get("Creator")); //$NON-NLS-1$ //$NON-NLS-2$
		info.put("Author", metadata.get("Author")); //$NON-NLS-1$ //$NON-NLS-2$
		stamper.setMoreInfo(info);
		// Closing the stamper writes outFile; the reader is closed after it because the stamper
		// reads from it while writing.
		stamper.close();
		reader.close();

		ASALogger.exiting(logger, "CasePackagePDFGenerator", "addMetadata"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
