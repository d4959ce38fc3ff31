/*
 * Drives the whole program through SwingDriver against a DeviceStandIn on the loopback address.
 * loggingTab fills in host, port and password, command types into the command field and presses
 * send, and waitForText polls the console pane. Tests cover connecting and closing, the Settings
 * menu, replies split by a relay, and the messages for refused input.
 */
package com.renvavia.kpcontroler.settings;

import static com.renvavia.kpcontroler.SwingDriver.afterLabel;
import static com.renvavia.kpcontroler.SwingDriver.answerMessage;
import static com.renvavia.kpcontroler.SwingDriver.button;
import static com.renvavia.kpcontroler.SwingDriver.chooseDevice;
import static com.renvavia.kpcontroler.SwingDriver.chooseFile;
import static com.renvavia.kpcontroler.SwingDriver.clickLater;
import static com.renvavia.kpcontroler.SwingDriver.find;
import static com.renvavia.kpcontroler.SwingDriver.onEdt;
import static com.renvavia.kpcontroler.SwingDriver.startProgram;
import static com.renvavia.kpcontroler.SwingDriver.waitFor;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.tab;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.renvavia.kpcontroler.DeviceStandIn;

class IpcCommInterfaceTest {

	@TempDir
	File dir;

	JFrame frame;
	Component console;
	JTextPane text;

	/** the Polyx configuration's logging tab, with host, port and password filled in */
	void loggingTab(String host, String port, String password) throws Exception {
		frame = startProgram();
		chooseDevice(frame, "Polyx device", "Configuration");
		console = tab(frame.getContentPane(), "logging");
		text = find(console, JTextPane.class, t -> true);
		onEdt(() -> {
			afterLabel(console, "Host:", JTextField.class).setText(host);
			afterLabel(console, "Port:", JTextField.class).setText(port);
			afterLabel(console, "Password:", JPasswordField.class).setText(password);
		});
	}

	void waitForText(String end) throws Exception {
		// Checks only the end of the pane, because earlier output stays above each new reply.
		waitFor(() -> text.getText().endsWith(end));
	}

	void command(String command) throws Exception {
		onEdt(() -> {
			// The tooltip tells the command field apart from the host and port fields in the same
			// tab.
			find(console, JTextField.class, f -> f.getToolTipText() != null && f.getToolTipText().startsWith("Communication")).setText(command);
			button(console, JButton.class, "send").doClick();
		});
	}

	JMenuItem setting(String name) {
		return button(frame.getJMenuBar(), JMenuItem.class, name);
	}

	@Test
	void showsTheDevicesConsoleAndSavesIt() throws Exception {
		try (DeviceStandIn device = new DeviceStandIn("s3cret")) {
			loggingTab("127.0.0.1", String.valueOf(device.port), "s3cret");
			assertEquals("Settings", frame.getJMenuBar().getMenu(1).getText());
			JButton connect = button(console, JButton.class, "Connect");
			onEdt(() -> connect.doClick());
			waitForText("IPC version 1.0 \n");
			command("status");
			waitForText(">> status\nunknown command: status\n");

			File log = new File(dir, "console.log");
			onEdt(() -> setting("Continuous Save").doClick());
			// Save log opens a modal file chooser, so it is clicked later and chooseFile answers
			// it.
			clickLater(setting("Save log"));
			chooseFile(log);
			command("reboot");
			waitForText("unknown command: reboot\n");
			// With Continuous Save on, the reboot command and its reply are in the file too, so it
			// matches the whole pane.
			assertEquals(text.getText(), Files.readString(log.toPath()));

			onEdt(() -> setting("Clear log").doClick());
			assertEquals("", text.getText());
			onEdt(() -> connect.doClick());
			// The button toggles: clicking it while connected closes the connection and puts the
			// label back to "Connect".
			assertEquals("Connect", connect.getText());
			onEdt(() -> connect.doClick());
			waitForText("IPC version 1.0 \n");
			assertEquals("Close", connect.getText());

			chooseDevice(frame, "Pluto device", "Configuration");
			// Choosing the other device's configuration takes the Settings menu away.
			assertNull(find(frame.getJMenuBar(), JMenu.class, m -> m.getText().equals("Settings")));
			onEdt(frame::dispose);
		}
	}

	/** a port that passes the device's data on to the program in 32-byte pieces, as a network may deliver it */
	static int relayInPieces(int devicePort) throws Exception {
		// Port 0 takes any free port, on the loopback address with a backlog of 1.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread relay = new Thread(() -> {
			try (server; Socket program = server.accept(); Socket device = new Socket(server.getInetAddress(), devicePort)) {
				Thread toDevice = new Thread(() -> {
					try {
						// The other direction, program to device, is copied unchanged on its own
						// thread.
						program.getInputStream().transferTo(device.getOutputStream());
					} catch (Exception e) {
					}
				});
				toDevice.setDaemon(true);
				toDevice.start();
				InputStream in = device.getInputStream();
				OutputStream out = program.getOutputStream();
				byte[] piece = new byte[32];
				// Each read takes at most 32 bytes, and a 20 ms pause follows each write, so the
				// program receives many small pieces; the loop ends when the device closes.
				for (int n; (n = in.read(piece)) > 0; Thread.sleep(20))
					out.write(piece, 0, n);
			} catch (Exception e) {
			}
		});
		relay.setDaemon(true);
		relay.start();
		return server.getLocalPort();
	}

	@Test
	void repliesThatArriveInPiecesAreShownWhole() throws Exception {
		try (DeviceStandIn device = new DeviceStandIn("s3cret")) {
			loggingTab("127.0.0.1", String.valueOf(relayInPieces(device.port)), "s3cret");
			onEdt(() -> button(console, JButton.class, "Connect").doClick());
			// The reply holds "unknown command: " plus the 3000 characters, at least 3018 bytes,
			// so it reaches the program in at least 95 pieces.
			command("x".repeat(3000));
			// The whole pane must hold the greeting, the echo and the reply, each on one line, so
			// no piece starts a line of its own.
			waitFor(() -> text.getText().matches(
					"keyprocessor device stand-in, IPC version 1.0 *\n>> x{3000}\nunknown command: x{3000} *\n"));
			onEdt(frame::dispose);
		}
	}

	@Test
	void mistakesAreRefusedWithTheirMessages() throws Exception {
		try (DeviceStandIn device = new DeviceStandIn("s3cret")) {
			loggingTab("127.0.0.1", String.valueOf(device.port), "wrong");
			JButton connect = button(console, JButton.class, "Connect");
			// The connect click opens a message dialog, so it is made later, and answerMessage
			// reads and closes the dialog.
			clickLater(connect);
			assertEquals("Could not connect to device!", answerMessage());

			onEdt(() -> afterLabel(console, "Password:", JPasswordField.class).setText(""));
			clickLater(connect);
			assertEquals("Cannot connect with no password!", answerMessage());

			// The password is still empty here, yet the port message comes, so the port is checked
			// before the password.
			onEdt(() -> afterLabel(console, "Port:", JTextField.class).setText("0"));
			clickLater(connect);
			assertEquals("The port number specified is out of bounds!", answerMessage());

			// Likewise the host is checked before the port, and a host name such as "localhost" is
			// refused.
			onEdt(() -> afterLabel(console, "Host:", JTextField.class).setText("localhost"));
			clickLater(connect);
			assertEquals("The IP address specified is invalid!", answerMessage());

			JTextField memory = find(frame.getJMenuBar(), JTextField.class, f -> true);
			for (String value : new String[] { "0", "lots" }) {
				onEdt(() -> memory.setText(value));
				// the field loses the focus
				SwingUtilities.invokeLater(() -> {
					for (FocusListener listener : memory.getFocusListeners())
						listener.focusLost(new FocusEvent(memory, FocusEvent.FOCUS_LOST));
				});
				assertTrue(answerMessage().endsWith("resetting to old value!"));
				// Neither refused value sticks, and the field shows its previous value again.
				assertEquals("20971520", onEdt(() -> memory.getText()));
			}
			onEdt(frame::dispose);
		}
	}
}
