/*
 * Sets the name and description that assistive technologies report for a component, through its
 * accessible context.
 */
package filenet.vw.toolkit.utils;

import java.awt.Component;

import javax.accessibility.AccessibleContext;

////////////////////////////////////////////////////////////////////////////////
//
// Accessibility helper for toolkit components
//
////////////////////////////////////////////////////////////////////////////////

public class VWAccessibilityHelper
{
	/**
	 * Sets the accessible name and description of a component.
	 * @param comp the component
	 * @param owner the window that holds it (the accessible parent comes from the component tree)
	 * @param name the accessible name
	 * @param description the accessible description
	 */
	public static void setAccessibility(Component comp, Component owner, String name, String description)
	{
		AccessibleContext context = comp.getAccessibleContext();
		// A component that exposes no accessible context is left unchanged instead of causing a
		// failure.
		if (context == null) {
			return;
		}
		context.setAccessibleName(name);
		context.setAccessibleDescription(description);
	}
}
