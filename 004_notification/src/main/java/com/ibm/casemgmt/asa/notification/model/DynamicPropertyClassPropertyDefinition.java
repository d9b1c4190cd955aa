package com.ibm.casemgmt.asa.notification.model;

import com.filenet.api.meta.PropertyDescription;
import com.ibm.websphere.security.NotImplementedException;

import java.util.Map;

import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 * The nested static classes represent all property definitions for dynamicProperty classes that is used as the data service model.
 */
public class DynamicPropertyClassPropertyDefinition
{
	// The property symbolic name for object ID
	public final static String ID = "Id";
	
	// This is a special property name for uniquely identify an object in FileNet P8 
	public final static String THIS = "This";
	
	protected final Logger logger = Logger.getLogger( DynamicPropertyClassPropertyDefinition.class );
	
	/**
	 * The nested static class DynamicProperty represents all property definitions for dynamicProperty classes that is used as the data service model.
	 */
	static public class DynamicProperty extends PropertyBasedDefinition
	{
		/**
		 * Symbolic name of the class. It is used for the metadata lookup below and by callers when
		 * they query and create objects.
		 */
		public final static String ClassName = "CmAsaDynamicProperty";
    	
		public final static PropertyField SecurityParent  = new PropertyField("SecurityParent", "CmAsaSecurityParent");
		public final static PropertyField CaseIdentifier  = new PropertyField("CaseIdentifier", "CmAcmCaseIdentifier" );
		public final static PropertyField PropertyDescription  = new PropertyField("PropertyDescription", "CmAsaPropertyDescription" );
		public final static PropertyField PropertyName  = new PropertyField("PropertyName", "CmAsaPropertyName" );
		public final static PropertyField PropertyValue  = new PropertyField("PropertyValue", "CmAsaPropertyValue" );
		
		/**
		 * Static fields initialise in textual order. This line must stay below the PropertyField
		 * constants so they are already set when it runs.
		 */
		public final static Map<String, PropertyField> nativePropertyFieldMap = getPropertyFieldMap(DynamicProperty.class);
		
		/**
		 * This method returns all the property definitions for dynamicProperty classes from P8.
		 * 
		 * @return Dynamic Property property definitions
		 * @throws NotImplementedException, LoginException
		 */
		public synchronized static Map<String, PropertyDescription> getPropDescMap(String osName) throws NotImplementedException, LoginException
    	{
			return getPropDescMap(osName, ClassName);
    	}
	}	
}
