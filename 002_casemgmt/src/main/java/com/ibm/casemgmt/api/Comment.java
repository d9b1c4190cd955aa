/*
 * Reads a case comment's text, creator and creation date from the properties fetched with it. The
 * getters fetch nothing further, so they rely on the query having selected those properties, as
 * Case.fetchCaseComments does.
 */
package com.ibm.casemgmt.api;

import com.filenet.api.core.IndependentObject;
import com.filenet.api.property.Properties;
import com.ibm.casemgmt.intgimpl.CEConstants;

import java.util.Date;

/**
 * A comment on a case: a CmAcmCaseComment annotation of the case folder.
 */
public class Comment
{
	private final Properties properties;

	Comment(IndependentObject comment)
	{
		this.properties = comment.getProperties();
	}

	public String getText()
	{
		return properties.getStringValue(CEConstants.COMMENT_TEXT_PROPERTY_NAME);
	}

	public String getCreator()
	{
		return properties.getStringValue("Creator");
	}

	public Date getDateCreated()
	{
		return properties.getDateTimeValue("DateCreated");
	}
}
