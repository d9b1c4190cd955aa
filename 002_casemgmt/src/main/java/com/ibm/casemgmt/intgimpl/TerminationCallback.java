/*
 * Polled at safe points by long work; throwing aborts it there.
 */
package com.ibm.casemgmt.intgimpl;

/**
 * Lets long running work ask its starter whether it has to end early; an implementation throws
 * when it has.
 */
public interface TerminationCallback
{
	void checkEarlyTermination();
}
