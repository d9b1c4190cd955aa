/*
 * Runs CaseHistoryQuery against a seeded target store and identifies each returned audit event by
 * its CmAuditSequence number. Each test builds a fresh query and sets its filters, paging or
 * token, then calls query() before reading the results. Results are compared newest first. The
 * last test changes the store's AuditLevel and then restores it, so the other tests run against
 * the store as seeded.
 */
package com.ibm.casemgmt.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Factory;
import com.filenet.api.core.IndependentObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.constants.HistoryEventType;
import com.ibm.casemgmt.api.constants.HistoryObjectType;
import com.ibm.casemgmt.api.constants.ModificationIntent;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CaseHistoryQueryTest
{
	private static final Id CASE = new Id("{6A3C5F10-0000-4000-8000-000000000201}");
	private static final Id CLAIM_CASE_TYPE = new Id("{6A3C5F10-0000-4000-8000-000000000502}");

	/**
	 * A new store handle per test, since JUnit creates one test instance per test method.
	 */
	private final ObjectStore os = Factory.ObjectStore.getInstance(
		Factory.Domain.getInstance(Factory.Connection.getConnection("ce-seed.xml"), null), "TOS");
	private final ObjectStoreReference tos = new ObjectStoreReference(os);

	/**
	 * Keeps the result order, so the asserted lists check both which events came back and that
	 * they come newest first.
	 */
	private static List<Double> sequences(List<IndependentObject> events)
	{
		List<Double> found = new ArrayList<Double>();
		for (IndependentObject event : events)
			found.add(event.getProperties().getFloat64Value("CmAuditSequence"));
		return found;
	}

	/**
	 * query() has to run before getResults(), and each run returns only the current page.
	 */
	private List<Double> run(CaseHistoryQuery query)
	{
		query.query();
		return sequences(query.getResults());
	}

	@Test
	void historyOfACaseIsFilteredAndPagedNewestFirst()
	{
		CaseHistoryQuery query = new CaseHistoryQuery(tos, CASE, CLAIM_CASE_TYPE);
		query.setObjectTypes(List.of(HistoryObjectType.CASE_TASK, HistoryObjectType.DOCUMENT));
		query.setEventTypes(List.of(HistoryEventType.CHANGE_STATE, HistoryEventType.CHECKOUT));
		query.setBatchSize(2);
		assertEquals(List.of(7.0, 6.0), run(query));
		// After the first page of two (7.0 and 6.0), the token ends in 4.0, the sequence of the
		// next matching event. Fed back in, it yields that one event and then no further token.
		assertEquals("1,4.0", query.getContinuationToken());
		query.setContinationToken("1,4.0");
		assertEquals(List.of(4.0), run(query));
		assertNull(query.getContinuationToken());
	}

	@Test
	void defaultsCaseTypeAndCustomEvents()
	{
		// the whole history of this case only (the seed's other case has an event too), through Case
		assertEquals(List.of(7.0, 6.0, 5.0, 4.0, 3.0, 2.0, 1.0),
			sequences(Case.fetchInstance(tos, CASE, null, ModificationIntent.NOT_MODIFY).fetchHistory().getResults()));
		// case folders: the base class and this case's type
		CaseHistoryQuery folders = new CaseHistoryQuery(tos, CASE, CLAIM_CASE_TYPE);
		folders.setObjectTypes(List.of(HistoryObjectType.CASE_FOLDER));
		assertEquals(List.of(1.0), run(folders));
		// custom events are OR-ed with the event types, and an additional filter is AND-ed on
		CaseHistoryQuery custom = new CaseHistoryQuery(tos, CASE, CLAIM_CASE_TYPE);
		custom.setEventTypes(List.of(HistoryEventType.CREATION));
		custom.setCustomEvents(List.of("CmAcmCaseFileEvent"));
		custom.setAdditionalFilter("[LastModifier] <> 'bob'");
		assertEquals(List.of(3.0, 2.0, 1.0), run(custom));
		// an empty object-type list filters nothing, as an empty event-type list does
		CaseHistoryQuery noTypes = new CaseHistoryQuery(tos, CASE, CLAIM_CASE_TYPE);
		noTypes.setObjectTypes(List.of());
		noTypes.setEventTypes(List.of());
		assertEquals(List.of(7.0, 6.0, 5.0, 4.0, 3.0, 2.0, 1.0), run(noTypes));
	}

	private static void assertRefused(String key, Runnable call)
	{
		// Matches on the message key only, so the check holds whatever wording surrounds the key.
		CaseMgmtException e = assertThrows(CaseMgmtException.class, call::run);
		assertTrue(e.getMessage().contains(key), e.getMessage());
	}

	@Test
	void badFiltersTokensAndAuditSettingsAreRefused()
	{
		CaseHistoryQuery unknownEvent = new CaseHistoryQuery(tos, CASE, CLAIM_CASE_TYPE);
		unknownEvent.setCustomEvents(List.of("NoSuchEvent"));
		assertRefused("A0174E", unknownEvent::query);

		CaseHistoryQuery badToken = new CaseHistoryQuery(tos, CASE, CLAIM_CASE_TYPE);
		// The part after the comma is not a number. The token is refused when query runs, not when
		// it is set, since only the query call sits inside assertRefused.
		badToken.setContinationToken("1,next");
		assertRefused("A0004E", badToken::query);

		CaseHistoryQuery badFilter = new CaseHistoryQuery(tos, CASE, CLAIM_CASE_TYPE);
		badFilter.setAdditionalFilter("[LastModifier] IS");
		assertRefused("A0569E", badFilter::query);

		ObjectStore store = tos.fetchCEObject();
		// Setting AuditLevel to 0 on the shared store makes any new query refuse with A0128W. The
		// finally block puts back 1, so a failed assertion cannot leave the changed level behind
		// for later tests.
		store.getProperties().putValue("AuditLevel", "0");
		store.save(RefreshMode.REFRESH);
		try
		{
			assertRefused("A0128W", new CaseHistoryQuery(tos, CASE, CLAIM_CASE_TYPE)::query);
		}
		finally
		{
			store.getProperties().putValue("AuditLevel", "1");
			store.save(RefreshMode.REFRESH);
		}
	}
}
