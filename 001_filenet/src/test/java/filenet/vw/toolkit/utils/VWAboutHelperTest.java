package filenet.vw.toolkit.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import filenet.vw.api.VWSession;

// Needs a display: .ci/run runs the build under xvfb-run; without one the tests are skipped.
public class VWAboutHelperTest
{
	static final String COPYRIGHT_START = "This program includes software written by third parties.";

	@BeforeEach
	void needsDisplay()
	{
		// Skips each test instead of failing it when AWT runs headless, where dialogs cannot be
		// shown.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
	}

	static VWAboutHelper open(VWSessionInfo info) throws Exception
	{
		// A one-element array lets the lambda hand back the dialog it creates on the event thread.
		VWAboutHelper[] dialog = new VWAboutHelper[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new VWAboutHelper(null, "Sample Toolkit", null, info));
		// Uses invokeLater instead of invokeAndWait because display is modal, and waiting on it
		// would block until the dialog closes.
		SwingUtilities.invokeLater(dialog[0]::display);
		waitFor(dialog[0]::isShowing);
		return dialog[0];
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls up to 100 times with 50 ms pauses, about five seconds, then asserts the condition,
		// so a timeout fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	static <T extends Component> List<T> find(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		// Depth-first: a container itself is added before its children's matches, so label order
		// follows the component tree.
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c))
			{
				found.add(type.cast(c));
			}
			if (c instanceof Container)
			{
				found.addAll(find((Container)c, type));
			}
		}
		return found;
	}

	static List<String> labels(VWAboutHelper dialog)
	{
		List<String> texts = new ArrayList<>();
		find(dialog.getContentPane(), JLabel.class).forEach(l -> texts.add(l.getText()));
		return texts;
	}

	@Test
	public void showsProductBuildAndRegionAndOkHidesIt() throws Exception
	{
		VWAboutHelper dialog = open(new VWSessionInfo(new VWSession("CP1")));
		try
		{
			// With a session, a third label shows the isolated region together with the connection
			// point the session was given.
			assertEquals(List.of("Sample Toolkit Version 5.2.1", "DAP521.006.305 - 12/07/2016 19:22:43", "Isolated region: 1  (CP1)"), labels(dialog));
			assertTrue(find(dialog.getContentPane(), JTextArea.class).get(0).getText().startsWith(COPYRIGHT_START));
			assertEquals(650, dialog.getWidth());
			assertEquals(460, dialog.getHeight());
			JButton ok = find(dialog.getContentPane(), JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get();
			// The click runs on the event thread, as Swing requires, and invokeAndWait returns
			// only after the dialog has handled it.
			SwingUtilities.invokeAndWait(ok::doClick);
			assertFalse(dialog.isVisible());
		}
		finally
		{
			dialog.dispose();
		}
	}

	static void press(int key) throws Exception
	{
		// Robot produces real key events, which reach whatever component owns the focus at that
		// moment.
		Robot robot = new Robot();
		robot.keyPress(key);
		robot.keyRelease(key);
	}

	@Test
	public void withoutSessionHasNoRegionLineAndEnterHidesIt() throws Exception
	{
		VWAboutHelper dialog = open(null);
		try
		{
			assertEquals(List.of("Sample Toolkit Version 5.2.1", "DAP521.006.305 - 12/07/2016 19:22:43"), labels(dialog));
			JTextArea text = find(dialog.getContentPane(), JTextArea.class).get(0);
			// Enter is pressed while the text area owns the focus, so the dialog must hide on
			// Enter from there, not only from the button.
			SwingUtilities.invokeAndWait(text::requestFocusInWindow);
			waitFor(text::isFocusOwner);
			press(KeyEvent.VK_ENTER);
			// Robot events arrive asynchronously, so the test polls until the dialog is hidden.
			waitFor(() -> !dialog.isVisible());
		}
		finally
		{
			dialog.dispose();
		}
	}
}
