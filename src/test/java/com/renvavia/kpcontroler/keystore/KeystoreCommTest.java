/*
 * Tests the keystore tool against a device process started by DeviceStandIn. It covers fetching a
 * keystore file for entered keys, the messages shown for bad input, and adding and removing key
 * rows. keystoreTool starts the program in power user mode, opens the Create keystore pane and
 * fills in the connection fields. rows finds the pane's key rows in component order, and key fills
 * one of them.
 */
package com.renvavia.kpcontroler.keystore;

import static com.renvavia.kpcontroler.SwingDriver.afterLabel;
import static com.renvavia.kpcontroler.SwingDriver.answerMessage;
import static com.renvavia.kpcontroler.SwingDriver.button;
import static com.renvavia.kpcontroler.SwingDriver.chooseDevice;
import static com.renvavia.kpcontroler.SwingDriver.chooseFile;
import static com.renvavia.kpcontroler.SwingDriver.clickLater;
import static com.renvavia.kpcontroler.SwingDriver.onEdt;
import static com.renvavia.kpcontroler.SwingDriver.startProgram;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.renvavia.kpcontroler.DeviceStandIn;
import com.renvavia.kpcontroler.settings.IpcComm;

class KeystoreCommTest {

	@TempDir
	File dir;

	static List<KPkeyStorage> rows(Container root) {
		List<KPkeyStorage> rows = new ArrayList<KPkeyStorage>();
		// Stops at each KPkeyStorage and descends into every other container, so rows are
		// collected in layout order.
		for (Component c : root.getComponents())
			if (c instanceof KPkeyStorage)
				rows.add((KPkeyStorage) c);
			else if (c instanceof Container)
				rows.addAll(rows((Container) c));
		return rows;
	}

	/** the keystore tool's pane with host, port and password filled in */
	static Component keystoreTool(int port, String password) throws Exception {
		// Power user mode is needed because the Keystore tool is not offered to normal users.
		JFrame frame = startProgram("poweruser");
		chooseDevice(frame, "Keystore tool", "Create keystore");
		Component pane = frame.getContentPane();
		onEdt(() -> {
			afterLabel(pane, "Host:", JTextField.class).setText("127.0.0.1");
			afterLabel(pane, "Port:", JTextField.class).setText(String.valueOf(port));
			afterLabel(pane, "Password:", JPasswordField.class).setText(password);
		});
		return pane;
	}

	static void key(Component pane, int row, String name, String data) throws Exception {
		onEdt(() -> rows((Container) pane).get(row).setData(name, data));
	}

	@Test
	void getKeystoreSavesTheDevicesKeystoreForTheKeys() throws Exception {
		try (DeviceStandIn device = new DeviceStandIn("s3cret")) {
			Component pane = keystoreTool(device.port, "s3cret");
			// The pane starts with one key row; this click adds a second one, for gate.
			onEdt(() -> button(pane, JButton.class, "add new key entry").doClick());
			key(pane, 0, "door", "00112233445566778899aabbccddeeff");
			// long enough for a reply over two packets
			key(pane, 1, "gate", "0102".repeat(600));

			clickLater(button(pane, JButton.class, "Get Keystore"));
			chooseFile(new File(dir, "site"));
			assertTrue(answerMessage().startsWith("Keytool successfully saved as:"));

			// The expected file starts with the bytes KTL1 and a one-byte key count. Each key then
			// follows as its name in writeUTF form (two-byte length, then bytes), a two-byte data
			// length and the raw bytes of its hex text. i * 0x11 gives 00, 11 … ff, the 16 bytes
			// of door.
			ByteArrayOutputStream expected = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(expected);
			data.writeBytes("KTL1");
			data.writeByte(2);
			data.writeUTF("door");
			data.writeShort(16);
			for (int i = 0; i < 16; i++)
				data.writeByte(i * 0x11);
			data.writeUTF("gate");
			data.writeShort(1200);
			for (int i = 0; i < 600; i++)
				data.write(new byte[] { 1, 2 });
			// Get Keystore adds the .ktl extension to the chosen name site.
			assertArrayEquals(expected.toByteArray(), Files.readAllBytes(new File(dir, "site.ktl").toPath()));
		}
	}

	@Test
	void mistakesAreRefusedWithTheirMessages() throws Exception {
		try (DeviceStandIn device = new DeviceStandIn("s3cret")) {
			// Connects directly through IpcComm, not through the pane, to check that a password
			// other than s3cret makes connect return false.
			assertFalse(new IpcComm().connect("127.0.0.1", device.port, "wrong"), "a wrong password is refused");

			Component pane = keystoreTool(device.port, "s3cret");
			JButton get = button(pane, JButton.class, "Get Keystore");
			clickLater(get);
			// The only key row is still empty, so the keystore data cannot be built.
			assertEquals("Could not generate keystore dialog data", answerMessage());

			key(pane, 0, "door", "0g");
			clickLater(get);
			assertEquals("An error -1 was returned\nkey door has no valid hexadecimal data", answerMessage());

			// Each later step keeps the earlier bad values. So the empty password is reported
			// while door is still bad, the port 70000, above 65535, is reported while the password
			// is empty, and the host is reported while the port is out of range.
			onEdt(() -> afterLabel(pane, "Password:", JPasswordField.class).setText(""));
			clickLater(get);
			assertEquals("Cannot connect with no password!", answerMessage());

			onEdt(() -> afterLabel(pane, "Port:", JTextField.class).setText("70000"));
			clickLater(get);
			assertEquals("The port number specified is out of bounds!", answerMessage());

			onEdt(() -> afterLabel(pane, "Host:", JTextField.class).setText("127.0.1"));
			clickLater(get);
			assertEquals("The IP address specified is invalid!", answerMessage());
		}
	}

	@Test
	void keyRowsAreAddedRemovedAndRenumberedAsExported() throws Exception {
		KeystoreScrollKeyPane keys = onEdt(() -> new KeystoreScrollKeyPane());
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("keystore"));
		String exported = onEdt(() -> {
			// One starting row plus two added gives k0, k1 and k2. Removing row 1 leaves k0 and
			// k2. The new row becomes k3. Removing row 1 again leaves k0 and k3, whose data 00 and
			// 03 export as 0003.
			keys.addItem();
			keys.addItem();
			List<KPkeyStorage> rows = rows(keys);
			for (int i = 0; i < 3; i++)
				rows.get(i).setData("k" + i, "0" + i);
			button(rows.get(1), JButton.class, "remove").doClick();
			keys.addItem();
			rows(keys).get(2).setData("k3", "03");
			// the row that moved up took the removed row's number
			button(rows(keys).get(1), JButton.class, "remove").doClick();
			keys.exportXMLPaneItems(doc, doc.getDocumentElement());
			return doc.getDocumentElement().getTextContent();
		});
		assertEquals("0003", exported);
		assertEquals(2, rows(keys).size());
	}
}
