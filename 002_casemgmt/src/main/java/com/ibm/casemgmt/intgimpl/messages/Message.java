package com.ibm.casemgmt.intgimpl.messages;

import com.ibm.casemgmt.intgimpl.messages.cache.CacheException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is the base level Message class. It is responsible for holding the text
 * format IDs and the parameters that are required to fill out the message. This
 * class also has the special rendering methods that are tagged by a 'Get'
 * prefix.
 */
public class Message implements Serializable {
	
	private static final String STRING_URL_ENCODING = "UTF-8"; //$NON-NLS-1$
	private static final char SEPARATOR = ' ';
	private static final String SEPARATOR_FALLBACK_REPLACEMENT = "_"; //$NON-NLS-1$
	private static final char QUOTE = '"';
	private static final char NULL_REPLACMENT_CHAR = '*';
	private static final String NULL_REPLACEMENT_STRING = Character.toString(NULL_REPLACMENT_CHAR);
	private static final char PARAM_LONG = 'L';
	private static final char PARAM_DOUBLE = 'D';
	/**
	 * A letter, four digits, an upper-case E, W or I, a dot, then at least one character, as in
	 * "A1234E.SOME_KEY". The whole key must match.
	 */
	private static final String MESSAGE_KEY_CONVENTION = "[a-zA-Z][0-9][0-9][0-9][0-9][EWI]\\..+"; //$NON-NLS-1$
	private static final Pattern MessageKeyPattern = Pattern
			.compile(MESSAGE_KEY_CONVENTION);
	private static final String MessageElement = "message"; //$NON-NLS-1$
	private static final String KeyElement = "key"; //$NON-NLS-1$
	private static final String ArgElement = "arg"; //$NON-NLS-1$

	/* resource bundle constants */
	private static final String explanationSuffix = "_explanation";
	private static final String userResponseSuffix = "_userResponse";
	private static final String msgNumberSuffix = "_msgNumber";

	public static final String PRODUCT_CODE = "FNRP"; //$NON-NLS-1$
	public static final String RESOURCE_BUNDLE_PREFIX = "com.ibm.casemgmt.intgimpl.messages.text." + PRODUCT_CODE; //$NON-NLS-1$
	
	private static final String DEFAULT_MESSAGE = "A0001I.DEFAULT_MESSAGE"; //$NON-NLS-1$
	public static final String TRACE_MESSAGE = "A0002I.TRACE_MESSAGE"; //$NON-NLS-1$
	public static final String EXTERNAL_INFO_MESSAGE = "A0005I.EXTERNAL_INFO_MESSAGE"; //$NON-NLS-1$
	public static final String EXTERNAL_ERROR_MESSAGE = "A0006E.EXTERNAL_ERROR_MESSAGE"; //$NON-NLS-1$
	private static final long serialVersionUID = 7084319511074933149L;

	public enum MessageType {
        INFORMATIONAL, WARNING, ERROR
	};

	/** resource bundle key, eg A1234X.KEY */
	private String msgKey = DEFAULT_MESSAGE;
	
	/**
	 * Every add path turns null into a value, so this list never holds null. Kinds stored are
	 * Long, Double, Date and String.
	 */
	private ArrayList<Object> args = new ArrayList<Object>(4);

	public Message() {}

	public Message(String key) {
		setKey(key);
	}

	public Message(String key, Object... arguments) {
		// setKey clears the arguments, so it must run before addArguments.
		setKey(key);
		addArguments(arguments);
	}

	public Message(Message msg) {
		setMessage(msg);
	}

	/**
	 * Convert Throwable to A0006E.EXTERNAL_ERROR_MESSAGE
	 * 
	 * @param throwable
	 */
	public Message(final Throwable throwable) {
		setKey(EXTERNAL_ERROR_MESSAGE);
		// A null throwable still adds one argument, the empty string.
		addArgument((null == throwable) ? "" : throwable.toString()); //$NON-NLS-1$
	}

	/**
	 * Make sure the message is a valid message.
	 * 
	 * @return true if it is valid
	 */
	public boolean isValid() {
		return isValid(msgKey);
	}

	/**
	 * A message key must conform exactly to the convention.
	 * 
	 * @param key
	 * @return true if the given key is a valid message key
	 */
	public static boolean isValid(String key) {
		if (null == key)
			return false;

		Matcher matcher = MessageKeyPattern.matcher(key);
		return matcher.matches();
	}

	/**
	 * Replaces the key but appends the other message's arguments to any already held.
	 */
	public void setMessage(Message msg) {
		if (null == msg)
			return;

		msgKey = msg.msgKey;
		args.addAll(msg.args);
	}

	public void setKey(String key) {
		if (key != null && key.length() > 0) {
			msgKey = key;
		} else {
			msgKey = DEFAULT_MESSAGE;
		}
		// Changing the key always drops the arguments added so far.
		args.clear();
	}

	public String getKey() {
		return msgKey;
	}

	/*
	 * The message priority is assigned in the 6 character by the messageId.
	 * msgKey.charAt(pos - 1) should be I, W or E
	 * I : Informational
	 * W : Warning
	 * E : Error
	 * by default, we categorize the message as Informational
	 */
	public MessageType getMessageType() {
		int pos = msgKey.indexOf(".");
		if ( pos < 0 ) {
			return MessageType.INFORMATIONAL;
		}
		
		//check the 6th character of the message ID to determine the MessageType
		if ( msgKey.charAt(pos - 1) == 'I' 
				|| msgKey.charAt(pos - 1) == 'i' ) {
			return MessageType.INFORMATIONAL;
		}else if ( msgKey.charAt(pos - 1) == 'W'
				|| msgKey.charAt(pos - 1) == 'w' ) {
			return MessageType.WARNING;
		}else {
			return MessageType.ERROR;
		}
	}

	/*
	 * The returned display key provides the 'FNRP' prefix as well as the
	 * product code & subcomponent code portions of the actual message key.
	 */
    public String getDisplayKey() {
		// "A0006E.EXTERNAL_ERROR_MESSAGE" gives "FNRPA0006E"; a key without a dot is appended
		// whole.
		StringBuilder sb = new StringBuilder( 200 );
		sb.append( PRODUCT_CODE );

		String fullKey = getKey();

		int dotIndex = fullKey.indexOf( '.' );

		if( dotIndex >= 0 ) {
			sb.append( fullKey.substring( 0, dotIndex ) );
		} else {
			sb.append( fullKey );
		}

		return sb.toString();
	}

	public String getResourceBundleName() {
		// The bundle is chosen by the key's first character: "A0001I.X" uses
		// RESOURCE_BUNDLE_PREFIX + "A".
		return RESOURCE_BUNDLE_PREFIX + msgKey.charAt(0);
	}

	public ResourceBundle getResourceBundle(Locale locale) {
		if (null == locale)
			locale = Locale.getDefault();

		// Retrieve the ResourceBundle object from the cache
		ResourceBundleObjectCache.LookupKey key = new ResourceBundleObjectCache.LookupKey(getResourceBundleName(), locale);
		ResourceBundle resBundle = null;

		try {
			// A cache failure yields null, and every caller then returns null text.
			resBundle = (ResourceBundle) ResourceBundleObjectCache
					.getObjectCache().get(key);
		} catch (CacheException ce) {
			resBundle = null;
		}

		return resBundle;
	}

	/**
	 * @return the text format of this message
	 */
	public String getText(Locale locale) {
		String msgText = null;

		if (isValid()) {
			ResourceBundle resBundle = getResourceBundle(locale);

			if (null != resBundle) {
				try {
					// This is the raw pattern; arguments are not filled in here.
					msgText = resBundle.getString(msgKey);
				} catch (MissingResourceException mre) {
					msgText = null;
				}
			}
		}

		return msgText;
	}

	/**
	 * Retrieve the explanation for the message id
	 * 
	 * @return The explanation text of the message
	 */
	public String getExplanation() {
		return getExplanation(Locale.getDefault());
	}

	/**
	 * Retrieve the explanation for the message id and given locale
	 * 
	 * @param locale
	 * @return The explanation text of the message for the locale
	 */
	public String getExplanation(Locale locale) {
		String explanation = null;

		if (isValid()) {
			ResourceBundle resBundle = getResourceBundle(locale);

			if (null != resBundle) {
				try {
					explanation = resBundle.getString(msgKey
							+ explanationSuffix);
				} catch (MissingResourceException mre) {
					explanation = null;
				}
			}
		}

		// The explanation is a format string within the resource bundle;
		// fill it with the message arguments.
		explanation = formatString(explanation, locale);

		return explanation;
	}

	/**
	 * Retrieve the proposed user response for the message id
	 * 
	 * @return The user response text of the message
	 */
	public String getUserResponse() {
		return getUserResponse(Locale.getDefault());
	}

	/**
	 * Retrieve the proposed user response for the message id and given locale
	 * 
	 * @param locale
	 * @return The user response text of the message for the locale
	 */
	public String getUserResponse(Locale locale) {
		String userResponse = null;

		if (isValid()) {
			ResourceBundle resBundle = getResourceBundle(locale);

			if (null != resBundle) {
				try {
					userResponse = resBundle
							.getString(msgKey + userResponseSuffix);
				} catch (MissingResourceException mre) {
					userResponse = null;
				}
			}
		}

		// The user response is a format string within the resource bundle;
		// fill it with the message arguments.
		userResponse = formatString(userResponse, locale);

		return userResponse;
	}

	/**
	 * Retrieve the message number for the message id
	 * 
	 * @return The message number
	 */
	public String getMessageNumber() {
		return getMessageNumber(Locale.getDefault());
	}

	/**
	 * Retrieve the message number for the message id and given locale
	 * 
	 * @param locale
	 * @return The message number of the message for the locale
	 */
	public String getMessageNumber(Locale locale) {
		String messageNumber = null;

		if (isValid()) {
			ResourceBundle resBundle = getResourceBundle(locale);

			if (null != resBundle) {
				try {
					messageNumber = resBundle.getString(msgKey
							+ msgNumberSuffix);
				} catch (MissingResourceException mre) {
					messageNumber = null;
				}
			}
		}

		return messageNumber;
	}
	
	
	private String escapeQuotes(String str) {
		// Double single quotation marks and turn double quotes into them,
		// so that apostrophes survive MessageFormat
		String newStr = str.replaceAll("''", "'");
		newStr = newStr.replaceAll("'", "''");
		newStr = newStr.replaceAll("\"", "''");
		
		return newStr;
	}
	
	public static String getText(String key, Locale locale) {
		Message msg = new Message(key);
		return msg.getText(locale);
	}

	public String getFormattedTextWithDisplayKey() {
		return getFormattedTextWithDisplayKey(Locale.getDefault());
	}

	public String getFormattedTextWithDisplayKey(Locale locale) {
		StringBuilder sb = new StringBuilder( 1024 );
		sb.append( getDisplayKey() );
		sb.append( " " ); //$NON-NLS-1$
		sb.append( getFormattedText( locale ) );
		return sb.toString();
		
	}

	public String getFormattedText() {
		return getFormattedText(Locale.getDefault());
	}

	/**
	 * Retrieve the message resource from the external resource and format it up
	 * using the translators
	 * 
	 * @param locale
	 *            - Locale that is needed
	 * @return The formatted text after the message id is processed against the
	 *         respective resource bundle and the locale
	 */
	public String getFormattedText(Locale locale) {

		String msgText = null;
		Message msgToUse = this;

		// An invalid key is reported as the external error message, carrying this message's key
		// and arguments as text.
		if (!isValid()) {
			msgToUse = new Message(EXTERNAL_ERROR_MESSAGE);
			msgToUse.addArgument(this.toString());
		}

		if (null == locale)
			locale = Locale.getDefault();

		// Get the message text from the resource bundle for the product
		msgText = msgToUse.getText(locale);

		// I need to explicitly support the "'" well within a string. Therefore,
		// I'll do this gimmick to remove quotes and then re-add them just prior
		// to formatting.
		msgText = msgToUse.formatString(msgText, locale);

		// Missing text or an argument mismatch falls back to the key-and-arguments form, such as
		// "A0001I.X [a] [5]".
		if (null == msgText) {
			msgText = msgToUse.toString();
		}

		return msgText;
	}
	
    /*
     * Formats the message string with the associated arguments.
     */
	private String formatString(String msgText, Locale locale) {
  		if(null != msgText) {
  			// keep single quotation marks, or apostrophes, in the formatted text
  			String newMsgText = escapeQuotes(msgText);
  			
			MessageFormat msgFormat = new MessageFormat(newMsgText, locale);
			// Mismatched argument types make format throw IllegalArgumentException; the result is
			// then null, which getFormattedText replaces.
			try {
				StringBuffer buffer = new StringBuffer(newMsgText.length());
				msgFormat.format(getArguments(), buffer, null);
				msgText = buffer.toString();
			} catch (IllegalArgumentException iae) {
				// Argument mismatch between message and the 'embedded' data
				msgText = null;
			}
  		}
  		return msgText;
	}

	/**
	 * Adds a primitive long as a message argument.
	 * 
	 * @param arg
	 *            - The argument to add to the argument list
	 */
	public void addArgument(long arg) {
		args.add(Long.valueOf(arg));
	}

	/**
	 * Adds a Long object as a message argument.
	 * 
	 * @param arg
	 *            - The argument to add to the argument list
	 */
	public void addArgument(Long arg) {

		// A null Long is stored as 0, and a null Double below likewise as 0.0.
		if (null == arg)
			arg = Long.valueOf(0);

		args.add(arg);
	}

	/**
	 * Adds a primitive double as a message argument.
	 * 
	 * @param arg
	 *            - The argument to add to the argument list
	 */
	public void addArgument(double arg) {

		args.add(Double.valueOf(arg));
	}

	/**
	 * Adds a Double object as a message argument.
	 * 
	 * @param arg
	 *            - The argument to add to the argument list
	 */
	public void addArgument(Double arg) {

		if (null == arg)
			arg = Double.valueOf(0);

		args.add(arg);
	}

	/**
	 * Adds a Date object as a message argument.
	 * 
	 * @param arg
	 *            - The argument to add to the argument list
	 */
	public void addArgument(Date arg) {

		// A null Date is replaced by the current time, not left empty.
		if (null == arg)
			arg = new Date();

		args.add(arg);
	}
	
	/**
	 * Adds a String object as a message argument.
	 * 
	 * @param arg
	 *            - The argument to add to the argument list
	 */
	public void addArgument(String arg) {
		if (null == arg)
			arg = "";
		
		args.add(arg);
	}

	/**
	 * Adds a generic Object as a message argument.
	 * 
	 * It marshals it into one of the long, double, Date, String forms if possible
	 * 
	 * @param arg
	 *            - The argument to add to the argument list
	 */
	public void addArgument(Object arg) {
		// Types other than Double, Long, Date and String, Integer for example, are stored as their
		// toString text. MessageFormat then prints them as strings rather than as numbers.
		if (arg == null) {
			addArgument("");  //$NON-NLS-1$
		} else if (arg instanceof Double) {
			addArgument((Double) arg);
		} else if (arg instanceof Long) {
			addArgument((Long) arg);
		} else if (arg instanceof Date) {
			addArgument((Date) arg);
		} else if (arg instanceof String) {
			addArgument((String) arg);
		}
		
		else {
			addArgument(arg.toString());
		}
	}

	/**
	 * Adds an array of arguments to the message.
	 * 
	 * @param arguments
	 *            - the set of arguments
	 */
	public void addArguments(Object[] arguments) {
		if (null == arguments)
			return;

		for (int i = 0; i < arguments.length; i++) {
			addArgument(arguments[i]);
		}
	}

	/**
	 * @return The array of message text arguments
	 */
	public Object[] getArguments() {
		// Returns a new array each call, never null.
		return args.toArray();
	}

	/**
	 * Appends the message key followed by each argument in brackets.
	 * 
	 * @param toAppend
	 */
	public StringBuffer toString(StringBuffer toAppend) {

		toAppend.append(msgKey);

		Object[] params = getArguments();

		if (null == params) {
			return toAppend;
		}

		for (int i = 0; i < params.length; i++) {
			toAppend.append(SEPARATOR);
			toAppend.append('[');
			toAppend.append((null == params[i]) ? "" : params[i].toString());
			toAppend.append(']');
		}

		return toAppend;
	}

	/**
	 * Converts the message key and its arguments to a string.
	 * 
	 * @return the message key followed by each argument in brackets
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		return toString(buffer).toString();
	}

	public boolean equalMsg(Message otherMsg) {
		boolean equal = false;

		if (otherMsg != null) {
			String otherMsgKey = otherMsg.getKey();

			if (msgKey != null && otherMsgKey != null
					&& msgKey.equals(otherMsgKey)) {

				Object[] myParams = getArguments();
				Object[] otherParms = otherMsg.getArguments();

				if (myParams != null && otherParms != null
						&& myParams.length == otherParms.length) {

					equal = true;
					int i = 0;
					// Compared with equals, so Long 1 and Double 1.0 are not equal.
					for (; i < myParams.length && equal; i++) {
						equal = myParams[i].equals(otherParms[i]);
					}
				} else if(myParams==null && otherParms==null) {
					equal=true;
				}
			}
		}

		return equal;
	}

	/**
	 * Writes the Message and its arguments to the supplied xml stream.
	 * 
	 * @param xmlTagger
	 *            - The shared XML document builder
	 */

	public void writeTo(XMLTagger xmlTagger) {

		xmlTagger.startElement(MessageElement);

		xmlTagger.startElement(KeyElement);
		xmlTagger.writeText(getKey());
		xmlTagger.endElement(KeyElement);
		
		if (args != null  &&  args.size() > 0) {
		    for (int i = 0; i < args.size(); i++) {	
			    xmlTagger.startElement(ArgElement);
			    // Each argument is written as its toString form, a Date included.
			    xmlTagger.writeText(args.get(i).toString());
			    xmlTagger.endElement(ArgElement);
		    }
		}
		
		xmlTagger.endElement(MessageElement);
	}

	public void clearArguments() {
		args.clear();
	}
	
	/**
	 * Space-separated: key, argument count, then each argument. Strings are quoted, Long ends in
	 * 'L' and Double in 'D', and every element ends with a space. For key "A0001I.X" with "abc"
	 * and 5L the result is: A0001I.X 2 "abc" 5L
	 */
	public String toTextFormat()
	{
		StringBuilder sb = new StringBuilder( 1024 );
		
		append( sb, msgKey );
		
		int count = 0;
		if( args != null )
			count = args.size();
		
		append( sb, (long)count );
		
		Object curParam = null;
		for( int i=0; i < count; i++ ) {
			curParam = args.get( i );

			if( null == curParam ) {
				appendParam( sb, (String)null );
			} else if( curParam instanceof String )
				appendParam( sb, (String)curParam );
			else if( curParam instanceof Double )
				appendParam( sb, (Double)curParam );
			else if( curParam instanceof Long )
				appendParam( sb, (Long)curParam );
			else {	
				// any other type, such as Date, is written as its string form
				appendParam( sb, curParam.toString() );
			}
		}
				
		return sb.toString();
	}
	
	public static Message fromTextFormat( InputStream is ) throws IOException {
		String key = getNextElementFromStream( is );
		String paramCountStr = getNextElementFromStream( is );
		// A missing count element makes parseInt throw NumberFormatException; a negative count
		// makes the array allocation throw.
		int paramCount = Integer.parseInt( paramCountStr );
		
		Object[] parms = new Object[paramCount];

		for( int i=0; i < parms.length; i++ ) {
			parms[i] = getNextParamFromStream( is );
		}

		// A null key from the stream ("*") becomes DEFAULT_MESSAGE, and null parameters become "".
		Message msg = new Message( key );
		msg.addArguments( parms );
		
		return msg;
	}
	
	private void append( StringBuilder sb, String string )
	{
		// A null or blank key is written as "*", which the reader turns back into null.
		if( null == string || 0 == string.trim().length() )
			string = NULL_REPLACEMENT_STRING;
		
		try {
			// URLEncoder keeps letters, digits, '.' and '*' and turns a space into '+', so the
			// encoded key never holds the separator.
			sb.append( URLEncoder.encode( string, STRING_URL_ENCODING ) );
		}catch( UnsupportedEncodingException uee ) {
			// Bad trouble... just replace any instances of the separator with  a something else... not perfect, but best we can do
			sb.append( string.replaceAll( Character.toString( SEPARATOR ), SEPARATOR_FALLBACK_REPLACEMENT ) );
		}
		sb.append( SEPARATOR );		
	}
	
	private void append( StringBuilder sb, long numeric )
	{
		sb.append( numeric );
		sb.append( SEPARATOR );		
	}

	private void appendParam( StringBuilder sb, String string )
	{
		if( null == string )
			string = "";  //$NON-NLS-1$
		sb.append( QUOTE );
				
		// The reader ends a string at its first double quote, so the escaped text must contain
		// none.
		sb.append( XMLTagger.escapeXMLValue( string ) );
		sb.append( QUOTE );
		sb.append( SEPARATOR );		
	}
	
	private void appendParam( StringBuilder sb, long numeric )
	{
		sb.append( numeric );
		sb.append( PARAM_LONG );
		sb.append( SEPARATOR );		
	}
	
	private void appendParam( StringBuilder sb, double numeric )
	{
		sb.append( numeric );
		sb.append( PARAM_DOUBLE );
		sb.append( SEPARATOR );		
	}
	
	private static String getNextElementFromStream( InputStream is ) throws IOException {
		int lastReadByte;
		final int MAX_STREAM_ELEMENT_SIZE = 256;

		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( MAX_STREAM_ELEMENT_SIZE );
		
		byteBuffer.reset();

		// read in the key element
		lastReadByte = is.read();
		// 256 is only the starting buffer size; an element may be longer.
		while( lastReadByte != -1 && lastReadByte != SEPARATOR ) {
			byteBuffer.write( lastReadByte );
			lastReadByte = is.read();
		}
		
		// Reaching end of stream before a separator returns null even if bytes were read; the
		// writer always ends each element with a separator.
		if( lastReadByte == -1 ) {
			return null;
		}

		String retString = byteBuffer.toString( STRING_URL_ENCODING );
		
		// special handling for null strings
		if( retString.equals( NULL_REPLACEMENT_STRING ) )
			retString = null;
		return retString;
	}
	
	private static Object getNextParamFromStream( InputStream is ) throws IOException {
		int lastReadByte;
		final int MAX_STREAM_ELEMENT_SIZE = 256;

		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( MAX_STREAM_ELEMENT_SIZE );
		
		Object retParam = null;
		
		byteBuffer.reset();                                                                                          

		// read the parameter into the byte buffer
		lastReadByte = is.read();
		// Any first byte other than a quote starts a numeric parameter.
		if( lastReadByte != QUOTE ) {
			// numeric parameter, ending with an 'L' or a 'D' and followed by the separator
			while( lastReadByte != -1 && lastReadByte != SEPARATOR ) {
				byteBuffer.write( lastReadByte );
				lastReadByte = is.read();
			}

            String numericString = byteBuffer.toString( STRING_URL_ENCODING );
            
            // The last character is the type suffix and is stripped: "2.5D" gives Double 2.5 and
            // "5L" gives Long 5. Anything not ending in 'D' is parsed as a Long. An empty token
            // makes charAt throw StringIndexOutOfBoundsException.
            char lastChar = numericString.charAt( numericString.length() -1 );
            if( lastChar == PARAM_DOUBLE )
            	retParam = new Double( numericString.substring( 0, numericString.length() -1 ) );
            else
            	retParam = new Long( numericString.substring( 0, numericString.length() -1 ) );
		} else {
			lastReadByte = is.read();
			while( lastReadByte != -1 && lastReadByte != '\"' ) {
				byteBuffer.write( lastReadByte );
				lastReadByte = is.read();
			}
			
			// use lastReadByte to determine if we've found a properly terminated string.
			// This requires that the string be followed by the separator and that we don't get
			// an EOF result.
			if( lastReadByte != '\"' ) {
				// An unterminated string yields null, which addArguments stores as "".
				return null;
			}
			
			// now read the next byte, it should be the separator and nothing else
			lastReadByte = is.read();
			if( lastReadByte != SEPARATOR ) {
				return null;
			}
			
			// we have the string stored in the byte buffer, turn it into a String param and return it
			String strParam = byteBuffer.toString( STRING_URL_ENCODING );
			strParam = XMLTagger.unescapeXMLValue( strParam );
			
			// a single NUL character stands for a null string
			if( strParam.length() == 1 && strParam.charAt( 0 ) == 0 )
				retParam = null;
			else
				retParam = strParam;
		}
		return retParam;
	}
	
	/**
	 * Retrieves the message argument at a given index in the list.
	 * 
	 * @param index
	 *            the index number
	 * @return The message argument
	 */
	public Object getArgument(int index) {
		return args.get(index);
	}
	
	/**
	 * @return The current number of arguments in the list of message arguments
	 */
	public int getArgumentsCount() {
		return args.size();
	}
	
	public String getValue() {
		return msgKey;
	}

	/**
	 * Formats the message for the given key and parameters, prefixed with its
	 * display key. An invalid key is reported through the external error
	 * message with the input details as its parameter.
	 * 
	 * @param key
	 *            - the message key supplied by the originator
	 * @param params
	 *            - supporting details, if any
	 * @return the formatted message text
	 */
	public static String getMessageFromKey(String key, Object... params) {
		// An invalid key is reported through the external error message rather than thrown. The
		// result always starts with the display key.
		Message mssg = new Message(key, params);
		return mssg.getFormattedTextWithDisplayKey();
	}

	public static String getMessageFromKey(String key, Locale locale, Object... params) {
		Message mssg = new Message(key, params);
		return mssg.getFormattedTextWithDisplayKey(locale);
	}

}
