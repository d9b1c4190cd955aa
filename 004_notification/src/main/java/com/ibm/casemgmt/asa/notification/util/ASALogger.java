/*
 * Static helpers that format messages and hand them to a log4j Logger. Message arrays are joined
 * by appendMessages and name/value pairs by appendVar, and the joined text goes through filter
 * before it is logged. The debug, entering and exiting methods check isDebugEnabled first, so no
 * joining or escaping happens while debug is off.
 */
package com.ibm.casemgmt.asa.notification.util;

import java.util.Arrays;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * This class helps to wrap log4j logger.
 * 
 */
public class ASALogger
{
  private static String appendMessages(String[] messages)
  {
    // A single message is used as is, and several are joined with commas and no spaces, e.g.
    // {"a","b","c"} gives "a,b,c". An empty array falls into the else branch and yields "".
    String completeMessage;
    if (messages.length == 1)
      completeMessage = messages[0];
    else
    {
      //more than 1 message
      StringBuffer sb = new StringBuffer();
      boolean firstMessage = true;
      for (String s : messages)
      {
        if (!firstMessage)
          sb.append(",");
        firstMessage = false;
        sb.append(s);
      }
      completeMessage = sb.toString();
    }
    return completeMessage;
  }
  
  // Expects alternating name/value pairs.
  private static String appendVar(Object[] printedVar)
  {
    StringBuffer sbMsg = new StringBuffer();
    // Steps by two over the pairs, so an odd-length array makes index + 1 run past the end and
    // throw. String[] values are expanded with Arrays.toString, and " , " goes between pairs but
    // not after the last, e.g. {"id", 5, "tags", new String[]{"x"}} gives "id = 5 , tags = [x]".
    for (int index = 0; index < printedVar.length; index += 2) {
      String name = printedVar[index].toString();
      Object val = printedVar[index + 1];
      if (val instanceof String[]) {
        String[] valArr = (String[]) val;
        val = Arrays.toString(valArr);
      }
      sbMsg.append(name).append(" = ").append(val);
      if (index < printedVar.length - 2) {
        sbMsg.append(" , ");
      }
    }
    return sbMsg.toString();
  }
  
  public static void warn(Logger theLog, String... messages)
  {
    String completeMessage = appendMessages(messages);
    theLog.warn(filter(completeMessage));
  }
  
  public static void error(Logger theLog, String... messages)
  {
    String completeMessage = appendMessages(messages);
    theLog.error(filter(completeMessage));    
  }
  
  public static void error(Logger theLog, String message, Throwable t)
  {
    theLog.error(message, t);
  }
  
  public static void debug(Logger theLog, String[] messages)
  {
    // The check skips the join and escape work entirely when debug output is off.
    if (theLog.isDebugEnabled())
    {
      String completeMessage = appendMessages(messages);
      theLog.debug(filter(completeMessage));
    }
  }
  
  public static void debug(Logger theLog, String message)
  {
    // Wraps the single message so it takes the array path and its debug check.
    debug(theLog, new String[] {message});
  }
  
  public static void entering(Logger theLog, String className, String methodName)
  {
    if (theLog.isDebugEnabled())
      theLog.debug("Entering " + className + ":" + methodName);
  }
  
  /**
   * printedParas must be name/value pairs in the layout appendVar expects.
   */
  public static void entering(Logger theLog, String className, String methodName, Object... printedParas)
  {
    if (theLog.isDebugEnabled())
      theLog.debug("Entering " + className + ":" + methodName + ", Parameters: " + filter(appendVar(printedParas)));
  }
    
  public static void exiting(Logger theLog, String className, String methodName)
  {
    if (theLog.isDebugEnabled())
      theLog.debug("Exiting " + className + ":" + methodName);
  }
  
  public static void exiting(Logger theLog, String className, String methodName, Object... printedRet)
  {
    if (theLog.isDebugEnabled()) {
      theLog.debug("Exiting " + className + ":" + methodName + ", Return value: " + filter(appendVar(printedRet)));
    }
  }
  
  // Neutralizes line breaks and HTML markup before logging.
  private static String filter(String m)
  {
    if (m != null) {
      // Line breaks are replaced so a message can't begin a new log entry. Escaping then turns
      // markup into entities, e.g. "a\nb<c" becomes "a_b&lt;c".
      m = m.replace('\n', '_').replace('\r', '_');
      m = StringEscapeUtils.escapeHtml4(m);
    }
    return m;
  }
}
