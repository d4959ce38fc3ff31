/*
 * Exposes the keystore-creation tool through the same device interface as the hardware devices, so
 * it can sit in the device menu and supply a main pane. The constructor builds a KeystoreComm with
 * default port 19999, which pre-fills that panel's port field. initDeviceConfigPane hands back the
 * panel the KeystoreComm built.
 */
package com.renvavia.kpcontroler.device;

import com.renvavia.kpcontroler.keystore.KeystoreComm;
import com.renvavia.kpcontroler.settings.AppletSettings;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

public class KeystoreTool extends KPDevice {
	private KeystoreComm keystorePanel;

	private static String[] devConfigState = new String[] { KPDevice.CREATE_KEYSTORE };
	/**
	 * Holds one lazily created radio item per entry of devConfigState, so only index 0 exists.
	 */
	private JRadioButtonMenuItem[] devSelMenu = new JRadioButtonMenuItem[devConfigState.length];

	public KeystoreTool(AppletSettings settings) {
		keystorePanel = new KeystoreComm(settings, 19999);
	}

	@Override
	public String getDeviceName() {
		return KEYTOOL;
	}

	@Override
	public String getToolTip() {
		return KEYTOOL;
	}

	@Override
	public ImageIcon getDeviceImage() {
		java.net.URL imgURL = getClass().getResource("/images/Keyprocessor.png");
		if (imgURL != null)
			return new ImageIcon(imgURL, "Keyprocessor logo");
		// Reached when the image is not on the classpath; the icon is then loaded from a file
		// under the working directory.
		return new ImageIcon("./images/Keyprocessor.png", "Keyprocessor logo");
	}

	@Override
	public JRadioButtonMenuItem getMenuRadioButton(int i) {
		if ((i >= 0) && (i < devConfigState.length)) {
			// The item is created on first request and reused afterwards, so every caller shares
			// its selected state.
			if (devSelMenu[i] == null) {
				devSelMenu[i] = new JRadioButtonMenuItem(devConfigState[i]);
				devSelMenu[i].setToolTipText(getToolTip());
			}
			return devSelMenu[i];
		}
		return null;
	}

	@Override
	public Component initDeviceConfigPane(JMenuBar menuBar) {
		// The entry can only be marked selected if getMenuRadioButton has already created it;
		// otherwise this step does nothing.
		if (devSelMenu[0] != null) {
			devSelMenu[0].setSelected(true);
		}

		if (keystorePanel != null)
			return keystorePanel.getMainClassPane();
		else
			return (new JPanel());
	}

}
