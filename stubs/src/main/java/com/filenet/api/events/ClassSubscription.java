// Stand-in for the content engine's com.filenet.api.events.ClassSubscription (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.events;

import com.filenet.api.admin.ClassDefinition;

public interface ClassSubscription extends Subscription
{
	void set_SubscriptionTarget(ClassDefinition target);
	void set_IncludeSubclassesRequested(Boolean include);
}
