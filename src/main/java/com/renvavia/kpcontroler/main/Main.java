/*
 * Builds the main window contents: a device-selection panel and a menu bar with a Devices menu.
 * Power-user mode adds a third entry, the keystore tool, at devices[2]. Choosing a radio button
 * sets currentDevice, and the configure or create button then asks that device for its
 * configuration pane, which setMainFrame puts in place of the selection panel. deselectDevice is
 * the way back: it clears the choice, trims the menu bar and shows the selection panel again.
 * mainPane, devicePane, mainBar and currentDevice are shared by all these paths, so mainPane and
 * mainImage must exist before deselectDevice first runs.
 */
package com.renvavia.kpcontroler.main;

import com.renvavia.kpcontroler.device.KPDevice;
import com.renvavia.kpcontroler.device.KeystoreTool;
import com.renvavia.kpcontroler.device.PlutoDevice;
import com.renvavia.kpcontroler.device.PolyxDevice;
import com.renvavia.kpcontroler.settings.AppletSettings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class Main {

	private AppletSettings kpSettings;
	private ImageIcon kpLogo = null;
	private KPDevice[] devices = null;
	private JPanel mainPane = null;
	private JPanel devicePane = null;
	private ButtonGroup devicePaneButtons = new ButtonGroup();
	private JLabel mainImage = null;
	private JMenuBar mainBar = null;
	private JMenu devicesMenu = null;
	private ButtonGroup[] deviceButtons = null;
	private JMenu[] deviceSubMenu = null;
	private JMenuItem deselect = null;
	private JRadioButton btnPolyx = null;
	private JRadioButton btnPluto = null;
	private JRadioButton btnKeytool = null;
	private JButton btnDeviceConfiguration = null;
	private JButton btnMakeKeytool = null;
	private KPDevice currentDevice = null;

	/**
	 * The devices array fixes the index of each device, which the buttons and menu listeners rely
	 * on. The two helper arrays are sized to the same length.
	 */
	public Main(AppletSettings kpSettings) {
		this.kpSettings = kpSettings;
		if (kpSettings.isPowerUserMode()) {
			devices = new KPDevice[] { new PolyxDevice(kpSettings),
					new PlutoDevice(kpSettings), new KeystoreTool(kpSettings) };
			deviceButtons = new ButtonGroup[3];
			deviceSubMenu = new JMenu[3];
		} else {
			devices = new KPDevice[] { new PolyxDevice(kpSettings),
					new PlutoDevice(kpSettings) };
			deviceButtons = new ButtonGroup[2];
			deviceSubMenu = new JMenu[2];
		}
	}

	/**
	 * Simple-mode panel with only the two hardware devices. btnKeytool stays null here, which is
	 * why the listeners check it before use.
	 */
	private JPanel getSimpleDevicePane() {
		if (devicePane == null) {
			devicePane = new JPanel();
			devicePane.setLayout(new MigLayout("fill,wrap 3"));
			kpLogo = createImageIcon("/images/Keyprocessor.png",
					"Keyprocessor logo");
			if (kpLogo != null) {
				mainImage = new JLabel(kpLogo);
			} else {
				mainImage = new JLabel("keyprocessor logo");
			}
			devicePane.add(mainImage, "align right,top,spanx 2,wrap");
			devicePane.add(new JLabel("Please select the device you would like to manage"), "wrap");
			btnPolyx = new JRadioButton("Polyx device");
			btnPolyx.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (btnPolyx.isSelected()) {
						// btnDeviceConfiguration is created further down. This works because the
						// listener can only fire after the whole panel has been built.
						btnDeviceConfiguration.setEnabled(true);
						currentDevice = devices[0];
						mainImage.setIcon(devices[0].getDeviceImage());
						if (btnPluto != null) btnPluto.setSelected(false);
						if (btnKeytool !=null) btnKeytool.setSelected(false);
					}
				}
			});
			btnPluto = new JRadioButton("Pluto device");
			btnPluto.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (btnPluto.isSelected()) {
						btnDeviceConfiguration.setEnabled(true);
						currentDevice = devices[1];
						mainImage.setIcon(devices[1].getDeviceImage());
						if (btnPolyx != null) btnPolyx.setSelected(false);
						if (btnKeytool !=null) btnKeytool.setSelected(false);
					}
				}
			});
			devicePane.add(btnPolyx,"wrap");
			devicePane.add(btnPluto,"wrap");
			devicePaneButtons.add(btnPolyx);
			devicePaneButtons.add(btnPluto);
			btnDeviceConfiguration = new JButton("Configure device");
			btnDeviceConfiguration.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					loadDeviceConfig(currentDevice);
				}
			});
			devicePane.add(btnDeviceConfiguration,"pushy,center, bottom");
			// devicePane is already assigned at this point, so the nested setMainFrame(devicePane)
			// shows it rather than taking the null branch back into deselectDevice, which would
			// recurse.
			deselectDevice();
		}
		return (devicePane);
	}
	
	/**
	 * Power-user panel that adds a keystore-tool radio button and a create button. Each choice
	 * enables only the button that fits it.
	 */
	private JPanel getDevicePane() {
		if (devicePane == null) {
			devicePane = new JPanel();
			devicePane.setLayout(new MigLayout("fill,wrap 3"));
			kpLogo = createImageIcon("/images/Keyprocessor.png",
					"Keyprocessor logo");
			if (kpLogo != null) {
				mainImage = new JLabel(kpLogo);
			} else {
				mainImage = new JLabel("keyprocessor logo");
			}
			devicePane.add(mainImage, "align right,top,spanx 2,wrap");
			devicePane.add(new JLabel("Please select the device you would like to manage"), "wrap");
			btnPolyx = new JRadioButton("Polyx device");
			btnPolyx.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (btnPolyx.isSelected()) {
						btnDeviceConfiguration.setEnabled(true);
						btnMakeKeytool.setEnabled(false);
						currentDevice = devices[0];
						mainImage.setIcon(devices[0].getDeviceImage());
						if (btnPluto != null) btnPluto.setSelected(false);
						if (btnKeytool !=null) btnKeytool.setSelected(false);
					}
				}
			});
			btnPluto = new JRadioButton("Pluto device");
			btnPluto.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (btnPluto.isSelected()) {
						btnDeviceConfiguration.setEnabled(true);
						btnMakeKeytool.setEnabled(false);
						currentDevice = devices[1];
						mainImage.setIcon(devices[1].getDeviceImage());
						if (btnPolyx != null) btnPolyx.setSelected(false);
						if (btnKeytool !=null) btnKeytool.setSelected(false);
					}
				}
			});
			btnKeytool = new JRadioButton("Keystore tool");
			btnKeytool.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (btnKeytool.isSelected()) {
						// The keystore tool has no device image, so the logo is shown instead.
						// Both buttons call the same loadDeviceConfig on currentDevice.
						btnDeviceConfiguration.setEnabled(false);
						btnMakeKeytool.setEnabled(true);
						currentDevice = devices[2];
						mainImage.setIcon(kpLogo);
						if (btnPluto != null) btnPluto.setSelected(false);
						if (btnPolyx !=null) btnPolyx.setSelected(false);
					}
				}
			});
			devicePane.add(btnPolyx,"wrap");
			devicePane.add(btnPluto,"wrap");
			devicePane.add(btnKeytool,"wrap");
			devicePaneButtons.add(btnPolyx);
			devicePaneButtons.add(btnPluto);
			devicePaneButtons.add(btnKeytool);
			btnDeviceConfiguration = new JButton("Configure device");
			btnDeviceConfiguration.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					loadDeviceConfig(currentDevice);
				}
			});
			btnMakeKeytool = new JButton("Create keystore");
			btnMakeKeytool.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					loadDeviceConfig(currentDevice);
				}
			});
			devicePane.add(btnDeviceConfiguration,"pushy,center, bottom");
			devicePane.add(btnMakeKeytool,"pushy, center, spanx 2, bottom");
			deselectDevice();
		}
		return (devicePane);
	}
	
	/**
	 * mainPane is created before the device panel because the device panel's call to
	 * deselectDevice goes through setMainFrame, which only fills mainPane when it is non-null.
	 */
	public JPanel getMainPane() {
		if (mainPane == null) {
			mainPane = new JPanel();
			mainPane.setLayout(new MigLayout("fill"));
			
			if (kpSettings.isPowerUserMode()){
				getDevicePane();
			} else {
				getSimpleDevicePane();
			}	
		}
		return (mainPane);
	}

	/**
	 * Each call returns a new scroll pane wrapping the same mainPane.
	 */
	public JScrollPane getScrollPane() {
		JScrollPane pane = new JScrollPane(getMainPane());
		return (pane);
	}

	/**
	 * Replaces whatever is shown with innerFrame. A null innerFrame, for example a device that
	 * returns no configuration pane, leaves the current contents and falls back to the selection
	 * state.
	 */
	private void setMainFrame(Component innerFrame) {
		if ((mainPane != null)&&(innerFrame!=null)) {
			mainPane.removeAll();
			mainPane.add(innerFrame, "top,grow");
			mainPane.repaint();
			mainPane.revalidate();
		}
		if (innerFrame == null) {
			deselectDevice();
		}
	}

	/**
	 * Reached from the Devices menu. Like loadDeviceConfig, it resets the menu bar, enables the
	 * Devices menu and shows the pane the device builds around mainBar, which may be null if the
	 * bar was never created.
	 */
	private void loadDeviceTypeString(KPDevice device, String menuItemText) {
		if (device != null) {
			resetMainBar();
			if (devicesMenu != null)
				devicesMenu.setEnabled(true);
			setMainFrame(device.initDeviceConfigPane(mainBar));
		}
	}
	
	private void loadDeviceConfig(KPDevice device) {

		if (device != null) {
			resetMainBar();
			if (devicesMenu != null)
				devicesMenu.setEnabled(true);
			setMainFrame(device.initDeviceConfigPane(mainBar));
		}
	}

	/**
	 * Clearing the button group alone fires no action events, so currentDevice is reset here by
	 * hand.
	 */
	private void deselectDevice() {
		devicePaneButtons.clearSelection();
		currentDevice = null;
		resetMainBar();
		setMainFrame(devicePane);
	}

	/**
	 * Removes every menu after index 0, from the end so indices stay valid: with a count of 3,
	 * index 2 goes first, then index 1. It then clears the radio selections in every device
	 * submenu and restores the logo. mainImage must already exist.
	 */
	private void resetMainBar() {
		if ((mainBar != null) && (mainBar.getComponentCount() > 1)) {
			// keep only the first (devices) menu
			for (int p = mainBar.getComponentCount() - 1; p >= 1; p--) {
				mainBar.remove(p);
			}
		}
		if (deviceButtons != null) {
			for (int p = 0; p < deviceButtons.length; p++) {
				if (deviceButtons[p] != null)
					deviceButtons[p].clearSelection();
			}
		}

		mainImage.setIcon(kpLogo);
		mainImage.repaint();
	}

	/**
	 * Builds one submenu per device, in devices order, so deviceSubMenu[d] always belongs to
	 * devices[d]. A separator and a Main Menu item that returns to device selection follow.
	 */
	private JMenu getDevicesMenu() {
		if (devicesMenu == null) {
			devicesMenu = new JMenu("Devices");
			/*
			 * Set up the devices menu
			 */
			for (int p = 0; p < devices.length; p++) {
				// Set up a listener for the sub items
				ActionListener deviceListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Finds which submenu holds the clicked item. The submenu index is the
						// device index.
						for (int d = 0; d < deviceSubMenu.length; d++) {
							for (int dd = 0; dd < deviceSubMenu[d]
									.getItemCount(); dd++) {
								if (deviceSubMenu[d].getItem(dd) == e
										.getSource()) {
									loadDeviceTypeString(devices[d],
											deviceSubMenu[d].getItem(dd)
													.getText());
									return;
								}
							}
						}
						// Reached only when the event source is in none of the submenus.
						deselectDevice();
					}
				};
				// Set up device sub menu
				deviceButtons[p] = new ButtonGroup();
				deviceSubMenu[p] = new JMenu(devices[p].getDeviceName());
				JRadioButtonMenuItem menuRadioButton = null;
				// Asks each device for at most two radio items, indices 0 and 1, and skips null
				// ones.
				for (int pp = 0; pp < 2; pp++) {
					menuRadioButton = devices[p].getMenuRadioButton(pp);
					if (menuRadioButton != null) {
						deviceButtons[p].add(menuRadioButton);
						deviceSubMenu[p].add(menuRadioButton);
						// Add a listener to the radio button menu
						menuRadioButton.addActionListener(deviceListener);
					}
				}
				// add the new sub menu
				devicesMenu.add(deviceSubMenu[p]);
			}
			devicesMenu.addSeparator();
			ActionListener deselectListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					deselectDevice();
				}
			};
			deselect = new JMenuItem("Main Menu");
			deselect.addActionListener(deselectListener);
			devicesMenu.add(deselect);
		}
		return (devicesMenu);
	}

	/**
	 * The Devices menu is always component 0, which resetMainBar relies on to keep it.
	 */
	public JMenuBar getMainMenuBar() {
		if (mainBar == null) {
			mainBar = new JMenuBar();
			mainBar.add(getDevicesMenu());
		}
		return (mainBar);
	}

	/**
	 * Looks the resource up on the classpath first, then falls back to a path relative to the
	 * working directory. Any non-null path therefore yields a non-null icon, even if its image
	 * cannot be loaded.
	 */
	protected ImageIcon createImageIcon(String path, String description) {
		URL imgURL = null;
		if (path == null)
			return (null);
		imgURL = getClass().getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		} else {
			ImageIcon imgicon = new ImageIcon("." + path);
			return (imgicon);
		}
	}
}
