/*
 * Keeps, per object store and case type, a registry-held cache of the case type's class
 * description, plus three values loaded on first use: the case type folder, the solution name cut
 * from that folder's path, and a read-only case configuration built from the folder's properties.
 * getInstance returns the registered instance, or fetches and checks the class description and
 * registers a new instance. getSolutionName, getCaseTypeFolderReference and
 * getUnmodifiableCaseConfiguration reach the folder through loadCaseTypeFolder. A folder handed in
 * earlier through augmentCaseTypeFolder is used instead.
 */
package com.ibm.casemgmt.intgimpl.callcache;

import com.filenet.api.collection.PropertyDescriptionList;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.meta.ClassDescription;
import com.filenet.api.meta.PropertyDescriptionObject;
import com.filenet.api.property.FilterElement;
import com.filenet.api.property.PropertyFilter;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.api.objectref.FolderReference;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEObject;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.apibridge.context.CaseMgmtContextInstanceBridge;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;
import com.ibm.casemgmt.intgimpl.targetos.CaseConfiguration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DeployedCaseTypeCallCache implements CallCache
{
   private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

   private static final String TYPE_KEY = "deployedcasetype";
   
   /**
    * Set once at construction; the case type folder is normally taken from the default object of
    * its CmAcmCaseTypeFolder property description.
    */
   private final ClassDescription caseClassDesc;
   /**
    * Null until loadCaseTypeFolder or augmentCaseTypeFolder sets it; neither replaces a folder
    * that is already set.
    */
   private Folder caseTypeFolder;  // lazy loaded
   /**
    * Set only after getSolutionName has checked the whole path, so a call that throws leaves it
    * null and the next call parses again.
    */
   private String solutionName;  // lazy loaded
   private CaseConfiguration.Unmodifiable unmodCaseConfig;  // lazy loaded
   
   public static DeployedCaseTypeCallCache getInstance(ObjectStoreReference targetOS, String caseTypeName)
   {
      // get a call cache registry instance from the integration context
      CaseMgmtContextInstanceBridge ctxBridge = ApiBridge.getCaseMgmtContextInstanceBridge(CaseMgmtContext.get());
      CallCacheRegistry reg = ctxBridge.getCallCacheRegistry();

      // attempt to retrieve the cache instance from the registry
      DeployedCaseTypeCallCache cache =
         (DeployedCaseTypeCallCache)reg.getObjectStoreHeldTypeCache(targetOS, TYPE_KEY, caseTypeName);

      // On a registry miss the class description is fetched and checked before anything is
      // registered, so a bad case type name or object store throws and no entry is added.
      if (cache == null) {
         // fetch the case class description
         ClassDescription caseClassDesc = null;
         try {
            PropertyFilter pf = new PropertyFilter();
            // Depth-0 entries request the class's property descriptions and symbolic name; depth-1
            // entries reach one level further, asking for the default folder object with its path
            // and configuration, which the lazy getters read later.
            pf.addIncludeProperty(new FilterElement(0, null,  Boolean.TRUE,  "PropertyDescriptions", null));
            pf.addIncludeProperty(new FilterElement(0, null,  Boolean.TRUE,  "SymbolicName", null));
            pf.addIncludeProperty(new FilterElement(1, null,  Boolean.TRUE,  "PropertyDefaultObject", null));
            pf.addIncludeProperty(new FilterElement(1, null,  Boolean.TRUE,  "PathName", null));
            pf.addIncludeProperty(new FilterElement(1, null,  Boolean.TRUE,  "CmAcmConfiguration", null));
            pf.addIncludeProperty(new FilterElement(1, null,  Boolean.TRUE,  "CmAcmAssociatedTaskClassIdList", null));
            
            caseClassDesc = Factory.ClassDescription.fetchInstance(targetOS.getFetchlessCEObject(), caseTypeName, pf);
            PropertyDescriptionList pdlist = caseClassDesc.get_PropertyDescriptions();
            // verifies that the class has a case type folder property
            @SuppressWarnings("unused")
            PropertyDescriptionObject object = (PropertyDescriptionObject) CEObject.findRequiredPropertyDescription(pdlist, "CmAcmCaseTypeFolder");
         }
         catch (EngineRuntimeException e)
         {
           // An invalid case type name will cause a bad classId exception
           if (e.getExceptionCode() == ExceptionCode.E_BAD_CLASSID)
           {
              throw ApiBridge.getCaseMgmtExceptionClassBridge().createException
                 ("A0235E.INVALID_CASETYPENAME", e, ErrorCategory.CASE_TYPE_NOT_FOUND, new Object[]{caseTypeName});
           }
           else if(e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
           {
              // A missing object store is reported with the store's identity; any other engine
              // error is rethrown unchanged.
              throw ApiBridge.getCaseMgmtExceptionClassBridge().createException
                 ("A0233E.INVALID_OBJECT_STORE", e, ErrorCategory.OBJECT_STORE_NOT_FOUND, new Object[]{targetOS.getObjectStoreIdentity()});
           }
           else
           {
              throw e;
           }
         }

         // create a new cache instance and register it
         cache = new DeployedCaseTypeCallCache(caseClassDesc);

         // The entry is keyed by the symbolic name read from the fetched description, not by the
         // caseTypeName argument.
         reg.putObjectStoreHeldTypeCache(targetOS, TYPE_KEY, cache.getName(), cache);
      }

      return cache;
   }

   private DeployedCaseTypeCallCache(ClassDescription caseClassDesc)
   {
      this.caseClassDesc = caseClassDesc;
   }

   @Override
   public String getName()
   {
      return caseClassDesc.get_SymbolicName();
   }

   public String getSolutionName()
   {
      if (solutionName == null) {
         CaseMgmtLogger.trace(logger, "DeployedCaseTypeCallCache, caching solution name for case type " + getName());
         loadCaseTypeFolder();
         String pathName = caseTypeFolder.get_PathName();
         // Each cut drops the last path segment: for "/A/Sol/Types/CT" the first cut gives
         // "/A/Sol/Types", the second "/A/Sol", and the text after the final slash, "Sol", is the
         // solution name. A path with fewer than three slashes, such as "Sol/Types/CT", fails one
         // of the checks below.
         int lastSep  = pathName.lastIndexOf("/"); // chop off the last level, which is the case type name
         if (lastSep < 0)
         {
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
         }
         String parentPath = pathName.substring(0, lastSep);
         
         lastSep  = parentPath.lastIndexOf("/"); // chop off another level
         if (lastSep < 0)
         {
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
         }
         
         String solutionPath = parentPath.substring(0, lastSep);
         lastSep  = solutionPath.lastIndexOf("/");  // chop off the last part of the path, which should be the solution
         if (lastSep < 0)
         {
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
         }
         
         String tempName = solutionPath.substring(lastSep+1);

         // An empty final segment is rejected too, as in "//Types/CT", where the second cut leaves
         // "/" and nothing follows the slash.
         if (tempName.length() == 0)
         {
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
         }
         
         // if we make it to here then we must have the solution name.
         solutionName = tempName;

         CaseMgmtLogger.trace(logger, "Solution name = " + solutionName);
      }
      return solutionName;
   }
   
   public FolderReference getCaseTypeFolderReference()
   { 
      loadCaseTypeFolder();
      // The folder is cached, but each call wraps it in a new FolderReference.
      return new FolderReference(caseTypeFolder);
   }
   
   public CaseConfiguration.Unmodifiable getUnmodifiableCaseConfiguration()
   {
      if (unmodCaseConfig == null) {
         CaseMgmtLogger.trace(logger, "DeployedCaseTypeCallCache, caching unmodifiable case configuration for case type " + getName());
         loadCaseTypeFolder();
         // Built once from the folder's properties and reused; the folder must be loaded first
         // because the configuration is read from it.
         unmodCaseConfig = CaseConfiguration.getUnmodifiableInstance(caseTypeFolder.getProperties());
      }
      return unmodCaseConfig;
   }
   
   /**
    * Augments the cache with the case type folder if needed.
    * Package-private for caching friends.
    * 
    * @param ctfolder the case type folder to cache
    */
   void augmentCaseTypeFolder(Folder ctfolder)
   {
      // The first folder to arrive wins: a later augment, or a call made after loadCaseTypeFolder
      // has run, leaves the cached folder in place.
      if (caseTypeFolder == null) {
         CaseMgmtLogger.trace(logger, "DeployedCaseTypeCallCache, augmenting case type folder for case type " + getName());
         caseTypeFolder = ctfolder;
      } else {
         if (logger.isTraceEnabled())
            CaseMgmtLogger.trace(logger, "DeployedCaseTypeCallCache, case type folder already loaded before augmenting for case type " + getName());
      }
   }

   
   private void loadCaseTypeFolder()
   {
      if (caseTypeFolder == null) {
         CaseMgmtLogger.trace(logger, "DeployedCaseTypeCallCache, caching case type folder for case type " + getName());

         PropertyDescriptionList pdlist = caseClassDesc.get_PropertyDescriptions();
         PropertyDescriptionObject caseTypePD = 
            (PropertyDescriptionObject) CEObject.findRequiredPropertyDescription(pdlist, "CmAcmCaseTypeFolder");
         // The folder is the default object of the CmAcmCaseTypeFolder property description,
         // looked up in the cached description list.
         Folder caseTypeFolder = (Folder) caseTypePD.get_PropertyDefaultObject(); 

         // A property with no default folder is an unexpected error, and the field stays null so a
         // later call tries again.
         if (caseTypeFolder == null)
         {
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
         }

         this.caseTypeFolder = caseTypeFolder;
      }
   }
}
