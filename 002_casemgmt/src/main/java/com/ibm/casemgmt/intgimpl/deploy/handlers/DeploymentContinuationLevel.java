/*
 * Levels a ContinuableStepException carries, from a step for any item down to a single task.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers;

/**
 * How far a deployment error skips: a step of one level absorbs errors of its own level (and
 * NEXT_ANY_STEP), other levels go on to the enclosing step.
 */
public enum DeploymentContinuationLevel
{
	NEXT_ANY_STEP, NEXT_CASE_TYPE, NEXT_CHOICELIST, NEXT_PROPERTY, NEXT_DOC_TYPE, NEXT_TASK
}
