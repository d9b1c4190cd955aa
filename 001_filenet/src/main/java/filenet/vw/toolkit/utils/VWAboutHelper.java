package filenet.vw.toolkit.utils;

import filenet.vw.api.VWException;
import filenet.vw.base.VWDebug;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;
import filenet.vw.toolkit.utils.dialog.VWBackGroundPanel;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

////////////////////////////////////////////////////////////////////////////////
//
// About dialog window class
//
////////////////////////////////////////////////////////////////////////////////

public class VWAboutHelper extends JDialog implements ActionListener
{
	/////////////////////
	// Private Members //
	/////////////////////

	private java.awt.Frame m_parentFrame = null;
	private String m_productName = null;
	private Font m_copyrightFont = null;
	private JButton m_OKButton = null;
	
	/////////////////////
	// Public Methods  //
	/////////////////////

	/** About dialog window class constructor; the dialog is modal.
	 * @param aFrame is the owner frame for the dialog window
	 * @param productName the product name shown in the dialog
	 * @param splashImage the image icon (not used)
	 * @param sessionInfo the session information, may be null
	 */
	public VWAboutHelper(Frame aFrame, String productName, ImageIcon splashImage, VWSessionInfo sessionInfo)
	{
		// Modal: display() blocks the caller until the OK button or Enter hides the dialog.
		super(aFrame, true);
		try {
			m_parentFrame = aFrame;
			m_productName = productName;
			// Must run before the dialog becomes displayable, since a displayable dialog rejects
			// setUndecorated.
			this.setUndecorated(true);
			// Any exception from building the contents is only logged, so the dialog may open
			// partly built.
			init(sessionInfo);
			// Runs after init so the locale's orientation reaches every child component already
			// added.
			this.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
		}
		catch(Exception e) {
			VWDebug.logException(e);
		}
	}

	/**
	 * Makes the about dialog visible
	 */
	public void display()
	{
		setVisible(true);
	}

	/**
	 * Sets the font used for the copyright text.
	 *
	 * @param newFont          the new font object
	 */
	@Override
	public void setFont(Font newFont)
	{
		if (newFont != null) {
			m_copyrightFont = newFont;
		}
	}

	//////////////////////////
	// Event Handlers       //
	//////////////////////////
	
	public void windowClosing(WindowEvent aEvent)
	{
		setVisible(false);
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		// Only the OK button closes the dialog; other action sources are ignored.
		if (actionEvent.getSource() == m_OKButton)
		{
			setVisible(false);
		}
	}

	//////////////////////////
	// Private Methods      //
	//////////////////////////
	
	/** private initialization method
	 * @param sessionInfo the session information, may be null
	 */
	private void init(VWSessionInfo sessionInfo)
	{
		// Create the panel that will contain the background image.
		VWBackGroundPanel bkgPanel = new VWBackGroundPanel(new BorderLayout(), "aboutBoxBackground.gif");
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(bkgPanel, BorderLayout.CENTER);
		
		// Need to know the preferred size of the background image so we can
		// size the window accordingly.
		Dimension dim = bkgPanel.getPreferredSize();
		
		// There was no preferred size, so set a reasonable size.
		if (dim == null) {
			// Fallback used only when the background panel reports no preferred size.
			dim = new Dimension(650, 460);
		}
		
		this.setSize(dim);
		this.setVisible(false);
		// Placed after setSize so the dialog is centred using its final size.
		this.setLocationRelativeTo(m_parentFrame);
		
		// Get the panel that will contain the text.
		JPanel mainPanel = getMainPanel(sessionInfo);
		
		if (mainPanel != null) {
			mainPanel.setOpaque(false);
			bkgPanel.add(mainPanel, BorderLayout.CENTER);
		}
		
		// The button panel.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		buttonPanel.setOpaque(false);
		
		m_OKButton = new JButton(VWResource.s_ok);
		m_OKButton.setSelected(true);
		m_OKButton.addActionListener(this);
		
		// Add the button to the panel.
		buttonPanel.add(m_OKButton);
		
		// Make the OK button default.
		VWAccessibilityHelper.setAccessibility(m_OKButton, this, VWResource.s_ok, VWResource.s_ok);
		m_OKButton.addKeyListener(VWKeyAdapter.s_keyAdapter);
		// Enter triggers OK from anywhere in the dialog.
		getRootPane().setDefaultButton(m_OKButton);
		
		// Add the button panel to the background panel.
		bkgPanel.add(buttonPanel, BorderLayout.PAGE_END);
		
	}

	/** Builds the panel with the product, build and region information
	 * @param sessionInfo the session information, may be null
	 */
	private JPanel getMainPanel(VWSessionInfo sessionInfo)
	{
		// Set up the label for the name of the product.
		JLabel fullProductNameLabel = null;
		JLabel dateTimeLabel = null;
		JLabel regionInfoLabel = null;
		Font smallFont = null;
		
		// If a step fails, the labels built so far are kept and the rest stay null and are skipped
		// below.
		try {
			// Get the product name from the string service.
			String productName = VWIDMBaseFactory.instance().getVWString(10).toString(m_productName, VWBuildStamp.buildVersion);
			fullProductNameLabel = new JLabel(productName);
			VWAccessibilityHelper.setAccessibility(fullProductNameLabel, this, fullProductNameLabel.getText(), fullProductNameLabel.getText());
			fullProductNameLabel.addKeyListener(VWKeyAdapter.s_keyAdapter);
			
			// Create a smaller font than the name of the product.
			Font origFont = fullProductNameLabel.getFont();
			// One point smaller than the product label, for example 12 gives 11.
			smallFont = new Font(origFont.getName(), Font.PLAIN, origFont.getSize()-1);

			// Set up the label for the build time.
			dateTimeLabel = new JLabel(getLocalizedBuildTime());
			dateTimeLabel.setFont(smallFont);
			VWAccessibilityHelper.setAccessibility(dateTimeLabel, this, dateTimeLabel.getText(), dateTimeLabel.getText());
			dateTimeLabel.addKeyListener(VWKeyAdapter.s_keyAdapter);
		
			// If we have a session, add an info label labeling the isolated region.
			if (sessionInfo != null && sessionInfo.getSession() != null) {
				String cp = sessionInfo.getSession().getConnectionPointName();
				String msg = "";
				
				// With a connection point, its name is added in parentheses after two spaces, e.g.
				// region 3 and point "CP1" give "... 3  (CP1)".
				if (cp != null && cp.length() != 0) {
					msg = VWResource.s_isolatedRegion + " " + sessionInfo.getSession().getIsolatedRegion() + "  (" + cp + ")";
				}
				else {
					msg = VWResource.s_isolatedRegion + " " + sessionInfo.getSession().getIsolatedRegion();
				}
				
				regionInfoLabel = new JLabel(msg);
				regionInfoLabel.setFont(smallFont);
				VWAccessibilityHelper.setAccessibility(regionInfoLabel, this, regionInfoLabel.getText(), regionInfoLabel.getText());
				regionInfoLabel.addKeyListener(VWKeyAdapter.s_keyAdapter);
			}
		}
		catch (Exception ex) {
			VWDebug.logException(ex);
		}
		
		// Create the gridbag layout for the main panel. This has the flexibility
		// we need to position the various items.
		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10,20,10,20));
		mainPanel.setOpaque(false);
		GridBagConstraints gbCons = new GridBagConstraints();
		
		// Set up the first row of the grid bag layout. This takes up space for the
		// logo at the top of the image.
		gbCons.gridx = 0;
		gbCons.gridy = 0;
		gbCons.anchor = GridBagConstraints.LINE_START;
		gbCons.weightx = 1;
		gbCons.weighty = 0;
		gbCons.fill = GridBagConstraints.HORIZONTAL;
		gbCons.gridheight = 1;
		gbCons.gridwidth = 1;
		gbCons.insets = new Insets(1,20,1,1);
		// Row 0 is a 200-pixel strut that holds the text below the logo in the background image.
		mainPanel.add(Box.createVerticalStrut(200),gbCons);
		
		// Add the product name label.
		gbCons.gridy++;
		gbCons.insets = new Insets(1,20,1,1);
		
		if (fullProductNameLabel != null) {
			mainPanel.add(fullProductNameLabel, gbCons);
		}
		
		// Add the date/time label to the third row.
		gbCons.gridy++;
		
		if (dateTimeLabel != null) {
			mainPanel.add(dateTimeLabel, gbCons);
		}
		
		// If we have an isolated session, add an info label labeling this as an isolated region.
		gbCons.gridy++;
		if (regionInfoLabel != null) {
			mainPanel.add(regionInfoLabel, gbCons);
		}
		
		// Create a scrollpane with transparent background.
		gbCons.gridy++;
		// Only this row has a nonzero weighty, so it takes all extra vertical space.
		gbCons.weighty = 0.3;
		gbCons.fill = GridBagConstraints.BOTH;
		gbCons.insets = new Insets(10, 20, 1, 1);
		JPanel copyrightPanel = getThirdPartyCopyrightPanel();
		if (copyrightPanel != null) {
			copyrightPanel.setOpaque(false);
			mainPanel.add(copyrightPanel, gbCons);
		}
		
		return mainPanel;
	}

	/** Returns the build line and build date/time, or null on error
	 */
	private String getLocalizedBuildTime()
	{
		// Format the build line and the build date/time.
		try
		{
			String lbl = VWBuildStamp.buildLine;
			String mask = VWBuildStamp.buildDateMask;
			SimpleDateFormat sdf = new SimpleDateFormat(mask);
			Date dt = sdf.parse(VWBuildStamp.buildDate);
			// Parsing and reformatting with the same mask gives the build date in that mask's
			// layout.
			return lbl.toUpperCase() + " - " + sdf.format(dt);
		}
		catch(Exception e)
		{
			VWDebug.logException(e);
		}
		
		// A null result gives the date label no text.
		return null;
	}

	private JPanel getThirdPartyCopyrightPanel()
	{
		// Get the third party copyright text from the string service.
		String copyrightStr = null;
		
		try {
			copyrightStr = VWIDMBaseFactory.instance().getVWString(15).toString();
		}
		catch(Exception e) {
			VWDebug.logException(e);
		}
		
		if (copyrightStr == null || copyrightStr.length() == 0) {
			return null;
		}
		
		// Scrollpane panel.
		JPanel scrollPanel = new JPanel(new BorderLayout());

		// Create a non-editable text field to contain the text.
		JTextArea textArea = new JTextArea(copyrightStr);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		
		VWAccessibilityHelper.setAccessibility(textArea, this, copyrightStr, copyrightStr);
		textArea.addKeyListener(VWKeyAdapter.s_keyAdapter);
		
		try
	 	{
			// The default font is built once and kept in m_copyrightFont for later panels.
			if (m_copyrightFont == null)
			{
				// Default to Times New Roman, size 10.
				String name = VWResource.s_timesNewRomanFont;
				int size = Integer.valueOf("10");		
				m_copyrightFont = createFont(name, size);
			}
			
			textArea.setFont(m_copyrightFont);
		}
		catch(VWException vwe) { }
		
		// Now put the text panel in a scroll pane.
		JScrollPane scrollPane = new JScrollPane(textArea);
		// No border, so the text area blends with the background image.
		scrollPane.setBorder(null);
		scrollPanel.add(scrollPane, BorderLayout.CENTER);
	
		return scrollPanel;
	}
	
	/**
	 * Creates a plain font; returns null for an empty name or a non-positive size.
	 *
	 * @param name the font name
	 * @param size the font size
	 * @throws VWException if the font cannot be created
	 */
	private Font createFont(String name, int size) throws VWException
	{
		// Build the font.
		try {
			// A null name throws here and comes back as VWException from the catch below.
			if (name.length()<=0 || size<=0) {
				return null;
			}
			
			Font newFont = new Font(name, Font.PLAIN, size);
		
			if (newFont == null) {
				return null;
			}
			
			return newFont;
		}
		catch(Exception e) {
			throw new VWException("VWAboutHelper.invalidFont", "An error occurred creating the font: {0}, {1}", name, new Integer(size).toString());
		}
	}
}
