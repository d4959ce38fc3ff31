package com.renvavia.kpcontroler.main;

import static com.renvavia.kpcontroler.SwingDriver.button;
import static com.renvavia.kpcontroler.SwingDriver.find;
import static com.renvavia.kpcontroler.SwingDriver.onEdt;
import static com.renvavia.kpcontroler.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

class RunApplicationTest {

	/** starts the program as a user does and returns its window */
	static JFrame start(String... args) throws Exception {
		String mode = args.length > 0 ? "Power user" : "Normal user";
		RunApplication.main(args);
		return waitFor(() -> {
			for (Frame frame : Frame.getFrames())
				if (frame.isShowing() && frame.getTitle().contains(mode))
					return (JFrame) frame;
			return null;
		});
	}

	@Test
	void startsInNormalAndPowerUserMode() throws Exception {
		JFrame normal = start();
		assertTrue(normal.getTitle().matches("Keyprocessor hardware Control application v<development> Normal user \u00a9\\d{4}"),
				normal.getTitle());
		assertNotNull(button(normal, JRadioButton.class, "Polyx device"));
		assertNotNull(button(normal, JRadioButton.class, "Pluto device"));
		assertNotNull(button(normal, JButton.class, "Configure device"));
		assertNull(find(normal, JRadioButton.class, b -> b.getText().equals("Keystore tool")));
		onEdt(normal::dispose);

		JFrame power = start("poweruser");
		assertTrue(power.getTitle().matches("Keyprocessor hardware Control application v<development> Power user \u00a9\\d{4}"),
				power.getTitle());
		assertNotNull(button(power, JRadioButton.class, "Keystore tool"));
		assertNotNull(button(power, JButton.class, "Create keystore"));
		onEdt(power::dispose);
	}

	@Test
	void devicesMenuOpensEachPaneAndReturnsToMainMenu() throws Exception {
		JFrame frame = start("development");
		JMenu devices = frame.getJMenuBar().getMenu(0);
		assertEquals("Devices", devices.getText());
		for (String device : new String[] { "Polyx device", "Pluto device", "Keystore tool" })
			assertNotNull(button(devices, JMenu.class, device));

		onEdt(() -> button(button(devices, JMenu.class, "Keystore tool"), JMenuItem.class, "Create keystore").doClick());
		assertNotNull(button(frame, JButton.class, "Get Keystore"));
		assertNull(find(frame, JRadioButton.class, b -> b.getText().equals("Polyx device")));

		onEdt(() -> button(devices, JMenuItem.class, "Main Menu").doClick());
		assertNotNull(button(frame, JRadioButton.class, "Polyx device"));
		assertNull(find(frame, JButton.class, b -> b.getText().equals("Get Keystore")));
		onEdt(frame::dispose);
	}
}
