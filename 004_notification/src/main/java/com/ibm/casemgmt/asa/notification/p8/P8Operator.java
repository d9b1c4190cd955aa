/*
 * Wraps one Content Engine object store, and optionally a Process Engine session, with operations
 * for custom root objects, searches, user, group and role lookups, and case folders. Every
 * constructor sets the object store, which all methods go through. The session is set only by the
 * two-argument constructor and is used only by getMembersByRole. The updating batch exists only
 * when the object store and boolean constructor is called with true, and its presence decides
 * whether the batch methods commit once or fall back to one save per object.
 */
package com.ibm.casemgmt.asa.notification.p8;

import com.filenet.api.collection.AccessPermissionList;
import com.filenet.api.collection.GroupSet;
import com.filenet.api.collection.IndependentObjectSet;
import com.filenet.api.collection.UserSet;
import com.filenet.api.constants.AccessType;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.CmAbstractPersistable;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.filenet.api.security.AccessPermission;
import com.filenet.api.security.Group;
import com.filenet.api.security.User;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.asa.notification.config.NotificationConfiguration;
import com.ibm.casemgmt.asa.notification.model.ClassPropertyDefinition;
import com.ibm.casemgmt.asa.notification.util.ASALogger;
import com.ibm.websphere.security.NotImplementedException;

import filenet.vw.api.VWApplicationSpace;
import filenet.vw.api.VWException;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWRole;
import filenet.vw.api.VWSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

public class P8Operator {
    private static Logger logger = Logger.getLogger(P8Operator.class);
    /**
     * Property filter for group fetches: it names the Groups and Users collections along with the
     * name, email and distinguished name properties, so fetchUsersByGroup gets the members, nested
     * groups and the fields it reads.
     */
    static PropertyFilter PF_GROUP_USERS = new PropertyFilter();
    static {
        // The first argument is the recursion depth, so the listed properties also come back on
        // the users and groups inside the group's collections.
        PF_GROUP_USERS.addIncludeProperty(3, null, Boolean.FALSE, "Groups Users Name ShortName Email DistinguishedName", null);
    }
    /**
     * Property filter for single-user fetches in fetchUser and getUser; it lacks Groups because
     * those methods never walk group membership.
     */
    static PropertyFilter PF_USERS = new PropertyFilter();
    static {
        PF_USERS.addIncludeProperty(3, null, Boolean.FALSE, "Users Name ShortName Email DistinguishedName", null);
    }
    
    /**
     * Set by every constructor; the custom-object and folder methods use it directly, and the user
     * and group lookups use its connection.
     */
    private ObjectStore targetObjectStore;

    /**
     * Only the two-argument constructor sets this; getMembersByRole calls it without a null check,
     * so an instance built another way must not call that method.
     */
    private VWSession vwSession;
    /**
     * Stays null unless the batch constructor is called with true; batchDeleteCustomRootObject and
     * batchUpdateCustomRootObject test it to choose their path.
     */
    private UpdatingBatch updatingBatch;

    public P8Operator(ObjectStore os) {
        this.targetObjectStore = os;
    }
    
    public P8Operator(ObjectStore os, VWSession vwSession) {
        this.targetObjectStore = os;
    	this.vwSession = vwSession;
    }
    
    /**
     * @param os
     * @param useBatch when true, batch operations go through a single updating batch
     */
    public P8Operator(ObjectStore os, boolean useBatch) {
        this.targetObjectStore = os;
        if (useBatch) {
            // The batch is bound to the object store's domain with NO_REFRESH, so objects
            // committed through it are not re-read afterwards.
            this.updatingBatch = UpdatingBatch.createUpdatingBatchInstance(os.get_Domain(), RefreshMode.NO_REFRESH);
        }
	}

	/**
     * Return the predefined object store.
     * 
     * @return
     */
    public ObjectStore getObjectStore() {
        return targetObjectStore;
    }
    
    /**
     * Creates a custom Root object in FileNet P8CE
     * 
     * @param customRootObjectClass
     * @param properties
     * @return objectId
     */
    public String createCustomRootObject(String customRootObjectClass, Map<String, Object> properties) {
        // Creates a pending instance of the given class, copies every map entry onto it as a
        // property, and saves. A null map still saves an object with no caller-supplied
        // properties.
        ASALogger.entering(logger, "P8Operator", "createCustomRootObject", "customRootObjectClass", customRootObjectClass, "properties", properties);
        String customRootObjectId = null;
        ObjectStore os = this.targetObjectStore;
    	CmAbstractPersistable customRootObject = Factory.CmAbstractPersistable.createInstance(os, customRootObjectClass);
    	
        // Add Properties
        if (properties != null) {
            Iterator<Entry<String, Object>> iterator = properties.entrySet().iterator();
        	while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                customRootObject.getProperties().putObjectValue(entry.getKey(), entry.getValue());
        	}
        }
        
        // Saving with REFRESH reloads the object from the server after the save.
        customRootObject.save(RefreshMode.REFRESH);
        // The id is returned in string form, which the get, fetch, update and delete methods turn
        // back into an Id.
        customRootObjectId = customRootObject.get_Id().toString();
        ASALogger.debug(logger, "customRootObjectId = " + customRootObjectId);
        ASALogger.exiting(logger, "P8Operator", "createCustomRootObject");
        return customRootObjectId;
    }

    public CmAbstractPersistable getCustomRootObject(String customRootObjectClass, String customRootObjectId) {
        ASALogger.entering(logger, "P8Operator", "getCustomRootObject", "customRootObjectClass", customRootObjectClass, "customRootObjectId", customRootObjectId);
        ObjectStore os = this.targetObjectStore;
    	// getInstance returns a local reference without fetching properties from the server, so a
    	// wrong id or class is only reported when the object is later used.
    	CmAbstractPersistable customRootObject = Factory.CmAbstractPersistable.getInstance(os, customRootObjectClass, new Id(customRootObjectId));
        ASALogger.exiting(logger, "P8Operator", "getCustomRootObject");
        return customRootObject;
    }
    
    public CmAbstractPersistable fetchCustomRootObject(String customRootObjectClass, String customRootObjectId) {
        ASALogger.entering(logger, "P8Operator", "fetchCustomRootObject", "customRootObjectClass", customRootObjectClass, "customRootObjectId", customRootObjectId);
        ObjectStore os = this.targetObjectStore;
    	// fetchInstance with a null filter goes to the server at once, so a missing object raises
    	// EngineRuntimeException here rather than later.
    	CmAbstractPersistable customRootObject = Factory.CmAbstractPersistable.fetchInstance(os, customRootObjectClass, new Id(customRootObjectId), null);
        ASALogger.exiting(logger, "P8Operator", "fetchCustomRootObject");
        return customRootObject;
    }
    
    /**
     * Fetches the object, overwrites each given property and saves. Unlike the five-argument
     * overload, it makes no update-sequence-number comparison of its own; a null map saves the
     * object unchanged.
     */
    public void updateCustomRootObject(String customRootObjectClass, String customRootObjectId, Map<String, Object> properties)  {
        ASALogger.entering(logger, "P8Operator", "updateCustomRootObject", "customRootObjectClass", customRootObjectClass, "customRootObjectId", customRootObjectId, "properties", properties);
        ObjectStore os = this.targetObjectStore;
    	CmAbstractPersistable customRootObject = Factory.CmAbstractPersistable.fetchInstance(os, customRootObjectClass, new Id(customRootObjectId), null);
    	Iterator<Entry<String, Object>> iterator ;
    
        // Update Properties 
        if (properties != null) {
        	iterator   = properties.entrySet().iterator();
        	while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                customRootObject.getProperties().putObjectValue(entry.getKey(), entry.getValue());
        	}
        }
        customRootObject.save(RefreshMode.REFRESH);
        ASALogger.debug(logger, "customRootObjectId = " + customRootObjectId);
        ASALogger.exiting(logger, "P8Operator", "updateCustomRootObject");
	}
    
    /**
     * Optimistic-lock variant. When overRideFlag is false, the properties are saved only if the
     * caller's USN equals the stored one, otherwise it throws. When the flag is null or true, the
     * properties are written and the sequence number is cleared before saving. Example: the caller
     * read USN 4 and another save moved it to 5. With false the call throws the ErrorCode 409
     * exception; with true it saves anyway.
     */
    public void updateCustomRootObject(String customRootObjectClass, String customRootObjectId, Map<String, Object> properties,Boolean overRideFlag,int USN) throws Exception {
    	
        ASALogger.entering(logger, "P8Operator", "updateCustomRootObject", "customRootObjectClass", customRootObjectClass, "customRootObjectId", customRootObjectId, "properties", properties);
        ObjectStore os = this.targetObjectStore;
    	CmAbstractPersistable customRootObject = Factory.CmAbstractPersistable.fetchInstance(os, customRootObjectClass, new Id(customRootObjectId), null);
        Iterator<Entry<String, Object>> iterator ;
    	
        // Without override the update only goes through when the update sequence number still matches
    	if(!(overRideFlag==null) && !overRideFlag){
        // The int argument is compared with the number held by the freshly fetched object, so any
        // save that happened after the caller's read makes them differ.
        if(USN==customRootObject.getUpdateSequenceNumber()){
        	 // Update Properties 
            if (properties != null) {
            	iterator   = properties.entrySet().iterator();
            	while (iterator.hasNext()) {
                    Entry<String, Object> entry = iterator.next();
                    customRootObject.getProperties().putObjectValue(entry.getKey(), entry.getValue());
            	}
            }
    	customRootObject.save(RefreshMode.REFRESH);
            
          }
        else{
        	// Nothing has been written when this throws, because the properties are only applied
        	// inside the matching branch.
        	throw new Exception("Error Message: Object Mismatch: ErrorCode:409");
        }
    	}
    	else{
    	// Update Properties 
        if (properties != null) {
        	iterator   = properties.entrySet().iterator();
        	while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                customRootObject.getProperties().putObjectValue(entry.getKey(), entry.getValue());
        	}
        }
        // A null update sequence number tells the Content Engine to skip its concurrency check on
        // this save, which is what lets the override win over a newer stored version.
        customRootObject.setUpdateSequenceNumber(null);
        customRootObject.save(RefreshMode.REFRESH);
    	}
        ASALogger.debug(logger, "customRootObjectId = " + customRootObjectId);
        ASALogger.exiting(logger, "P8Operator", "updateCustomRootObject");
    }
    
    public void deleteCustomRootObject(String customRootObjectClass, String customRootObjectId) {
        ASALogger.entering(logger, "P8Operator", "deleteCustomRootObject", "customRootObjectClass", customRootObjectClass, "customObjectId", customRootObjectId);
        ObjectStore os = this.targetObjectStore;
        CmAbstractPersistable customRootObject = Factory.CmAbstractPersistable.fetchInstance(os, customRootObjectClass, new Id(customRootObjectId), null);
        // delete only marks the fetched object for deletion; the following save sends the deletion
        // to the server.
        customRootObject.delete();
        customRootObject.save(RefreshMode.REFRESH);
        ASALogger.exiting(logger, "P8Operator", "deleteCustomRootObject");
    }
    
    
    /**
     * Creates a custom Root object in FileNet P8CE
     * 
     * @param customRootObjectClass
     * @param properties
     * @return objectId
     * @throws LoginException 
     * @throws NotImplementedException 
     */
    public String createNotificationCustomRootObject(String customRootObjectClass, Map<String, Object> properties) throws NotImplementedException, LoginException {
        // Like createCustomRootObject, but it first gives the new object an access list of two
        // ALLOW entries with the same mask, one for the notification owner and one for the
        // configured P8 user. The properties map must not be null and should hold the owner name,
        // because that value is read from it before the null check further down.
        ASALogger.entering(logger, "P8Operator", "createNotificationCustomRootObject", "customRootObjectClass", customRootObjectClass, "properties", properties);
        String customRootObjectId = null;
        ObjectStore os = this.targetObjectStore;        
    	CmAbstractPersistable customRootObject = Factory.CmAbstractPersistable.createInstance(os, customRootObjectClass);
    	
    	 /* AccessPermission */
    	AccessPermissionList acl = Factory.AccessPermission.createList();
        AccessPermission permission = Factory.AccessPermission.createInstance();

        // The owner is looked up under the notification owner's symbolic name and cast to String,
        // so a non-String value there throws ClassCastException.
        permission.set_GranteeName((String)properties.get(ClassPropertyDefinition.Notification.NotificationOwner.SymbolicName));//granting the notification owner 
        permission.set_AccessType(AccessType.ALLOW);
        permission.set_AccessMask(995603);
        acl.add(permission);

        // A fresh AccessPermission is needed for the second grantee; reusing the first object
        // would change the entry that is already in the list.
        permission = Factory.AccessPermission.createInstance();
    	
    	// Only the user name of the configured credential is used, as the second grantee.
    	PasswordCredential pc = NotificationConfiguration.getP8Credentials();
        permission.set_GranteeName(pc.getUserName());//granting the configured P8 user
        permission.set_AccessType(AccessType.ALLOW);
        permission.set_AccessMask(995603);
        acl.add(permission);
        // The list is set before the save, so the object is created with these entries in the same
        // call.
        customRootObject.set_Permissions(acl);
        
        // Add Properties
        if (properties != null) {
            Iterator<Entry<String, Object>> iterator = properties.entrySet().iterator();
        	while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                customRootObject.getProperties().putObjectValue(entry.getKey(), entry.getValue());
        	}
        }
        
        customRootObject.save(RefreshMode.REFRESH);
        customRootObjectId = customRootObject.get_Id().toString();
        ASALogger.debug(logger, "customRootObjectId = " + customRootObjectId);
        ASALogger.exiting(logger, "P8Operator", "createNotificationCustomRootObject");
        return customRootObjectId;
    }

    /**
     * With a batch, each object is fetched, marked deleted and queued, and a single updateBatch
     * sends all of the deletions. Without one, each id goes through deleteCustomRootObject with
     * its own save, so a failure partway leaves the earlier ids already deleted.
     */
    public void batchDeleteCustomRootObject(String customRootObjectClass, String[] customRootObjectIds) {
        ASALogger.entering(logger, "P8Operator", "batchDeleteRootCustomObject", "customRootObjectClass", customRootObjectClass, "customRootObjectIds", customRootObjectIds);
        if (this.updatingBatch != null) {
            for (String id : customRootObjectIds) {
                CmAbstractPersistable customRootObject = Factory.CmAbstractPersistable.fetchInstance(this.targetObjectStore, customRootObjectClass, new Id(id), null);
                customRootObject.delete();
                // A null property filter means the batch does not refresh this object after
                // committing.
                this.updatingBatch.add(customRootObject, null);
            }
            // Nothing queued above reaches the server until this call.
            this.updatingBatch.updateBatch();
        } else {
            for (String id : customRootObjectIds) {
                this.deleteCustomRootObject(customRootObjectClass, id);
            }
        }
        ASALogger.exiting(logger, "P8Operator", "batchDeleteCustomRootObject");
    }

    /**
     * Applies the same property map to every listed id. In batch mode all the changes commit in
     * one updateBatch call. Otherwise each id goes through the three-argument
     * updateCustomRootObject, which makes no sequence-number comparison of its own.
     */
    public void batchUpdateCustomRootObject(String customRootObjectClass, String[] customRootObjectIds, Map<String, Object> properties) {
        ASALogger.entering(logger, "P8Operator", "batchUpdateCustomRootObject", "customRootObjectClass", customRootObjectClass, "customRootObjectIds", customRootObjectIds, "properties", properties);
        if (this.updatingBatch != null) {
            for (String id : customRootObjectIds) {
                CmAbstractPersistable customRootObject = Factory.CmAbstractPersistable.fetchInstance(this.targetObjectStore, customRootObjectClass, new Id(id), null);
                // Update Properties 
                if (properties != null) {
                    Iterator<Entry<String, Object>> iterator = properties.entrySet().iterator();
                	while (iterator.hasNext()) {
                        Entry<String, Object> entry = iterator.next();
                        customRootObject.getProperties().putObjectValue(entry.getKey(), entry.getValue());
                	}
                }
                
                // Queued objects stay pending locally until updateBatch runs below.
                this.updatingBatch.add(customRootObject, null);
            }
            this.updatingBatch.updateBatch();
        } else {
            for (String id : customRootObjectIds) {
                this.updateCustomRootObject(customRootObjectClass, id, properties);
            }
        }
        ASALogger.exiting(logger, "P8Operator", "batchUpdateCustomRootObject");
        
    }

    /**
     * Runs the given SQL query against the object store.
     * 
     * @param sql
     * @param pageSize
     * @param continuable
     * @return
     */
    public IndependentObjectSet searchObjects(String sql,Integer pageSize,Boolean continuable) {
        // Runs Content Engine SQL against the target store. pageSize and continuable go straight
        // to fetchObjects, and a null filter leaves property selection to the SQL.
        ASALogger.entering(logger, "P8Operator", "searchObjects", "sql", sql, "pageSize",pageSize ,"continuable",continuable);
        ObjectStore os = this.targetObjectStore;        
        SearchScope search = new SearchScope(os);
        SearchSQL ssql = new SearchSQL(sql);
        IndependentObjectSet objectSet = search.fetchObjects(ssql, pageSize, null, continuable);
        ASALogger.exiting(logger, "P8Operator", "searchObjects");
        return objectSet;
    }


    /**
     * Adds every direct user of the group to the caller's map, keyed by distinguished name, then
     * calls itself by name for each nested group. Keys are distinguished names, so a user reached
     * through several groups ends up as one entry. Example: group A holds u1 and group B, and B
     * holds u1 and u2, so the map gains two entries.
     */
    public void fetchUsersByGroup(String groupName, Map<String, User> mapUser) throws Exception {
        ASALogger.entering(logger, "P8Operator", "fetchUsersByGroup", "groupName", groupName, "mapUser", mapUser);
    	// The group is fetched through the store's connection with PF_GROUP_USERS, so get_Users
    	// and get_Groups below return the properties the filter names.
    	Group group = Factory.Group.fetchInstance(this.targetObjectStore.getConnection(), groupName, PF_GROUP_USERS);
    	UserSet users = group.get_Users();
    	Iterator allUsers = users.iterator();
    	while(allUsers.hasNext()) {
    		User user = (User) allUsers.next();
    		mapUser.put(user.get_DistinguishedName(), user);
    	}
    	GroupSet groups = group.get_Groups();
        Iterator allGroups = groups.iterator();
    	while(allGroups.hasNext()) {
    		Group g = (Group) allGroups.next();
    		// Each nested group is fetched again by its name, and the same map is passed on so
    		// that every level adds to it.
    		fetchUsersByGroup(g.get_Name(), mapUser);
    	}
        ASALogger.debug(logger, "mapUser=" + mapUser);
        ASALogger.exiting(logger, "P8Operator", "fetchUsersByGroup");
    }

    public User fetchUser(String userName) throws Exception {
        ASALogger.entering(logger, "P8Operator", "fetchUser", "userName", userName);
    	// Any lookup failure, including a user that does not exist, propagates to the caller;
    	// getUser turns the not-found case into null.
    	User user = Factory.User.fetchInstance(this.targetObjectStore.getConnection(), userName, PF_USERS);
        ASALogger.debug(logger, "user=" + user);
        ASALogger.exiting(logger, "P8Operator", "fetchUser");
        return user;
    }
    
    /**
     * Fetches a user with PF_USERS and returns null when the Content Engine reports
     * E_OBJECT_NOT_FOUND. Other engine exceptions are logged and rethrown. Any other exception is
     * logged and the method returns null, because user is still unset.
     */
    public User getUser(String userName) throws Exception {
        ASALogger.entering(logger, "P8Operator", "getUser", "userName", userName);
    	User user = null;
    	try {
        	user = Factory.User.fetchInstance(this.targetObjectStore.getConnection(), userName, PF_USERS);
		} catch (EngineRuntimeException ex) {
			// The exception code tells a missing user apart from other engine failures such as
			// connection or permission errors.
			if(ex.getExceptionCode().equals(ExceptionCode.E_OBJECT_NOT_FOUND)){
				ASALogger.debug(logger, userName + " did not exist in Content Engine.");
				return null;
			}
			else {
	            ASALogger.error(logger, "EngineRuntimeException", ex);
	            
	            throw ex;
			}
		}
		catch (Exception ex) {
            ASALogger.error(logger, "Exception", ex);
		}

        ASALogger.exiting(logger, "P8Operator", "getUser", "user", user);
        return user;
    }

    /**
     * Same pattern as getUser, but the group is fetched with a null filter, so its member
     * collections are not requested the way fetchUsersByGroup requests them.
     */
    public Group getGroup(String groupName) throws Exception {
        ASALogger.entering(logger, "P8Operator", "getGroup", "groupName", groupName);
    	Group group = null;
    	try {
        	group = Factory.Group.fetchInstance(this.targetObjectStore.getConnection(), groupName, null);
		} catch (EngineRuntimeException ex) {
			if(ex.getExceptionCode().equals(ExceptionCode.E_OBJECT_NOT_FOUND)){
				ASALogger.debug(logger, groupName + " did not exist in Content Engine.");
				return null;
			}
			else {
	            ASALogger.error(logger, "EngineRuntimeException", ex);
	            
	            throw ex;
			}
		}
		catch (Exception ex) {
            ASALogger.error(logger, "Exception", ex);
		}

        ASALogger.exiting(logger, "P8Operator", "getGroup", "group", group);
        return group;
    }
    
    /**
     * Looks up the role in the named application space through the Process Engine session and
     * expands its participants into a map keyed by distinguished name. Group participants are
     * expanded recursively through fetchUsersByGroup and individual users go through fetchUser. A
     * missing role is only logged and yields null, not an empty map.
     */
    public Map<String, User> getMembersByRole(String roleName, String applicationSpaceName) throws Exception {
        ASALogger.entering(logger, "P8Operator", "getMembersByRole", "roleName", roleName, "applicationSpaceName", applicationSpaceName);
    	Map<String, User> memberMap = null;
        // This call is outside the try, so a VWException from fetching the application space
        // propagates unwrapped and is not logged here.
        VWApplicationSpace appSpace = vwSession.fetchApplicationSpace(applicationSpaceName, 2);
    	VWRole role = appSpace.getRole(roleName);
    	if(role == null) {
    		ASALogger.error(logger, "The role '" + roleName + "' does not exist in the application space '" + applicationSpaceName + "'.");
    	} else {
    		// Created only when the role exists, which is why callers can tell a missing role
    		// (null) from a role with no members (empty map).
    		memberMap = new HashMap<String, User>();
    		try {
        		VWParticipant[] participants = role.getParticipants();
        		for(VWParticipant participant : participants) {
        			String pName = participant.getParticipantName();
        			Boolean isGroup = participant.isGroup();
        			// The participant's isGroup flag decides whether its name is treated as a
        			// group to expand or as a single user name.
        			if(isGroup) {
                		fetchUsersByGroup(pName, memberMap);
        			} else {
                		User user = fetchUser(pName);
                		if(user != null) {
                            memberMap.put(user.get_DistinguishedName(), user);
                		}
        			}
        		}
    		} catch (VWException e) {
    			ASALogger.error(logger, "VWException", e);
    			// Participant failures are wrapped in a plain Exception with the VWException as
    			// its cause.
    			throw new Exception(e);
			}
    	}
        ASALogger.exiting(logger, "P8Operator", "getMembersByRole", "memberMap", memberMap);
        return memberMap;
    }
    
    
    /**
     * Returns true when a folder can be fetched at the path and false when the engine reports
     * E_OBJECT_NOT_FOUND. Other engine errors and any other exception are logged and rethrown, so
     * false always means "not found" and never means "lookup failed".
     */
    public boolean folderExists(String folderPath) throws Exception {
        ASALogger.entering(logger, "P8Operator", "folderExists", "folderPath", folderPath);
    	boolean exists = false;
    	Folder folder = null;
        ObjectStore os = this.targetObjectStore;        
    	try {
	    	folder = Factory.Folder.fetchInstance(os, folderPath, null);
	    	exists = true;
		} catch (EngineRuntimeException ex) {
			if(ex.getExceptionCode().equals(ExceptionCode.E_OBJECT_NOT_FOUND)){
				ASALogger.debug(logger, "Folder '" + folderPath + "' did not exist in Content Engine.");
				return false;
			}
			else {
	            ASALogger.error(logger, "EngineRuntimeException", ex);
	            
	            throw ex;
			}
		}
		catch (Exception ex) {
            ASALogger.error(logger, "Exception", ex);
            throw ex;
		}
        ASALogger.debug(logger, "folder=" + folder);
        ASALogger.exiting(logger, "P8Operator", "folderExists");
        return exists;
	}

	/**
	 * Creates a folder of class CmAcmCaseSubfolder named name under the folder at
	 * parentFolderPath. The parent is fetched first, so a missing path throws before anything is
	 * saved.
	 */
	public Folder createCaseSubfolder(String name, String parentFolderPath) {
        ASALogger.entering(logger, "P8Operator", "createFolder", "name", name, "parentFolderPath", parentFolderPath);
        ObjectStore os = this.targetObjectStore;        
    	Folder folder = Factory.Folder.createInstance(os, "CmAcmCaseSubfolder");
    	Folder parentFolder = Factory.Folder.fetchInstance(os, parentFolderPath, null);
    	folder.set_Parent(parentFolder);
    	folder.set_FolderName(name);
    	// NO_REFRESH means the returned Folder holds only the values set locally, not
    	// server-computed properties.
    	folder.save(RefreshMode.NO_REFRESH);
        ASALogger.debug(logger, "folder=" + folder);
        ASALogger.exiting(logger, "P8Operator", "createFolder");
        return folder;
	}

	/**
	 * Fetches the case folder by id and returns the Folder held in its CmAcmCaseTypeFolder
	 * object-valued property. The null filter fetches the folder's default properties, and the
	 * cast assumes that property holds a Folder.
	 */
	public Folder getDeployedCaseType(String caseId) {
        ASALogger.entering(logger, "P8Operator", "getDeployedCaseType", "caseId", caseId);
        ObjectStore os = this.targetObjectStore;        
    	Folder caseFolder = Factory.Folder.fetchInstance(os, new Id(caseId), null);
    	Folder deployedCaseType = (Folder) caseFolder.getProperties().getObjectValue("CmAcmCaseTypeFolder");
        ASALogger.debug(logger, "deployedCaseType=" + deployedCaseType);
        ASALogger.exiting(logger, "P8Operator", "getDeployedCaseType");
        return deployedCaseType;
	}
	
}
