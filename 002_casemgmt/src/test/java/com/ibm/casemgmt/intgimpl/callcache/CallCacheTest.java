/*
 * Checks the caches built from the seeded TOS store. TargetObjectStoreCallCache answers store-wide
 * settings, event actions and connection points. DeployedCaseTypeCallCache finds a case type's
 * folder and solution. getInstance returns the same object for the same store and, for case types,
 * the same name in any letter case. Each test runs under a fresh CaseMgmtContext, and the one
 * before it is restored afterwards.
 */
package com.ibm.casemgmt.intgimpl.callcache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.filenet.api.core.Factory;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.constants.TargetEnvironmentType;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.api.context.SimpleP8ConnectionCache;
import com.ibm.casemgmt.api.context.SimpleVWSessionCache;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CallCacheTest
{
	private CaseMgmtContext previous;
	private ObjectStoreReference tos;

	@BeforeEach
	void setUp()
	{
		previous = CaseMgmtContext.set(new CaseMgmtContext(new SimpleVWSessionCache(), new SimpleP8ConnectionCache()));
		tos = new ObjectStoreReference(Factory.ObjectStore.getInstance(
			Factory.Domain.getInstance(Factory.Connection.getConnection("ce-seed.xml"), null), "TOS"));
	}

	@AfterEach
	void tearDown()
	{
		CaseMgmtContext.set(previous);
	}

	@Test
	void targetObjectStoreCacheAnswersFromTheStore()
	{
		TargetObjectStoreCallCache cache = TargetObjectStoreCallCache.getInstance(tos);
		// A second call for the same store returns the identical instance, not an equal copy.
		assertSame(cache, TargetObjectStoreCallCache.getInstance(tos));
		assertEquals("Target Object Store", cache.getDisplayName());
		// read from the defaults of the CmAcmDeployedSolution property definitions
		assertEquals(IntegrationType.P8, cache.getIntegrationType());
		assertEquals(TargetEnvironmentType.PRODUCTION, cache.getTargetEnvironmentType());
		assertNotNull(cache.getLastConfiguredDate());
		// This store has no CM8 host configuration, so the getter returns null.
		assertNull(cache.getCM8HostConfigurationCallCache());
		assertEquals("CmAcmCaseEventAction", cache.getEventAction("CmAcmCaseEventAction").get_Name());
		// Unknown names give null rather than an exception; connection points below behave the
		// same way.
		assertNull(cache.getEventAction("NoSuchAction"));
		assertEquals("CP1", cache.getPEConnectionPoint("CP1").get_Name());
		assertNull(cache.getPEConnectionPoint("NoSuchPoint"));
	}

	@Test
	void deployedCaseTypeCacheFindsTheCaseTypeFolderAndSolution()
	{
		DeployedCaseTypeCallCache cache = DeployedCaseTypeCallCache.getInstance(tos, "CL_Claim");
		assertEquals("CL_Claim", cache.getName());
		assertEquals("Claims", cache.getSolutionName());
		// The folder reference resolves to the case type's folder below the Claims solution
		// folder.
		assertEquals("/Solutions/Claims/Case Types/CL_Claim", cache.getCaseTypeFolderReference().fetchCEObject().get_PathName());
		// symbolic names are found in any letter case
		assertSame(cache, DeployedCaseTypeCallCache.getInstance(tos, "cl_claim"));
	}

	@Test
	void unknownOrUnfitCaseTypeNamesFail()
	{
		// An unknown name fails with category CASE_TYPE_NOT_FOUND, and the message names the type.
		CaseMgmtException e = assertThrows(CaseMgmtException.class, () -> DeployedCaseTypeCallCache.getInstance(tos, "NoSuchType"));
		assertTrue(e.hasCategory(ErrorCategory.CASE_TYPE_NOT_FOUND));
		assertTrue(e.getMessage().startsWith("FNRPA0235E The case type NoSuchType"), e.getMessage());
		// a class without a case type folder property is no case type
		e = assertThrows(CaseMgmtException.class, () -> DeployedCaseTypeCallCache.getInstance(tos, "Folder"));
		assertTrue(e.getMessage().startsWith("FNRPA0087E"), e.getMessage());
	}
}
