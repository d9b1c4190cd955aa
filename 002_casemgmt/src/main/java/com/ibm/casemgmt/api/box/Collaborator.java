package com.ibm.casemgmt.api.box;

import com.box.sdk.BoxUser;
import com.ibm.json.java.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class the encapsulates data about a box collaborator (including the collaborator role/access permissions) 
 */
public final class Collaborator
{
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");
	/**
	 * Fields are package-private and set only by the factory methods and setters, since the
	 * constructor is private.
	 */
	String updateAction = null;
	String role = null;
	String boxId = null;
	String emailId = null;
	String folderId = null;
	String name = null;
	int statusCode = 0;
	String collaborationStatus = null;
	String errorMsg = null;  
	Date dateAdded = null;
	
	//prevent external code from instantiating this object
	private Collaborator()
	{	
	}
	
    /**
     * Accepts a JSON representation of a collaborator object and creates
     * an internal representation.
     * @param jsonUser
     * @return collaborator object
     */
    public static Collaborator createfromJson(JSONObject jsonUser)
    {
    	Collaborator rC = new Collaborator();
    	rC.boxId = (String) jsonUser.get("id");
    	rC.emailId = (String) jsonUser.get("emailId");
    	// getAction returns this value. If the key is missing it is null, and updateCollaborators
    	// then fails on it.
    	rC.updateAction = (String) jsonUser.get("updateAction");
    	rC.name = (String) jsonUser.get("name");
    	rC.setRole((String) jsonUser.get("role"));
        return rC;
    }
      
    /**
	 * Creates collaborator object using Box user info
	 * 
	 * @param boxUser
	 *            Box user info (includes id, email, and name)
	 * @return collaborator object
	 */
    public static Collaborator createfromBoxUser(BoxUser.Info boxUser)
    {
    	Collaborator rC = new Collaborator();
    	
    	// Users built this way have no update action or role.
    	rC.boxId = boxUser.getID();
    	rC.name = boxUser.getName();
    	// The Box login is stored as the email id.
    	rC.emailId = boxUser.getLogin();

        return rC;
    }
    
    /**
	 * Serializes to JSON object so that it can be returned by a REST API
	 * 
	 * @return JSON version of collaborator	
	 */
    public JSONObject toJson()
    {
    	JSONObject jsonUser = new JSONObject();
    	
    	jsonUser.put("id", boxId);
    	jsonUser.put("emailId", emailId);
    	jsonUser.put("name", name);
    	jsonUser.put("role", role);
    	// Stays 0 until updateCollaborators or the caller sets it.
    	jsonUser.put("statusCode", statusCode);
    	jsonUser.put("errorMsg", errorMsg);
    	// A null date is serialized as an empty string, not as JSON null.
    	jsonUser.put("dateAdded", convertDateToString(dateAdded));
    	
    	return jsonUser;
    }
    
    /**
     * Gets Box Id
     *
     */
    public String getId()
    {
    	return boxId;
    }
    
    /**
     * Gets action
     *
     */
    public String getAction()
    {
    	return updateAction;
    }


    /**
     * Gets email Id
     *
     */
    public String getEmailId()
    {
    	return emailId;
    }

    /**
     * Gets role
     *
     */
    public String getRole()
    {
    	return role;
    }

    /**
     * Sets role
     *
     */
    public void setRole(String role)
    {
    	this.role = role;
    }

    /**
     * Sets status code
     *
     */
    public void setStatusCode(int code)
    {
    	statusCode = code;
    }
    
    /**
	 * Sets Date Added
	 * 
	 * @param date
	 */
    public void setDateAdded(Date date)
    {
    	dateAdded = date;
    }
    
    private String convertDateToString(Date date)
    {
        // The 'Z' is a literal, for example 2020-01-02T03:04:05Z.
        final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        if (date == null) return "";
        // Format the date as a UTC timestamp string.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT);
        // UTC is set so that the literal Z is accurate. A new formatter is built on each call
        // because SimpleDateFormat is not thread-safe.
        dateFormatter.setTimeZone(new SimpleTimeZone(0, "UTC"));
        return dateFormatter.format(date);
    }
    
}
