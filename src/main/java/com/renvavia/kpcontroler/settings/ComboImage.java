package com.renvavia.kpcontroler.settings;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * class for the implementation of an image tag in the keyprocessor combo box
 *
 */
public class ComboImage {
	
	public String description; /**< description text for the image */
	public String iconName; /**< filename for the image */
	public int level; /**< level value associated with this entry */
	public ImageIcon icon; /**< ImageIcon representation of the image */
	
	/**
	 * Creates the icon for a combo box entry, falling back to the ./images
	 * directory if the resource is not found
	 * 
	 * @param iconName name of the image for the combo box
	 * @param description
	 * @return ImageIcon, null if no icon name is given
	 */

	protected ImageIcon createImageIcon(String iconName, String description) {
		if (iconName == null) {
			return null;
		}
		
		// A name without a leading "/" is looked up relative to this class's package.
		URL imgURL = this.getClass().getResource(iconName);
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		} else {
			// The name is appended directly, so "/ok.png" becomes "./images/ok.png". This fallback
			// icon carries no description.
			return new ImageIcon("./images" + iconName);
		}
	}
	
	/**
	 * Constructor called to create an image for a combo box
	 * 
	 * @param description String parsed to the combo box item
	 * @param iconName Obvious, filename of the image
	 * @param level level value associated with this entry
	 */
	
	public ComboImage(String description, String iconName, int level) {
		this.description = description;
		this.iconName = iconName;
		this.icon = createImageIcon(iconName, description);
		this.level = level;
	}
	
	/**
	 * Returns the description text shown for this entry.
	 */
	public String toString() {
		return description;
	}
}
