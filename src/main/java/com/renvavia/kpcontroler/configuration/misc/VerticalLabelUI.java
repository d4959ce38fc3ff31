/*
 * Draws a JLabel's icon and text turned a quarter turn, with the preferred size swapping the basic
 * label's width and height. paint lays the label out in unturned coordinates, then rotates a copy
 * of the Graphics so that layout lands on the upright component.
 */
package com.renvavia.kpcontroler.configuration.misc;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label UI which draws the label text turned by 90 degrees
 */
public class VerticalLabelUI extends BasicLabelUI {

	/**
	 * True makes the text read top to bottom, false bottom to top.
	 */
	private boolean clockwise;

	public VerticalLabelUI(boolean clockwise) {
		this.clockwise = clockwise;
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		Dimension dim = super.getPreferredSize(c);
		return new Dimension(dim.height, dim.width);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		JLabel label = (JLabel) c;
		String text = label.getText();
		Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
		if (icon == null && text == null)
			return;

		FontMetrics fm = g.getFontMetrics();
		Insets insets = c.getInsets();
		// lay the label out as if it were not turned
		Rectangle paintView = new Rectangle(insets.top, insets.left,
				c.getHeight() - insets.top - insets.bottom,
				c.getWidth() - insets.left - insets.right);
		Rectangle iconR = new Rectangle();
		Rectangle textR = new Rectangle();
		String clippedText = layoutCL(label, fm, text, icon, paintView, iconR, textR);

		Graphics2D g2 = (Graphics2D) g.create();
		if (clockwise) {
			g2.rotate(Math.PI / 2);
			// The shift maps a label point (x, y) to (width - y, x), so the text's top faces the
			// right edge.
			g2.translate(0, -c.getWidth());
		} else {
			g2.rotate(-Math.PI / 2);
			// Here (x, y) maps to (y, height - x), so the text runs up from the bottom edge.
			g2.translate(-c.getHeight(), 0);
		}
		if (icon != null)
			icon.paintIcon(c, g2, iconR.x, iconR.y);
		if (text != null) {
			// layoutCL gives the top of the text box, but text is drawn from its baseline.
			int textY = textR.y + fm.getAscent();
			if (label.isEnabled())
				paintEnabledText(label, g2, clippedText, textR.x, textY);
			else
				paintDisabledText(label, g2, clippedText, textR.x, textY);
		}
		// Disposing the copy keeps the rotation out of the caller's Graphics.
		g2.dispose();
	}
}
