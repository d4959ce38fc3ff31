/*
 * Presents the Polyx device to the device menu with a single "Configuration" radio item, a
 * tooltip, an icon and a main pane taken from a PolyxBaseConfiguration built in the constructor.
 * Producing the pane also lets the configuration's IPC interface add its settings menu to the
 * frame's menu bar. For that reason initDeviceConfigPane needs a non-null menu bar whenever the
 * configuration exists.
 */
package com.renvavia.kpcontroler.device;

import com.renvavia.kpcontroler.configuration.polyx.PolyxBaseConfiguration;
import com.renvavia.kpcontroler.settings.AppletSettings;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;

public class PolyxDevice extends KPDevice {
	private static String[] devConfigState = new String[] { KPDevice.OPT_CONFIG };

	private PolyxBaseConfiguration polyxCfg = null;
	/**
	 * Holds one slot per entry of devConfigState, filled lazily by getMenuRadioButton; only index
	 * 0 is valid.
	 */
	private JRadioButtonMenuItem[] devSelMenu = new JRadioButtonMenuItem[devConfigState.length];

	public PolyxDevice(AppletSettings settings) {
		polyxCfg = new PolyxBaseConfiguration(settings);
	}

	@Override
	public Component initDeviceConfigPane(JMenuBar menuBar) {
		// The item is only marked selected if getMenuRadioButton has already created it.
		if (devSelMenu[0] != null) {
			devSelMenu[0].setSelected(true);
		}

		if (polyxCfg != null) {
			Component pane = polyxCfg.getMainPane();
			// the console's settings menu joins the main menu bar
			polyxCfg.getIpcCommInterface().getMainClassPane(menuBar);
			// The menu bar is revalidated so the menu that was just added gets laid out and shown.
			menuBar.revalidate();
			return pane;
		}

		return null;
	}

	/**
	 * Returns an ImageIcon from the classpath, falling back to the ./images
	 * directory; null if the path is null.
	 */
	private ImageIcon createImageIcon(String path, String description) {
		if (path == null)
			return null;

        java.net.URL imgURL = this.getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else { 
            // The classpath path is resolved against the working directory, e.g. /images/Polyx.png
            // becomes ./images/Polyx.png; this fallback icon has no description.
            return new ImageIcon("." + path);
        }
    }

	@Override
	public String getDeviceName() {
		return DEVICE_POLYX;
	}

	@Override
	public String getToolTip() {
		return TOOLTIP_POLYX;
	}

	@Override
	public ImageIcon getDeviceImage() {
		return createImageIcon("/images/Polyx.png", getToolTip());
	}

	@Override
	public JRadioButtonMenuItem getMenuRadioButton(int i) {
		if ((i >= 0) && (i < devConfigState.length)) {
			// The item is created on first request and reused afterwards, so every caller shares
			// its selected state.
			if (devSelMenu[i] == null) {
				devSelMenu[i] = new JRadioButtonMenuItem(devConfigState[i]);
				devSelMenu[i].setToolTipText(TOOLTIP_POLYX);
			}
			return devSelMenu[i];
		}
		return null;
	}
}
