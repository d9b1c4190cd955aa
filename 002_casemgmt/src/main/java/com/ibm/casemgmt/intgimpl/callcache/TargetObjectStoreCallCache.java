/*
 * Holds, per object store, the store object fetched once with a narrow property filter. It also
 * holds values loaded on first request: the integration type, target environment type and last
 * configured date, read from property-definition defaults of the CmAcmDeployedSolution class; the
 * store's event actions and its domain's PE connection points, indexed by name; a CM8 host
 * configuration cache; and OneBPM connection info. getInstance returns the registered instance, or
 * builds one, runs initialize to fetch the store, and only then registers it. Getters that read
 * the fetched store rely on that order.
 */
package com.ibm.casemgmt.intgimpl.callcache;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.PEConnectionPoint;
import com.filenet.api.admin.PropertyDefinition;
import com.filenet.api.collection.EventActionSet;
import com.filenet.api.collection.PEConnectionPointSet;
import com.filenet.api.collection.PropertyDefinitionList;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.events.EventAction;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.FilterElement;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.constants.TargetEnvironmentType;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.apibridge.context.CaseMgmtContextInstanceBridge;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;
import com.ibm.casemgmt.onebpm.OneBPMConnectionInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TargetObjectStoreCallCache implements CallCache
{
   private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

   private static final String TYPE_KEY = "targetobjectstore";

   /**
    * The reference the cache was built for; getOneBPMConnectionInfo and the CM8 host configuration
    * cache use it directly rather than the fetched store.
    */
   private final ObjectStoreReference objStoreRef;
   /**
    * Null until initialize succeeds; fetched with the property filter built there.
    */
   private ObjectStore objStore;
   /**
    * These three fields are null until their load method first runs.
    */
   private IntegrationType integrationType;
   private TargetEnvironmentType targetEnvironmentType;
   private Date lastConfiguredDate;
   private CM8HostConfigurationCallCache cm8HostConfigurationCallCache;
   private OneBPMConnectionInfo oneBPMConnectionInfoCache;
   /**
    * Filled on the first lookup. An empty map is what triggers loading, so for a store with no
    * event actions the set is read again on every getEventAction call.
    */
   private HashMap<String, EventAction> eventActionMap = new HashMap<String, EventAction>();
   private HashMap<String, PEConnectionPoint> connectionPointMap =
      new HashMap<String, PEConnectionPoint>();

   public static TargetObjectStoreCallCache getInstance(ObjectStoreReference objStoreRef)
   {
      // get a call cache registry instance from the integration context
      CaseMgmtContextInstanceBridge ctxBridge =
         ApiBridge.getCaseMgmtContextInstanceBridge(CaseMgmtContext.get());
      CallCacheRegistry cacheReg = ctxBridge.getCallCacheRegistry();

      // attempt to retrieve the cache instance from the registry
      TargetObjectStoreCallCache cache = (TargetObjectStoreCallCache) cacheReg
         .getObjectStoreTypeCache(objStoreRef, TYPE_KEY);
      // On a miss the new cache is initialized before registration, because
      // putObjectStoreTypeCache is given the store's id, symbolic name and display name, all read
      // from the fetched store; a failed fetch throws and nothing is registered.
      if (cache == null)
      {
         // create a new cache instance and call its initialize method
         cache = new TargetObjectStoreCallCache(objStoreRef);

         cache.initialize();

         // register it
         cacheReg.putObjectStoreTypeCache(objStoreRef.getParentObjectReference().getConnection()
            .getURI(), cache.getId(), cache.getSymbolicName(), cache.getDisplayName(), TYPE_KEY,
            cache);
      }

      return cache;
   }

   private TargetObjectStoreCallCache(ObjectStoreReference objStoreRef)
   {
      this.objStoreRef = objStoreRef;
   }
   
   private void initialize()
   {
      ObjectStore tempObjStore = null;
      try
      {

         PropertyFilter pf = new PropertyFilter();
         // Of the properties requested, Id, SymbolicName and DisplayName serve registration and
         // the name getters, EventActions feeds loadEventActionMap and Domain feeds
         // loadConnectionPointMap.
         pf.addIncludeProperty(new FilterElement(0, null, Boolean.FALSE, "Id", null));
         pf.addIncludeProperty(new FilterElement(0, null, Boolean.FALSE, "SymbolicName", null));
         pf.addIncludeProperty(new FilterElement(0, null, Boolean.FALSE, "DisplayName", null));
         pf.addIncludeProperty(new FilterElement(0, null, Boolean.FALSE, "EventActions", null));
         pf.addIncludeProperty(new FilterElement(0, null, Boolean.FALSE, "Domain", null));
         pf.addIncludeProperty(new FilterElement(0, null, Boolean.FALSE, "ChangePreprocessorActions", null));
         tempObjStore = objStoreRef.fetchCEObject(pf);

      }
      catch (EngineRuntimeException e)
      {
         // A store that does not exist is reported as an object-store-not-found error naming the
         // store identity; other engine errors propagate unchanged.
         if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
         {
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException
               ("A0233E.INVALID_OBJECT_STORE", e, ErrorCategory.OBJECT_STORE_NOT_FOUND, new Object[]{objStoreRef.getObjectStoreIdentity()});
         }
         else
         {
            // any other error, just re throw
            throw e;
         }
      }
      this.objStore = tempObjStore;
   }

   public ObjectStoreReference getObjectStoreReference()
   {
      return objStoreRef;
   }

   public Id getId()
   {
      return objStore.get_Id();
   }

   public String getSymbolicName()
   {
      return objStore.get_SymbolicName();
   }

   public String getDisplayName()
   {
      return objStore.get_DisplayName();
   }

   public IntegrationType getIntegrationType()
   {
      loadIntegrationType();
      return IntegrationType.fromIntValue(integrationType.intValue());
   }

   public TargetEnvironmentType getTargetEnvironmentType()
   {
      loadTargetEnvironmentType();
      return TargetEnvironmentType.fromIntValue(targetEnvironmentType.intValue());
   }

   public Date getLastConfiguredDate()
   {
      loadLastConfiguredDate();
      // Returns a copy so callers cannot change the cached date. When no default date was found,
      // the field stays null, this returns null, and each call repeats the class definition fetch.
      return lastConfiguredDate == null ? null : new Date(lastConfiguredDate.getTime());
   }

   public CM8HostConfigurationCallCache getCM8HostConfigurationCallCache()
   {
      // Created only when the integration type is CM8. For any other type this returns null on
      // every call, and because the integration type is cached those later checks need no further
      // fetch.
      if (cm8HostConfigurationCallCache == null)
      {
         loadIntegrationType();
         if (integrationType == IntegrationType.CM8)
         {
            cm8HostConfigurationCallCache =
               new CM8HostConfigurationCallCache(objStoreRef, getSymbolicName());
         }
      }
      return cm8HostConfigurationCallCache;
   }
   
   public OneBPMConnectionInfo getOneBPMConnectionInfo()
   {
      if (oneBPMConnectionInfoCache == null)
      {      
         oneBPMConnectionInfoCache = new OneBPMConnectionInfo();
         try
         {
            oneBPMConnectionInfoCache.getOneBPMConnectionObject(objStoreRef);
         }
         catch(Exception e)
         {
            // On any exception the half-built info is dropped so the next call retries, and the
            // failure is rethrown as an integration-data-not-found error with the cause attached.
            oneBPMConnectionInfoCache = null;
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
               "A0496W.IBM_BPM_INTEGRATION_DATA_NOT_FOUND", 
               e,
               new Object[0]);
         }
      }
      
      return oneBPMConnectionInfoCache;
   }

   private void loadIntegrationType()
   {
      if (integrationType == null)
      {
         CaseMgmtLogger.trace(logger,
            "TargetObjectStoreCallCache, caching the integration type for object store " + getSymbolicName());

         // P8 is kept when the class has no CmAcmIntegrationType definition or its default cannot
         // be read.
         int tempIntegType = IntegrationType.P8.intValue(); // our default

         // fetch the integration type from the default of the deployed solution property definition
         PropertyFilter pf = new PropertyFilter();
         // The filter requests the class's property definitions together with each definition's
         // symbolic name and integer default, so the loop below works from this single fetch.
         pf.addIncludeProperty(new FilterElement(0, null, Boolean.TRUE, "PropertyDefinitions", null));
         pf.addIncludeProperty(new FilterElement(0, null, Boolean.TRUE, "SymbolicName", null));
         pf.addIncludeProperty(new FilterElement(1, null, Boolean.TRUE, "SymbolicName", null));
         pf.addIncludeProperty(new FilterElement(1, null, Boolean.TRUE, "CmAcmIntegrationType", null));
         pf.addIncludeProperty(new FilterElement(1, null, Boolean.TRUE, "PropertyDefaultInteger32", null));

         ClassDefinition classDef = Factory.ClassDefinition.fetchInstance(objStore, "CmAcmDeployedSolution", pf);
         PropertyDefinitionList pdl = classDef.get_PropertyDefinitions();
         Iterator<PropertyDefinition> iter = pdl.iterator();
         while (iter.hasNext())
         {
            PropertyDefinition pd = iter.next();
            String symName = pd.get_SymbolicName();
            // Only the definition whose symbolic name is exactly CmAcmIntegrationType is read. Any
            // exception while reading its default, such as unboxing a null value, is swallowed and
            // leaves the P8 default.
            if (symName.compareTo("CmAcmIntegrationType") == 0)
            {
               try
               {
                  tempIntegType = pd.getProperties().get("PropertyDefaultInteger32").getInteger32Value();
               } catch (Exception e1) { /* Nothing, default has been set */ }
            }
         }
         this.integrationType = IntegrationType.fromIntValue(tempIntegType);
      }
   }

   private void loadTargetEnvironmentType()
   {
      if (targetEnvironmentType == null)
      {
         CaseMgmtLogger.trace(logger,
            "TargetObjectStoreCallCache, caching the target envrionment type for object store "
               + getSymbolicName());

         // DEVELOPMENT is kept when CmAcmTargetEnvironmentType is missing or its default cannot be
         // read, following the same pattern as loadIntegrationType.
         int tempTargetEnvType = TargetEnvironmentType.DEVELOPMENT.intValue(); // our default

         // fetch the target environment type
         PropertyFilter pf = new PropertyFilter();
         pf.addIncludeProperty(new FilterElement(0, null, Boolean.TRUE, "PropertyDefinitions", null));
         pf.addIncludeProperty(new FilterElement(0, null, Boolean.TRUE, "SymbolicName", null));
         pf.addIncludeProperty(new FilterElement(1, null, Boolean.TRUE, "SymbolicName", null));
         pf.addIncludeProperty(new FilterElement(1, null, Boolean.TRUE,
            "CmAcmTargetEnvironmentType", null));
         pf
            .addIncludeProperty(new FilterElement(1, null, Boolean.TRUE, "PropertyDefaultInteger32", null));

         ClassDefinition classDef = Factory.ClassDefinition.fetchInstance(objStore, "CmAcmDeployedSolution", pf);
         PropertyDefinitionList pdl = classDef.get_PropertyDefinitions();
         Iterator<PropertyDefinition> iter = pdl.iterator();
         while (iter.hasNext())
         {
            PropertyDefinition pd = iter.next();
            String symName = pd.get_SymbolicName();
            if (symName.compareTo("CmAcmTargetEnvironmentType") == 0)
            {
               try
               {
                  tempTargetEnvType = pd.getProperties().get("PropertyDefaultInteger32").getInteger32Value();
               } catch (Exception e1){ /* Nothing, default has been set */ }
            }
         }
         targetEnvironmentType = TargetEnvironmentType.fromIntValue(tempTargetEnvType);
      }
   }

   private void loadLastConfiguredDate()
   {
      if (lastConfiguredDate == null)
      {
         CaseMgmtLogger.trace(logger,
            "TargetObjectStoreCallCache, caching the last configured date for object store "
               + getSymbolicName());

         // Stays null when there is no CmAcmLastConfiguredDate definition or its default cannot be
         // read; the field is then left null, so the next request loads again.
         Date tempLastConfiguredDate = null;

         // fetch the last configured date
         PropertyFilter pf = new PropertyFilter();
         pf.addIncludeProperty(new FilterElement(0, null, Boolean.TRUE, "PropertyDefinitions", null));
         pf.addIncludeProperty(new FilterElement(0, null, Boolean.TRUE, "SymbolicName", null));
         pf.addIncludeProperty(new FilterElement(1, null, Boolean.TRUE, "SymbolicName", null));
         pf.addIncludeProperty(new FilterElement(1, null, Boolean.TRUE, "CmAcmLastConfiguredDate", null));
         pf.addIncludeProperty(new FilterElement(1, null, Boolean.TRUE, "PropertyDefaultDateTime", null));

         ClassDefinition classDef = Factory.ClassDefinition.fetchInstance(objStore, "CmAcmDeployedSolution", null);
         PropertyDefinitionList pdl = classDef.get_PropertyDefinitions();
         Iterator<PropertyDefinition> iter = pdl.iterator();
         while (iter.hasNext())
         {
            PropertyDefinition pd = iter.next();
            String symName = pd.get_SymbolicName();
            if (symName.compareTo("CmAcmLastConfiguredDate") == 0)
            {
               try
               {
                  tempLastConfiguredDate = pd.getProperties().get("PropertyDefaultDateTime").getDateTimeValue();
               } catch (Exception e1){ /* Nothing, default has been set */ }
            }
         }
         lastConfiguredDate = tempLastConfiguredDate;
      }
   }

   private void loadEventActionMap()
   {
      if (eventActionMap.isEmpty())
      {
         // Event actions come from the fetched store's EventActions property. When two share a
         // name, the one iterated last replaces the earlier one in the map.
         EventActionSet eaList = objStore.get_EventActions();
         Iterator eaIt = eaList.iterator();
         while (eaIt.hasNext())
         {
            EventAction ea = (EventAction) eaIt.next();
            String name= ea.get_Name();
            eventActionMap.put(name, ea);
         }
      }
   }

   public EventAction getEventAction(String eventActionName)
   {
      loadEventActionMap();
      // Returns null for a name that no event action has.
      return eventActionMap.get(eventActionName);
   }
   
   private void loadConnectionPointMap()
   {
      if (connectionPointMap.isEmpty())
      {
         // Connection points are read from the store's domain rather than the store, and indexed
         // by name. As with event actions, an empty result leaves the map empty, so it is fetched
         // again on the next call.
         PEConnectionPointSet cpList = objStore.get_Domain().get_PEConnectionPoints();
         Iterator cpIt = cpList.iterator();
         while (cpIt.hasNext())
         {
            PEConnectionPoint cp = (PEConnectionPoint) cpIt.next();
            connectionPointMap.put(cp.get_Name(), cp);
         }
      }
   }

   public PEConnectionPoint getPEConnectionPoint(String connectionPointName)
   {
      loadConnectionPointMap();
      // Returns null when no connection point has that name.
      return connectionPointMap.get(connectionPointName);
   }
}
