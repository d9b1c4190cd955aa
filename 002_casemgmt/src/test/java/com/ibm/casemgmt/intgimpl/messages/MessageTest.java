/*
 * Exercises Message: rendering bundle text for a key and locale, the fallback for keys with no
 * text or a malformed form, XML output through XMLTagger, and a round trip through the text
 * format.
 */
package com.ibm.casemgmt.intgimpl.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class MessageTest
{
	@Test
	void rendersTheBundleTextWithItsArgumentsInOrder()
	{
		// Arguments fill the placeholders in the order given; this key's rendered text begins with
		// FNRPA0798E, while the second key's has no such prefix.
		assertEquals("FNRPA0798E The Box connection Main was not found in object store TOS.",
			Message.getMessageFromKey("A0798E.BOX_CONNECTION_NOT_FOUND_LABEL", Locale.ENGLISH, "Main", "TOS"));
		// apostrophes in arguments are kept
		assertEquals("The grantee 'bob' could not be authenticated.",
			new Message("A0534E.REINIT_GRANTEE_AUTHENTICATION_FAILED", "'bob'").getFormattedText(Locale.ENGLISH));
	}

	@Test
	void keysOutsideTheBundleOrTheConventionFallBackToKeyAndArguments()
	{
		// With no bundle text, the result is the key followed by each argument in brackets, so the
		// Long 5 prints as 5; a malformed key is not valid but falls back the same way.
		assertEquals("A0999E.NOT_IN_BUNDLE [x] [5]", new Message("A0999E.NOT_IN_BUNDLE", "x", 5L).getFormattedText(Locale.ENGLISH));
		Message bad = new Message("not a key", "x");
		assertFalse(bad.isValid());
		assertEquals("not a key [x]", bad.getFormattedText(Locale.ENGLISH));
	}

	@Test
	void writesItselfAsEscapedXml()
	{
		XMLTagger tagger = new XMLTagger();
		new Message("A0004E.ARGUMENT_INVALID_VALUE", "filter", "a<b & \"c\"").writeTo(tagger);
		assertEquals("<message><key>A0004E.ARGUMENT_INVALID_VALUE</key><arg>filter</arg>"
			+ "<arg>a&lt;b &amp; &quot;c&quot;</arg></message>", tagger.toString());
	}

	@Test
	void textFormatReadsBackKeyAndTypedArguments() throws Exception
	{
		Message msg = new Message("A0241E.SAVE_CLASS_DEFINITION_EXCEPTION", "say \"hi\" & go", 7L, 2.5d);
		Message back = Message.fromTextFormat(new ByteArrayInputStream(msg.toTextFormat().getBytes(StandardCharsets.UTF_8)));
		assertTrue(msg.equalMsg(back));
		// The rendering shows only the first two arguments, so whether 2.5 survived rests on
		// equalMsg.
		assertEquals("The class definition say \"hi\" & go could not be saved: 7", back.getFormattedText(Locale.ENGLISH));
	}
}
