// Stand-in engine behind the content engine's API: com.filenet.api.events.Subscription; its Name is its DisplayName.
package stubs.ce;

public class SubscriptionObject extends CeObject
{
	protected void beforeSave()
	{
		put("Name", values.get("DisplayName"));
	}
}
