/*
 * A Swing panel that loads one image from the toolkit resources package when it is constructed. It
 * draws the image at the top-left corner, under its children, and reports the image's size as its
 * preferred size. A missing resource or a read error leaves a plain panel with no image.
 */
package filenet.vw.toolkit.utils.dialog;

import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

////////////////////////////////////////////////////////////////////////////////
//
// Panel that paints an image from the toolkit resources as its background
//
////////////////////////////////////////////////////////////////////////////////

public class VWBackGroundPanel extends JPanel
{
	/**
	 * Stays null when the resource is missing or fails to load. Both the size and paint methods
	 * check for this.
	 */
	private Image m_image = null;

	/**
	 * @param layout the layout of the panel
	 * @param imageName the image file, in the toolkit's resources package
	 */
	public VWBackGroundPanel(LayoutManager layout, String imageName)
	{
		super(layout);
		try {
			// The name resolves relative to the package of VWResource, so a plain file name finds
			// an image stored beside that class.
			URL url = VWResource.class.getResource(imageName);
			if (url != null) {
				m_image = ImageIO.read(url);
			}
		}
		catch (Exception e) {
			// A read error is logged and construction still completes, just without a background
			// image.
			VWDebug.logException(e);
		}
	}

	/**
	 * Returns the size of the image, or null if the image could not be loaded.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		if (m_image == null) {
			return null;
		}
		return new Dimension(m_image.getWidth(this), m_image.getHeight(this));
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// The superclass paints the panel's background first, so the image is drawn on top of it
		// and the children are painted over both.
		super.paintComponent(g);
		if (m_image != null) {
			g.drawImage(m_image, 0, 0, this);
		}
	}
}
