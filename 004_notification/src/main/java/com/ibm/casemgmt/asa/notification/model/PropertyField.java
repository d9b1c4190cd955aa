/*
 * Pairs a property's external Name with its SymbolicName and an optional Format. isDataModelProp
 * is true unless the constructor taking a boolean sets it otherwise, and toString returns Name.
 */
package com.ibm.casemgmt.asa.notification.model;

import java.text.Format;

public class PropertyField {
	
	public String Name;
	public String SymbolicName;
	public Format Format;
	public boolean isDataModelProp;
	
	public PropertyField(String name, String symbolicName) {
		this.Name = name;
		this.SymbolicName = symbolicName;
		this.isDataModelProp = true;
	}
	
	public PropertyField(String name, String symbolicName, Format format) {
		this.Name = name;
		this.SymbolicName = symbolicName;
		this.Format = format;
		this.isDataModelProp = true;
	}

	public PropertyField(String name, String symbolicName, boolean isDataModelProp) {
		this.Name = name;
		this.SymbolicName = symbolicName;
		this.isDataModelProp = isDataModelProp;
	}
	
	@Override
	public String toString(){
		return Name;
	}
	
}
