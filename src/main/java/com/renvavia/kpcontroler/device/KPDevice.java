package com.renvavia.kpcontroler.device;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;

/**
 * Base class for all keyprocessor device controllers, holds a basic abstract
 * interface
 */
public abstract class KPDevice {
	/**
	 * Device name and tooltip constants are separate, though for each device both carry the same
	 * text.
	 */
	public static final String DEVICE_POLYX = "Polyx device";
	public static final String TOOLTIP_POLYX = "Polyx device";

	public static final String DEVICE_PLUTO = "Pluto device";
	public static final String TOOLTIP_PLUTO = "Pluto device";

	/**
	 * The keystore tool uses this one string as both its name and its tooltip.
	 */
	public static final String KEYTOOL = "Keystore tool";

	/**
	 * Menu labels for the device radio buttons; each device lists one of these as its only entry.
	 */
	public static final String OPT_CONFIG = "Configuration";
	public static final String CREATE_KEYSTORE = "Create keystore";

	/**
	 * returns public device name
	 */
	public abstract String getDeviceName();

	/**
	 * returns tooltip text
	 */
	public abstract String getToolTip();

	/**
	 * returns the main image for this class
	 */
	public abstract ImageIcon getDeviceImage();

	/**
	 * returns the device's menu radio button for the given index, creating it
	 * on first use; null if the index is out of range
	 * 
	 * @param i
	 */
	public abstract JRadioButtonMenuItem getMenuRadioButton(int i);

	/**
	 * returns main frame edit window
	 */
	public abstract Component initDeviceConfigPane(JMenuBar menuBar);

}
