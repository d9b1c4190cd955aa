/*
 * Turns a list of names into email recipients. Each name is looked up first as a user and then as
 * a group. A user adds one address, a group adds one address per member that
 * CEUtil.fetchUsersByGroup returns, and a name matching neither is passed through unchanged. When
 * a user has no email, the user's short name is used instead.
 */
package com.ibm.casemgmt.asa.ii.meetingnotes;

import com.filenet.api.security.Group;
import com.filenet.api.security.User;
import com.ibm.casemgmt.asa.ce.util.CEUtil;
import com.ibm.casemgmt.asa.util.ASALogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is to analyze if the users provided in the input are the Content Engine users, if it is a user,
 * the email address of this user can be obtained.
 *
 */
public class UserAnalyzer {
	private static Logger logger = Logger.getLogger(UserAnalyzer.class);
	
	/**
	 * users must not be null, because size() is called on it at once. The result keeps the input
	 * order, group members excepted, and duplicates are not removed: a user named directly and
	 * also inside a group appears twice.
	 */
	public static List<String> analyzeUsers(List<String> users){		
		ASALogger.entering(logger, "UserAnalyzer", "analyzeUsers", new Object[] {"users", users}); 	
		
		// Comma-joins the input only for the debug log. For ["a","b"] it gives "a,b".
		StringBuffer sb = new StringBuffer();
		for (int index=0; index < users.size(); index++) {			
			if (index == users.size()-1 ) {
				sb.append(users.get(index));
			}
			else {
				sb.append(users.get(index)).append(",");
			}
		}
		ASALogger.debug(logger, "Enter into analyzeUsers method with users = " + sb.toString());
		
		List<String> userEmailList = new ArrayList<String>();
		try {
			for (String userName : users) {				
				User user = CEUtil.fetchUser(userName);					
				
				if (user == null) {
					Group group = CEUtil.fetchGroup(userName);
					
					if (group == null) {
						userEmailList.add(userName);
					}
					else {
						// The members are collected in a HashMap, so the order in which they are
						// added to the list is not fixed.
						Map<String, User> mapUser =  new HashMap<String, User>();
						CEUtil.fetchUsersByGroup(group.get_Name(), mapUser);
						
						Iterator<User> itUser = mapUser.values().iterator();
						
						ASALogger.debug(logger, "The list of all users in group '" + group.get_Name() + "' as below:");
						// This pass over the map only logs each key and short name. The addresses
						// are collected in the loop below.
						Iterator<String> keyIt = mapUser.keySet().iterator();
						while(keyIt.hasNext()) {
							String key = keyIt.next();
							User u = mapUser.get(key);
							String name = u.get_ShortName();
							ASALogger.debug(logger, "key:" + key + ", short name:" + name);
						}
							
						while (itUser.hasNext()) {
							user = itUser.next();
							String email = user.get_Email();
							ASALogger.debug(logger, "user '"+user.get_DistinguishedName()+"' email: "+email);
							
							// A member with no email contributes the short name instead, so every
							// member yields exactly one entry.
							if (email == null) {
								email = user.get_ShortName();
							}
							userEmailList.add(email);
						}					
					}
				}
				else {
					String email = user.get_Email();					
					ASALogger.debug(logger, "user '"+user.get_DistinguishedName()+"' email: "+email);
					
					if (email == null) {
						email = user.get_ShortName();
					}
					userEmailList.add(email);
				}
			}
		}
		catch (Exception ex) {
			// An exception stops the loop, and the method returns the entries gathered so far
			// instead of failing.
			ASALogger.error(logger, "Exception", ex);
		}	
		
		// Comma-joins the result only for the exit log.
		StringBuffer sb2 = new StringBuffer();
		for (int index=0; index < userEmailList.size(); index++) {			
			if (index == userEmailList.size()-1 ) {
				sb2.append(userEmailList.get(index));
			}
			else {
				sb2.append(userEmailList.get(index)).append(",");
			}
		}
				
		ASALogger.debug(logger, "Exit analyzeUsers method. userEmailList = " + sb2.toString());
		ASALogger.exiting(logger, "UserAnalyzer", "analyzeUsers"); 
        return userEmailList;
	}
}
