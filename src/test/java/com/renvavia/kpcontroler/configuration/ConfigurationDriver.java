package com.renvavia.kpcontroler.configuration;

import static com.renvavia.kpcontroler.SwingDriver.answerMessage;
import static com.renvavia.kpcontroler.SwingDriver.button;
import static com.renvavia.kpcontroler.SwingDriver.chooseFile;
import static com.renvavia.kpcontroler.SwingDriver.clickLater;
import static com.renvavia.kpcontroler.SwingDriver.find;
import static com.renvavia.kpcontroler.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.w3c.dom.Element;

/**
 * Works a device configuration pane as a user does: tabs, combo boxes,
 * check boxes and its Open and Save buttons.
 */
public final class ConfigurationDriver {

	private ConfigurationDriver() {
	}

	/** shows the tab of that title and returns its pane */
	public static Component tab(Component root, String title) throws Exception {
		JTabbedPane tabs = find(root, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
		return onEdt(() -> {
			tabs.setSelectedIndex(tabs.indexOfTab(title));
			return tabs.getComponentAt(tabs.indexOfTab(title));
		});
	}

	/** the panel that holds a label with that text */
	public static JPanel labelled(Component root, String label) {
		return find(root, JPanel.class, p -> Arrays.stream(p.getComponents())
				.anyMatch(c -> c instanceof JLabel && label.equals(((JLabel) c).getText())));
	}

	/** the first combo box whose entry at index holds that text */
	public static JComboBox<?> combo(Component root, int index, String text) {
		return find(root, JComboBox.class, c -> c.getItemCount() > index
				&& String.valueOf(c.getItemAt(index)).startsWith(text));
	}

	public static void select(JComboBox<?> combo, String text) throws Exception {
		onEdt(() -> {
			for (int i = 0; i < combo.getItemCount(); i++)
				if (String.valueOf(combo.getItemAt(i)).equals(text)) {
					combo.setSelectedIndex(i);
					return;
				}
			throw new AssertionError("no entry " + text);
		});
	}

	/** sets the check box with that text or tool tip */
	public static void check(Component root, String textOrTip, boolean selected) throws Exception {
		JCheckBox box = find(root, JCheckBox.class,
				c -> textOrTip.equals(c.getText()) || textOrTip.equals(c.getToolTipText()));
		onEdt(() -> box.setSelected(selected));
	}

	/** Protocol or Keystore button: loads that file */
	public static void load(Component root, String button, File file) throws Exception {
		clickLater(button(root, JButton.class, button));
		chooseFile(file);
	}

	public static void save(Component root, File taz) throws Exception {
		clickLater(button(root, JButton.class, "Save"));
		chooseFile(taz);
		String message = answerMessage();
		assertTrue(message.startsWith("TAZ file successfully saved"), message);
	}

	public static void open(Component root, File taz) throws Exception {
		clickLater(button(root, JButton.class, "Open"));
		chooseFile(taz);
		String message = answerMessage();
		assertTrue(message.endsWith("successfully imported"), message);
	}

	/** the entries of a TAZ file (gzip'd tar), by name */
	public static Map<String, byte[]> entries(File taz) throws Exception {
		Map<String, byte[]> entries = new TreeMap<String, byte[]>();
		try (TarArchiveInputStream tar = new TarArchiveInputStream(new GZIPInputStream(new FileInputStream(taz)))) {
			TarArchiveEntry entry;
			while ((entry = tar.getNextEntry()) != null)
				entries.put(entry.getName(), tar.readAllBytes());
		}
		return entries;
	}

	public static Element xml(byte[] data) throws Exception {
		InputStream in = new ByteArrayInputStream(data);
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
	}

	public static Element element(Element root, String name) {
		return (Element) root.getElementsByTagName(name).item(0);
	}

	/** the base64 file in the named child's CDATA, null without that child */
	public static byte[] cdata(Element parent, String name) {
		Element child = element(parent, name);
		return child == null ? null : Base64.getMimeDecoder().decode(child.getTextContent());
	}
}
