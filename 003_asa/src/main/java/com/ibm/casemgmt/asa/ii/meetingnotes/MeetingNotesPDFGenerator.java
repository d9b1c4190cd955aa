/*
 * Renders meeting minutes as an A4 PDF with iText: a centred title, a borderless two-column table
 * of subject, attendees and formatted date, then a notes section parsed from HTML. The constructor
 * captures all content, and generateMeetingNotesPDF writes the whole document into the caller's
 * stream. Labels come from the resources.meetingnotes bundle. The font is Helvetica with CP1252
 * encoding unless ResourceFileUtil supplies another. Every exception is logged and swallowed, so
 * the caller gets no error signal and the stream may hold partial output.
 */
package com.ibm.casemgmt.asa.ii.meetingnotes;

import com.ibm.casemgmt.asa.util.ASALogger;
import com.ibm.casemgmt.asa.util.ResourceFileUtil;
import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * This class is to use the iText API to create a PDF of meeting notes
 *
 */
public class MeetingNotesPDFGenerator {
	private static Logger logger = Logger.getLogger(MeetingNotesPDFGenerator.class);
	
	private List<String> attendees;
	private String subject;
	private Date meetingDate;
	private String meetingNotesHTML;
	/**
	 * Supplied by the caller, so the caller's pattern and time zone decide how the Date row reads.
	 */
	private SimpleDateFormat dateFormat;
	
	public MeetingNotesPDFGenerator(List<String> attendees, String subject, Date meetingDate, String meetingNotesHTML, SimpleDateFormat dateFormat) {		
		this.attendees = attendees;
		this.subject = subject;
		this.meetingDate = meetingDate;
		this.meetingNotesHTML = meetingNotesHTML;
		this.dateFormat = dateFormat;
	}
	
	public void generateMeetingNotesPDF(OutputStream outputStream) {		
		ASALogger.entering(logger, "MeetingNotesPDFGenerator","generateMeetingNotesPDF", new Object[] { 
				"outputStream", outputStream});	
		try {						
			Rectangle pageSize = PageSize.A4;
		    // Each margin is 60 points. A4 is about 595 by 842 points.
		    Document document = new Document(pageSize, 60, 60, 60, 60); // A4 paper
		    // The writer must be bound to the document and stream before open(), or nothing
		    // reaches the output.
		    PdfWriter.getInstance(document, outputStream);
		    document.open();
		
		    String pdfFontName = BaseFont.HELVETICA;
		    String pdfFontEncoding = BaseFont.CP1252;
					
			// FontEncoding is read only when FontName is set, so an encoding configured on its own
			// is ignored.
			String text = ResourceFileUtil.getString("FontName");
			if(text != null && text.length() > 0) {
				pdfFontName = text.trim();
				
		        text = ResourceFileUtil.getString("FontEncoding");
		        if (text != null && text.length() > 0) {
		        	pdfFontEncoding = text.trim();
		        }
		        
		        ASALogger.debug(logger, "Use custom font " + pdfFontName + " with encoding " + pdfFontEncoding);
			}
			
		    // Passing false means the font is not embedded in the PDF.
		    BaseFont baseFont = BaseFont.createFont(pdfFontName, pdfFontEncoding, false);
		    
		    Font titleFont = new Font(baseFont, 18, Font.BOLD);
		    Font fieldFont = new Font(baseFont, 14, Font.BOLD);
		    Font contentFont = new Font(baseFont, 14);
		    
		    // A missing label key throws MissingResourceException, which the catch below swallows.
		    ResourceBundle bundle = ResourceBundle.getBundle("resources.meetingnotes");
			Paragraph title = new Paragraph(bundle.getString("MeetingMinutes.Title"), titleFont);
		    title.setAlignment(Element.ALIGN_CENTER);
		    title.setSpacingAfter(50);
		    document.add(title);
	              
            PdfPTable table = new PdfPTable(2);
            table.setSpacingBefore(10);
            table.setSpacingAfter(5);
            // 595 minus 120 gives about 475 points, which equals the width between the 60-point
            // left and right margins.
            float width = pageSize.getWidth() - 120;
            table.setTotalWidth(width);
            table.setLockedWidth(true);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            // Relative widths: on the 475-point table this gives about 95 points for labels and
            // 380 for values.
            table.setWidths(new float[] { 0.2f,0.8f });
            // This overrides the 5-point spacing set above, so the table is followed by 50 points.
            table.setSpacingAfter(50);       
                            
            // The two cell objects are reused for every row. The code relies on addCell copying
            // each cell together with the phrase set just before it.
            PdfPCell titleCell = new PdfPCell();
            titleCell.setBorderWidth(0);
            titleCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            titleCell.setPaddingRight(5);
            
            PdfPCell valueCell = new PdfPCell();
            valueCell.setBorderWidth(0);
            valueCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            
            titleCell.setPhrase(new Phrase(bundle.getString("MeetingMinutes.Subject"), fieldFont));
            valueCell.setPhrase(new Phrase(subject, contentFont));
            table.addCell(titleCell);
            table.addCell(valueCell);
            
            titleCell.setPhrase(new Phrase(bundle.getString("MeetingMinutes.Attendees"), fieldFont));
            // Joins the non-empty attendees with a leading comma before each one. For ["Ann", "",
            // null, "Bob"] this gives ",Ann,Bob", and the leading comma is stripped below to give
            // "Ann,Bob". A null or empty list leaves the value empty.
            StringBuilder sbAttendees = new StringBuilder();
            if (attendees != null) {
            	for(int i = 0; i < attendees.size(); i ++) {
            		if(attendees.get(i) != null && attendees.get(i).length() > 0) {
            			sbAttendees.append(",").append(attendees.get(i));
            		}
            	}
            }
	            
            String strAttendees = sbAttendees.toString();
            if (strAttendees.startsWith(",")) {
            	strAttendees = strAttendees.substring(1);
            }
            valueCell.setPhrase(new Phrase(strAttendees, contentFont));
            table.addCell(titleCell);
            table.addCell(valueCell);
            
            titleCell.setPhrase(new Phrase(bundle.getString("MeetingMinutes.Date"), fieldFont));    
            valueCell.setPhrase(new Phrase(dateFormat.format(meetingDate), contentFont));
            table.addCell(titleCell);
            table.addCell(valueCell);
            
            document.add(table);
            Paragraph chTitle = new Paragraph(bundle.getString("MeetingMinutes.Notes"), fieldFont);
            chTitle.setSpacingBefore(50);
             
			// Chapter number 0 with number depth 0 suppresses the numbering. With no page trigger,
			// the notes continue on the current page right after the table.
			Chapter chapter = new Chapter(chTitle, 0);
			chapter.setNumberDepth(0);
			chapter.setTriggerNewPage(false);							
			
			StyleSheet styleSheet = new StyleSheet();
			StringReader reader = new StringReader(meetingNotesHTML.toString());
			// HTMLWorker.parseToList(html, styles) parses the HTML string as a
			// list of iText Element objects
			ArrayList<Element> elements = HTMLWorker.parseToList(reader, styleSheet);
			for (Element element : elements) {
				// Apply the content font to every chunk, keeping the chunk's own style (e.g. bold)
				ArrayList<Chunk> chunks = element.getChunks();
				for (Chunk chunk : chunks) {
					// Normal chunks take contentFont as it is. Styled chunks keep their own style
					// on the same base font and size, so a bold chunk becomes 14-point bold.
					if (chunk.getFont().getStyle() == Font.NORMAL) {
						chunk.setFont(contentFont);
					} else {
						Font font = new Font(contentFont.getBaseFont(), contentFont.getSize(), chunk.getFont().getStyle());
						chunk.setFont(font);
					}
				}				
				
				// Only paragraphs are justified, since other element types from the parser are not
				// Paragraph instances.
				if(element.type() == Element.PARAGRAPH) {
					((Paragraph)element).setAlignment(Element.ALIGN_JUSTIFIED);
				}
				chapter.add(element);
			}
			
			document.add(chapter);
			
		    // Closing finishes and flushes the PDF. When an exception occurs first, close is
		    // skipped.
		    document.close();
		}
		catch (Exception e) {
			ASALogger.error(logger, "Exception", e);
		}	
		ASALogger.exiting(logger, "MeetingNotesPDFGenerator", "generateMeetingNotesPDF");
	}
}
