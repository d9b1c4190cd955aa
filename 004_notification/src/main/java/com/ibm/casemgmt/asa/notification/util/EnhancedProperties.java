/*
 * Keeps a properties file as an ordered list of Line objects (comments, blank lines and key=value
 * entries), so it can be read, changed and written back with its layout kept. load(File) turns
 * each line or joined continuation into a Line. getProperty and setProperty scan that list for the
 * first matching key, and save writes each Line's text back in order. Entries live only in
 * propertyList and not in the inherited Hashtable, so inherited lookups such as get do not see
 * them.
 */
package com.ibm.casemgmt.asa.notification.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class extends Properties to get some enhanced functionality, including
 * the ability to perform variable substitution on values with nested braces.
 * 
 * i.e., akin to {foo={bar}}, where foo's value includes variable substitution
 * for bar.  The value of bar will be used first.
 */
public class EnhancedProperties extends Properties
{
	private static final long serialVersionUID = 5210584160908957568L;

	/*
	 * Used when performing variable substitution for values. i.e., with nested
	 * braces, akin to {foo={bar}}, where foo's value includes variable
	 * substitution for bar.
	 */
	private static final char START_SUBST_DELIM = '{';
	private static final char END_SUBST_DELIM = '}';
	private static final char SUBST_ESCAPE = '\\';
	
	/**
	 * The list order is both what save writes and what getProperty scans, so with duplicate keys
	 * the first one wins.
	 */
	private List<Line> propertyList = new ArrayList<Line>(1000);

	
	public EnhancedProperties()
		{
			super();
		}
	
	public synchronized String getProperty(String key)
		{
			String value = null;
			int propertyListSize;
			Line line;
			PropertyLine propertyLine;
			
			propertyListSize = propertyList.size();
			for (int i=0; i<propertyListSize; i++)
			{
				line = propertyList.get(i);
				if (line instanceof PropertyLine)
				{
					propertyLine = (PropertyLine)line;					
					if ( propertyLine.getKey().equals(key) )
					{
						value = propertyLine.getValue();
						// The value is expanded before it is returned, and expansion calls back
						// into getProperty, so references resolve recursively against the same
						// list.
						value = makeSubstitutions(value);
						break;
					}				
				}
			}

			return value;
		}
		
	/**
	 * 
	 * Perform variable substitution on a value.
	 * 
	 * @param value
	 *            string to perform substitutions with
	 * @return string with substitutions performed
	 */
	private String makeSubstitutions(String value) {
		StringBuffer buffer = new StringBuffer(value);
		char c;
		// This starting value is neither the escape character nor a delimiter, so the first
		// character is never treated as escaped.
		char prev = (char) 0xFFFF;
		int startPos = -1;

		// Walk through string looking for substitution indicators.
		// {} are used around substitutions, and \ escapes them.
		for (int i = 0; i < buffer.length(); i++) {
			c = buffer.charAt(i);
			// startPos is reset at every unescaped '{', so a '}' closes the most recent opening
			// brace.
			if (c == START_SUBST_DELIM && prev != SUBST_ESCAPE) {
				// Start of substitution.
				startPos = i;
			} else if (c == END_SUBST_DELIM && prev != SUBST_ESCAPE && startPos != -1) {
				// Might be end of substitution. Look up key and substitute.
				String substVal = getProperty(buffer.substring(startPos + 1, i));
				if (substVal == null) {
					// Null values for substitution variables are permitted.
					substVal = "";
				}
				// Replaces "{name}" with its value and moves i to the last inserted character, so
				// the scan resumes after the inserted text without rescanning it, e.g. "a{b}c"
				// with b=X gives "aXc" and leaves i on the X.
				buffer.replace(startPos, i + 1, substVal);
				i = startPos + substVal.length() - 1;
				startPos = -1;
			} else if ((c == START_SUBST_DELIM || c == END_SUBST_DELIM) && prev == SUBST_ESCAPE) {
				// Delimiter was escaped, remove escape character.
				buffer.replace(i - 1, i + 1, String.valueOf(c));
				// The delimiter has moved one place left into the escape's slot, so i steps back
				// to stay on it. For "\{x}" this leaves "{x}" unsubstituted, because the '{' is
				// not taken as a start.
				i--;
			}

			prev = c;
		}
		return buffer.toString();
	}	
	
	public synchronized Object setProperty(String key, String value)
		{
			Object oldObject = null;
			int propertyListSize;
			Line line;
			PropertyLine propertyLine;

			propertyListSize = propertyList.size();
			for (int i=0; i<propertyListSize; i++)
			{
				line = propertyList.get(i);
				if (line instanceof PropertyLine)
				{
					propertyLine = (PropertyLine)line;					
					if ( propertyLine.getKey().equals(key) )
					{
						oldObject = propertyLine.getValue();
						propertyLine.setValue(value);
						break;
					}				
				}
			}

			// A null old value means no entry was found, so a new PropertyLine is appended and
			// save writes it after all loaded lines.
			if (oldObject == null)
			{
				propertyList.add( new PropertyLine(key, value) );			
			}
			
			return oldObject;
		}
	
	public void load(File file) throws IOException
		{
			String line;
			StringBuffer buffer;
			
			BufferedReader input = 
				new BufferedReader( new FileReader(file) );

			// A line ending in a backslash is joined to the lines that follow, keeping the
			// backslash and adding no separator, e.g. "a=1 \" then " 2" gives "a=1 \ 2".
			while ( input.ready() )
			{
				line = input.readLine();
				if ( line.endsWith("\\") )
				{					
					// Join continuation lines.
					buffer = new StringBuffer(line);
					while( line != null && line.endsWith("\\") )
					{						
						line = input.readLine();
						if (line != null)
						{
							buffer.append(line);
						}
					}
					line = buffer.toString();
				}
				
				if (line != null)
				{
					// A line whose trimmed text starts with '#' is a comment, and only a
					// zero-length line counts as blank, so a whitespace-only line becomes a
					// PropertyLine.
					if( line.trim().startsWith("#") )
					{
						propertyList.add( new CommentLine(line) );
					}
					else if (line.length() == 0)
					{
						propertyList.add( new BlankLine() );
					}
					else
					{
						propertyList.add( new PropertyLine(line) );
					}
				}
			
			}
			input.close();
		}
	
	
	public void save(File file) throws IOException
		{
			int propertyListSize;
			Line line;

			BufferedWriter output = 
				new BufferedWriter( new FileWriter(file) );
		
			propertyListSize = propertyList.size();
			for (int i=0; i<propertyListSize; i++)
			{
				line = propertyList.get(i);				
				// Comments and blank lines are written exactly as read, while property lines are
				// rebuilt from their key and value.
				output.write( line.getLine() );
				output.newLine();
			}
			
			output.flush();
			output.close();		
		}

	public synchronized void load(InputStream inStream) throws IOException {
		throw new UnsupportedOperationException("Unimplemented method");
	}
	
    public synchronized void store(OutputStream out, String header) throws IOException {
    	throw new UnsupportedOperationException("Unimplemented method");
    }
	

    
	private abstract class Line
		{
			protected String line;
			
			public Line(String line)
				{
					this.line = line;
				}
			
			public String getLine()
				{
					return line;
				}
			
			public String toString()
			{
				return line;
			}
		}
	
	private class BlankLine
		extends Line
		{
			public BlankLine()
				{
					super("");
				}
		}
	
	private class CommentLine
		extends Line
		{
			public CommentLine(String line)
				{
					super(line);
				}
		}
	
	private class PropertyLine
		extends Line
		{
			private String key;
			private String value;
			
			public PropertyLine(String line)
				{
					super(line);
					extractValues();
				}
			
			public PropertyLine(String key, String value)
				{
					// The stored line text stays empty because getLine builds the output from the
					// key and value.
					super("");
					this.key = key;
					this.value = value;
				}

			private void extractValues()
				{
					String[] array = new String[2];
					// Splits at the first '=' only, so "a = b=c" gives key "a" and value "b=c". A
					// line without '=' keeps the whole untrimmed line as its key and an empty
					// value.
					array = line.split("=", 2);
					if ( (array.length > 1) )
					{
						key = array[0].trim();
						value = array[1].trim();
					}
					else
					{
						key = line;
						value = "";
					}
				}

			public String getLine()
				{
					String result = null;

					if ( key.length() == 0 && value.length() == 0 )
					{
						result = "";
					}
					else
					{
						StringBuffer buffer = new StringBuffer( getKey() );
						buffer.append("=")
						      .append( getValue() );
						result = buffer.toString();
						if (result.indexOf('\\') != -1)
						{
							// Restore line continuations.
							result = result.replaceAll("\\s\\\\\\s", " \\\\\n");
						}
					}
					
					return result;
				}
			
			public String getKey()
				{
					return key;
				}
			
			public String getValue()
				{	
					return value;
				}

			public void setKey(String key)
				{
					this.key = key;
				}
			
            public void setValue(String value)
				{
                    this.value = value;                    
				}
		}
}
