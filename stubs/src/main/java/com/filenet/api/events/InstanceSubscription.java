// Stand-in for the content engine's com.filenet.api.events.InstanceSubscription (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.events;

public interface InstanceSubscription extends Subscription
{
	void set_SubscriptionTarget(com.filenet.api.core.IndependentlyPersistableObject target);
}
