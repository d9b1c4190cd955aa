/*
 * Shared key listener that makes Escape close the window holding the component. It turns the key
 * press into a WINDOW_CLOSING event on the ancestor window, so the window's own close handling and
 * default close operation decide the outcome. It keeps no state, so one instance serves every
 * component it is added to.
 */
package filenet.vw.toolkit.utils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

////////////////////////////////////////////////////////////////////////////////
//
// Shared keyboard handler for toolkit components
//
////////////////////////////////////////////////////////////////////////////////

public class VWKeyAdapter extends KeyAdapter
{
	/** The one instance, added to components with addKeyListener. */
	public static final VWKeyAdapter s_keyAdapter = new VWKeyAdapter();

	/**
	 * Escape asks the component's window to close, as its close box would; the window's
	 * default close operation decides what happens.
	 */
	@Override
	public void keyPressed(KeyEvent e)
	{
		// Ignores keys another listener already consumed, keys other than Escape, and events whose
		// source is not an AWT component.
		if (e.isConsumed() || e.getKeyCode() != KeyEvent.VK_ESCAPE || !(e.getSource() instanceof Component)) {
			return;
		}
		Window window = SwingUtilities.getWindowAncestor((Component)e.getSource());
		if (window != null) {
			// Consuming the event keeps later listeners from acting on the same Escape press.
			// Components outside any window do not consume it.
			e.consume();
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		}
	}
}
