/*
 * Command-line entry that opens the About dialog. The first argument names the product. A second
 * argument, when present, becomes the connection point of a new process-engine session, which is
 * handed to the dialog.
 */
package filenet.vw.toolkit.utils;

import filenet.vw.api.VWSession;

import javax.swing.SwingUtilities;

////////////////////////////////////////////////////////////////////////////////
//
// Example: opens the About dialog
//   VWAboutExample <product name> [<connection point>]
//
////////////////////////////////////////////////////////////////////////////////

public class VWAboutExample
{
	public static void main(String[] args) throws Exception
	{
		// Falls back to a fixed product name when no argument is given.
		String productName = args.length > 0 ? args[0] : "Example Toolkit";
		// With a connection point the dialog also shows its isolated region.
		VWSessionInfo sessionInfo = args.length > 1 ? new VWSessionInfo(new VWSession(args[1])) : null;
		// The dialog is built, shown and disposed on the event dispatch thread. invokeAndWait
		// keeps main from returning before the dialog has closed.
		SwingUtilities.invokeAndWait(() -> {
			VWAboutHelper dialog = new VWAboutHelper(null, productName, null, sessionInfo);
			// Modal: returns when OK or Enter hides the dialog.
			dialog.display();
			// Releases the window's native resources once the modal display has returned.
			dialog.dispose();
		});
	}
}
