package com.renvavia.kpcontroler.configuration.polyx;

import static com.renvavia.kpcontroler.SwingDriver.answerMessage;
import static com.renvavia.kpcontroler.SwingDriver.button;
import static com.renvavia.kpcontroler.SwingDriver.chooseDevice;
import static com.renvavia.kpcontroler.SwingDriver.chooseFile;
import static com.renvavia.kpcontroler.SwingDriver.clickLater;
import static com.renvavia.kpcontroler.SwingDriver.find;
import static com.renvavia.kpcontroler.SwingDriver.onEdt;
import static com.renvavia.kpcontroler.SwingDriver.startProgram;
import static com.renvavia.kpcontroler.SwingDriver.waitFor;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.cdata;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.check;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.combo;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.element;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.entries;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.load;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.open;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.save;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.select;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.tab;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.xml;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class PolyxConfigurationTest {

	@TempDir
	File dir;

	static JComboBox<?> tipCombo(Component root, String tip) {
		return find(root, JComboBox.class, c -> tip.equals(c.getToolTipText()));
	}

	@Test
	void savesEveryPanelToTazAndOpensItInANewProgram() throws Exception {
		File protocol = new File(dir, "custom.xml");
		Files.writeString(protocol.toPath(), "<?xml version=\"1.0\"?><protocol name=\"custom\"/>");
		File keystore = new File(dir, "keys.ktl");
		Files.write(keystore.toPath(), new byte[] { 1, 2, 3, 0, (byte) 0xff });

		JFrame frame = startProgram();
		chooseDevice(frame, "Polyx device", "Configuration");
		Component pane = frame.getContentPane();

		JPasswordField password = find(tab(pane, "General"), JPasswordField.class, p -> true);
		onEdt(() -> password.setText("s3cret"));

		Component reader1 = tab(pane, "Reader 1");
		select(combo(reader1, 0, "none"), "Sirius (801-5050)");
		select(tipCombo(reader1, "Baudrate (in BPS)"), "38400");
		select(tipCombo(reader1, "Parity (None, Even or Odd)"), "e");
		select(tipCombo(reader1, "number of bits (5-8)"), "7");
		select(tipCombo(reader1, "number of stop bits (1 or 2)"), "2");
		check(reader1, "Enable Green LED when iProtect sends command: ActiveLED", true);
		check(reader1, "Enable Green LED when iProtect sends command: AccessLED", false);
		check(reader1, "Use only one LED", false);
		check(reader1, "Enable reader buzzer", false);
		select(combo(reader1, 0, "<<Custom"), "MifareDESFire");

		Component reader2 = tab(pane, "Reader 2");
		select(combo(reader2, 0, "none"), "SmartID t=cl");
		load(reader2, "Protocol", protocol);
		load(reader2, "Keystore", keystore);

		Component reader3 = tab(pane, "Reader 3");
		select(combo(reader3, 0, "none"), "STX/ETX");
		load(reader3, "Protocol", protocol);
		// the loaded files stay when the pane leaves the window and comes back
		onEdt(() -> button(frame.getJMenuBar().getMenu(0), JMenuItem.class, "Main Menu").doClick());
		chooseDevice(frame, "Polyx device", "Configuration");

		Component diagnostics = tab(pane, "Diagnostics settings");
		select(combo(diagnostics, 0, "Off"), "Warning");
		check(diagnostics, "Area IO", true);
		check(diagnostics, "Area offline cards", true);

		File taz = new File(dir, "polyx.taz");
		save(pane, new File(dir, "polyx"));
		Map<String, byte[]> saved = entries(taz);
		assertEquals("[autostartup.sh, config.xml, reader.md5, readerName.xml]", saved.keySet().toString());

		Element config = xml(saved.get("config.xml"));
		assertEquals("s3cret", element(config, "ipcConfig").getAttribute("ipcPassword"));
		Element r1 = element(config, "reader1");
		assertEquals("KP_t=cl", r1.getAttribute("protocol"));
		assertEquals("38400,e,7,2", r1.getAttribute("baudrate"));
		assertEquals("3", r1.getAttribute("ledflag1"));
		assertEquals("0", r1.getAttribute("ledflag2"));
		assertEquals("0", r1.getAttribute("buzzer"));
		assertFalse(r1.hasAttribute("duoLed"));
		assertEquals("MifareDESFire", element(r1, "t_cl").getAttribute("t_clProto"));
		assertEquals("keystore MifareDESFire", new String(cdata(r1, "keytool")).lines().findFirst().get());
		Element r2 = element(config, "reader2");
		assertEquals("<<Custom protocol>>", element(r2, "t_cl").getAttribute("t_clProto"));
		assertArrayEquals(Files.readAllBytes(protocol.toPath()), cdata(r2, "XMLProto"));
		assertArrayEquals(Files.readAllBytes(keystore.toPath()), cdata(r2, "keytool"));
		Element r3 = element(config, "reader3");
		assertEquals("stxetx", r3.getAttribute("protocol"));
		assertArrayEquals(Files.readAllBytes(protocol.toPath()), cdata(r3, "XMLProto"));
		assertNull(cdata(r3, "keytool"));
		assertEquals("5", element(config, "diagnostics").getAttribute("debugLevel"));
		assertEquals("10004", element(config, "diagnostics").getAttribute("debugArea"));
		Element names = xml(saved.get("readerName.xml"));
		assertEquals("SmartID t=cl", element(names, "reader2").getAttribute("readerName"));

		JFrame second = startProgram();
		chooseDevice(second, "Polyx device", "Configuration");
		Component opened = second.getContentPane();
		open(opened, taz);
		assertEquals("s3cret", new String(find(tab(opened, "General"), JPasswordField.class, p -> true).getPassword()));
		reader1 = tab(opened, "Reader 1");
		assertEquals("Sirius (801-5050)", String.valueOf(combo(reader1, 0, "none").getSelectedItem()));
		assertEquals("38400", tipCombo(reader1, "Baudrate (in BPS)").getSelectedItem());
		assertFalse(find(reader1, JCheckBox.class, c -> "Enable reader buzzer".equals(c.getText())).isSelected());
		assertEquals("Warning", String.valueOf(combo(tab(opened, "Diagnostics settings"), 0, "Off").getSelectedItem()));

		save(opened, new File(dir, "again.taz"));
		Map<String, byte[]> again = entries(new File(dir, "again.taz"));
		assertEquals(new String(saved.get("config.xml")), new String(again.get("config.xml")));
		assertEquals(new String(saved.get("readerName.xml")), new String(again.get("readerName.xml")));
		onEdt(frame::dispose);
		onEdt(second::dispose);
	}

	static final String SIMON_VOSS_EXPORT = "type;addr;WNaddr;IP;chipID;name;PHI;PHIstr\n"
			+ "GN;1;0;10.0.1.1;C1;Tür Nord;0;-\n"
			+ "GN;2;0;10.0.2.1;C2;Tür Süd;0;-\n"
			+ "LN;3;1;10.0.1.17;C3;Büro 1;1;Eingang\n"
			+ "LN;4;2;10.0.2.17;C4;Büro 2;1;Erdgeschoß\n";

	/** Reader 4 of a newly started program's Polyx configuration, set to the Simon Voss reader */
	static Component simonVoss(JFrame frame) throws Exception {
		chooseDevice(frame, "Polyx device", "Configuration");
		Component reader4 = tab(frame.getContentPane(), "Reader 4");
		select(combo(reader4, 0, "none"), "Simon Voss");
		select(combo(reader4, 0, "<<Custom"), "SimonVoss");
		return reader4;
	}

	@Test
	void simonVossRouterNodeIsSavedAndOpenedAgain() throws Exception {
		File csv = new File(dir, "export.csv");
		Files.writeString(csv.toPath(), SIMON_VOSS_EXPORT);
		JFrame frame = startProgram();
		Component reader4 = simonVoss(frame);
		load(reader4, "Load", csv);
		select(waitFor(() -> combo(reader4, 0, "Node 10.0.1.1")), "Node 10.0.2.1(Tür Süd)");
		JPasswordField password = find(tab(frame.getContentPane(), "General"), JPasswordField.class, p -> true);
		onEdt(() -> password.setText("Grüße"));
		File taz = new File(dir, "simonvoss.taz");
		save(frame.getContentPane(), taz);
		Element config = xml(entries(taz).get("config.xml"));
		assertEquals("Grüße", element(config, "ipcConfig").getAttribute("ipcPassword"));
		Element r4 = element(config, "reader4");
		assertEquals("10.0.2.1", r4.getAttribute("baudrate"));
		assertEquals("Tür Süd", element(r4, "specialConfig").getAttribute("name"));
		assertEquals("10.0.2.17", element(r4, "SimonVossNode").getAttribute("IP"));

		JFrame second = startProgram();
		chooseDevice(second, "Polyx device", "Configuration");
		open(second.getContentPane(), taz);
		assertEquals("Grüße", new String(find(tab(second.getContentPane(), "General"), JPasswordField.class, p -> true).getPassword()));
		assertEquals("Node 10.0.2.1(Tür Süd)",
				String.valueOf(combo(tab(second.getContentPane(), "Reader 4"), 0, "Node").getSelectedItem()));
		save(second.getContentPane(), new File(dir, "again.taz"));
		assertEquals(new String(entries(taz).get("config.xml")), new String(entries(new File(dir, "again.taz")).get("config.xml")));
		onEdt(frame::dispose);
		onEdt(second::dispose);
	}

	@Test
	void simonVossWithoutNodeIsRefused() throws Exception {
		JFrame frame = startProgram();
		simonVoss(frame);
		clickLater(button(frame.getContentPane(), JButton.class, "Save"));
		chooseFile(new File(dir, "none.taz"));
		assertEquals("Could not export reader special config", answerMessage());
		assertEquals("Failed to export configuration from 'Reader 4', aborting!", answerMessage());
		Thread.sleep(500);
		assertFalse(new File(dir, "none.taz").exists(), "no TAZ file is written");
		onEdt(frame::dispose);
	}
}
