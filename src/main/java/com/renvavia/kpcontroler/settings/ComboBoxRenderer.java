package com.renvavia.kpcontroler.settings;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Class for rendering labels in the Keyprocessor's combo box fields
 * 
 */
public class ComboBoxRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Just a plain constructor, nothing special to do here
	 */
	public ComboBoxRenderer() {
		// A JLabel paints its background only when opaque, so the selection colours would not show
		// without this.
		setOpaque(true);
		setVerticalAlignment(CENTER);
	}

	/**
	 * function to set the label attributes of items in the combo box fields
	 */

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		// Every list value must be a ComboImage; any other type fails the cast.
		ComboImage entry = (ComboImage) value;

		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		setIcon(entry.icon);
		setText(entry.description);
		setFont(list.getFont());

		// The same label instance is returned for every cell.
		return this;
	}

}
