/*
 * Presents the Pluto device to the device menu with a single "Configuration" radio item, a
 * tooltip, an icon and a main pane. The pane comes from a PlutoBaseConfiguration built once in the
 * constructor from the shared settings. getMenuRadioButton must have been called before
 * initDeviceConfigPane for the radio item to be shown as selected.
 */
package com.renvavia.kpcontroler.device;

import com.renvavia.kpcontroler.configuration.pluto.PlutoBaseConfiguration;
import com.renvavia.kpcontroler.settings.AppletSettings;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;

public class PlutoDevice extends KPDevice {
	private PlutoBaseConfiguration plutoConfiguration = null;

	private static String[] devConfigState = new String[] { KPDevice.OPT_CONFIG };
	/**
	 * Holds one slot per entry of devConfigState, filled on first request; only index 0 is valid.
	 */
	private JRadioButtonMenuItem[] devSelMenu = new JRadioButtonMenuItem[devConfigState.length];

	/**
	 * @param settings
	 */
	public PlutoDevice(AppletSettings settings) {
		plutoConfiguration = new PlutoBaseConfiguration(settings);
	}

	@Override
	public String getDeviceName() {
		return DEVICE_PLUTO;
	}

	@Override
	public String getToolTip() {
		return TOOLTIP_PLUTO;
	}

	@Override
	public ImageIcon getDeviceImage() {
		return createImageIcon("/images/pluto.png", getToolTip());
	}

	@Override
	public JRadioButtonMenuItem getMenuRadioButton(int i) {
		if ((i >= 0) && (i < devConfigState.length)) {
			// The item is created on first request and reused afterwards, so every caller shares
			// its selected state.
			if (devSelMenu[i] == null) {
				devSelMenu[i] = new JRadioButtonMenuItem(devConfigState[i]);
				devSelMenu[i].setToolTipText(TOOLTIP_PLUTO);
			}
			return devSelMenu[i];
		}
		return null;
	}

	@Override
	public Component initDeviceConfigPane(JMenuBar menuBar) {
		// The item is only marked selected if it was already created by getMenuRadioButton.
		if (devSelMenu[0] != null) {
			devSelMenu[0].setSelected(true);
		}

		if (plutoConfiguration != null)
			return plutoConfiguration.getMainPane();

		// No placeholder panel is built here, so the caller gets null when no configuration
		// exists.
		return null;
	}

	/**
	 * Returns an ImageIcon from the classpath, falling back to the ./images
	 * directory; null if the path is null.
	 */
	protected ImageIcon createImageIcon(String path, String description) {
		if (path == null) {
			return null;
		}

		java.net.URL imgURL = getClass().getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		} else {
			// The classpath path is resolved against the working directory, e.g. /images/pluto.png
			// becomes ./images/pluto.png; this fallback icon has no description.
			return new ImageIcon("." + path);
		}
	}
}
