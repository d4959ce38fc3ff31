/*
 * Starts the whole program in normal, power user and development modes. It checks the window title
 * and which device choices each mode offers. It also checks that the Devices menu swaps the
 * content pane between device panes and back to the main menu.
 */
package com.renvavia.kpcontroler.main;

import static com.renvavia.kpcontroler.SwingDriver.button;
import static com.renvavia.kpcontroler.SwingDriver.find;
import static com.renvavia.kpcontroler.SwingDriver.onEdt;
import static com.renvavia.kpcontroler.SwingDriver.chooseDevice;
import static com.renvavia.kpcontroler.SwingDriver.startProgram;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class RunApplicationTest {

	@Test
	void startsInNormalAndPowerUserMode() throws Exception {
		JFrame normal = startProgram();
		assertTrue(normal.getTitle().matches("Keyprocessor hardware Control application v<development> Normal user \u00a9\\d{4}"),
				normal.getTitle());
		assertNotNull(button(normal, JRadioButton.class, "Polyx device"));
		assertNotNull(button(normal, JRadioButton.class, "Pluto device"));
		assertNotNull(button(normal, JButton.class, "Configure device"));
		// find returns null instead of failing, so it is used where a control must be absent;
		// normal users get no Keystore tool.
		assertNull(find(normal, JRadioButton.class, b -> b.getText().equals("Keystore tool")));
		onEdt(normal::dispose);

		JFrame power = startProgram("poweruser");
		assertTrue(power.getTitle().matches("Keyprocessor hardware Control application v<development> Power user \u00a9\\d{4}"),
				power.getTitle());
		assertNotNull(button(power, JRadioButton.class, "Keystore tool"));
		assertNotNull(button(power, JButton.class, "Create keystore"));
		onEdt(power::dispose);
	}

	@Test
	void devicesMenuOpensEachPaneAndReturnsToMainMenu() throws Exception {
		// Development mode lists all three devices under Devices, the Keystore tool included.
		JFrame frame = startProgram("development");
		JMenu devices = frame.getJMenuBar().getMenu(0);
		assertEquals("Devices", devices.getText());
		for (String device : new String[] { "Polyx device", "Pluto device", "Keystore tool" })
			assertNotNull(button(devices, JMenu.class, device));

		chooseDevice(frame, "Polyx device", "Configuration");
		assertNotNull(find(frame, JTabbedPane.class, t -> t.indexOfTab("Reader 1") >= 0));
		chooseDevice(frame, "Pluto device", "Configuration");
		assertNotNull(find(frame, JTabbedPane.class, t -> t.indexOfTab("Orion 4") >= 0));
		// Each choice replaces the previous pane, so the Polyx reader tabs are gone once the Pluto
		// pane shows.
		assertNull(find(frame, JTabbedPane.class, t -> t.indexOfTab("Reader 1") >= 0));
		chooseDevice(frame, "Keystore tool", "Create keystore");
		assertNotNull(button(frame, JButton.class, "Get Keystore"));
		assertNull(find(frame, JTabbedPane.class, t -> t.indexOfTab("Orion 4") >= 0));

		// Main Menu brings back the device radio buttons and removes the keystore pane.
		onEdt(() -> button(devices, JMenuItem.class, "Main Menu").doClick());
		assertNotNull(button(frame, JRadioButton.class, "Polyx device"));
		assertNull(find(frame, JButton.class, b -> b.getText().equals("Get Keystore")));
		onEdt(frame::dispose);
	}
}
