/*
 * Two plain constants with no fields or methods of their own.
 */
package com.ibm.casemgmt.api.constants;

/**
 * Whether the caller of a fetch means to change the fetched object.
 */
public enum ModificationIntent
{
	MODIFY,
	NOT_MODIFY
}
