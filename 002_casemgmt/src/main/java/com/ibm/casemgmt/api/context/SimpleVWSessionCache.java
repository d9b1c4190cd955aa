package com.ibm.casemgmt.api.context;

/**
 * The process engine sessions a CaseMgmtContext works with, one per CE URI and connection point.
 */
public class SimpleVWSessionCache
{
	public SimpleVWSessionCache()
	{
	}
}
