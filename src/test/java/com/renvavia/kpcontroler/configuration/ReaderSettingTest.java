/*
 * Tests single reader settings of a Polyx configuration panel by feeding reader XML through a
 * setting's import and export, then checking the attributes and embedded files that come out. Each
 * test gets a fresh panel with an RS422 reader type. setting picks one of the panel's reader
 * settings by display name, roundTrip chains import and export on the event thread, and kpData
 * reads the expected built-in files from the kpData.zip resource.
 */
package com.renvavia.kpcontroler.configuration;

import static com.renvavia.kpcontroler.SwingDriver.answerMessage;
import static com.renvavia.kpcontroler.SwingDriver.onEdt;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.cdata;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.element;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.xml;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.InputStream;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.renvavia.kpcontroler.configuration.polyx.PolyxConfigurationPanel;
import com.renvavia.kpcontroler.configuration.reader.ReaderSetting;
import com.renvavia.kpcontroler.datastore.KpConfigurationDataStore;
import com.renvavia.kpcontroler.settings.AppletSettings;

class ReaderSettingTest {

	PolyxConfigurationPanel panel;

	@BeforeEach
	void createReaderPanel() throws Exception {
		AppletSettings settings = new AppletSettings(new String[0], new JFrame());
		panel = onEdt(() -> new PolyxConfigurationPanel(new JTabbedPane(), null, 1,
				new KpConfigurationDataStore(settings), AppletSettings.ReaderType.READER_TYPE_RS422));
	}

	ReaderSetting setting(String name) {
		// Throws NoSuchElementException if the panel offers no setting of that name.
		return panel.readerSettingList.stream().filter(s -> s.getReaderSettingName().equals(name)).findFirst().get();
	}

	/** imports the reader element into the setting and exports it again */
	static Element roundTrip(ReaderSetting setting, String reader) throws Exception {
		Element in = xml(reader.getBytes());
		// The output element is created in the input's document, so no node has to move between
		// documents. The && skips export when import returns false, and both calls must return
		// true.
		Element out = in.getOwnerDocument().createElement("reader1");
		assertEquals(true, onEdt(() -> setting.importConfigurationXml(in.getOwnerDocument(), in)
				&& setting.exportConfigurationXml(out.getOwnerDocument(), out)));
		return out;
	}

	static byte[] kpData(String name) throws Exception {
		try (InputStream zip = ReaderSettingTest.class.getResourceAsStream("/kpData.zip");
				ZipInputStream in = new ZipInputStream(zip)) {
			// Scans the zip entries in order and returns the first one whose name matches; a
			// missing entry fails with its name.
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
				if (entry.getName().equals(name))
					return in.readAllBytes();
		}
		throw new AssertionError(name);
	}

	@Test
	void baudrateLedFlagsBuzzerAndOneLedGoBackAsTheyCame() throws Exception {
		ReaderSetting sirius = setting("Sirius (801-5050)");
		Element out = roundTrip(sirius, "<reader1 baudrate='57600,o,8,1' ledflag1='2' duoLed='1' buzzer='0'>"
				+ "<t_cl t_clProto='MifareDESFire'/></reader1>");
		assertEquals("KP_t=cl", out.getAttribute("protocol"));
		assertEquals("57600,o,8,1", out.getAttribute("baudrate"));
		assertEquals("2", out.getAttribute("ledflag1"));
		assertEquals("2", out.getAttribute("ledflag2"), "a missing flag lights the state's own LED");
		assertEquals("1", out.getAttribute("duoLed"));
		assertEquals("0", out.getAttribute("buzzer"));

		// The second import omits duoLed and buzzer. The duoLed of 1 from the first import does
		// not survive, so import replaces the earlier state instead of merging into it.
		out = roundTrip(sirius, "<reader1 ledflag1='3' ledflag2='0'><t_cl t_clProto='MifareDESFire'/></reader1>");
		assertEquals("3", out.getAttribute("ledflag1"));
		assertEquals("0", out.getAttribute("ledflag2"));
		assertFalse(out.hasAttribute("duoLed"));
		assertEquals("1", out.getAttribute("buzzer"), "a missing buzzer flag leaves the buzzer on");
	}

	@Test
	void readerWithoutBaudPresetIgnoresAnImportedBaudrate() throws Exception {
		// The none setting has no baud preset, so the 9600 rate read in is not written out.
		assertFalse(roundTrip(setting("none"), "<reader1 baudrate='9600,n,8,1'/>").hasAttribute("baudrate"));
	}

	@Test
	void readerNameThatMatchesNoSettingLeavesTheReaderAtNone() throws Exception {
		Element known = xml("<polyxSettings><reader1 readerName='Sirius (801-5050)'/></polyxSettings>".getBytes());
		Element unknown = xml("<polyxSettings><reader1 readerName='Sirius 9000'/></polyxSettings>".getBytes());
		assertEquals(true, onEdt(() -> panel.importReaderNameXml(known.getOwnerDocument(), known)
				&& panel.importReaderNameXml(unknown.getOwnerDocument(), unknown)));
		// The unknown name replaces the Sirius selection from the first import with none, and
		// importReaderNameXml still returns true for it.
		assertEquals("none", String.valueOf(panel.readerConfigComboBox.getSelectedItem()));
	}

	@Test
	void builtInProtocolBringsItsKeytoolByNameAndCustomOneKeepsItsFiles() throws Exception {
		ReaderSetting smartId = setting("SmartID t=cl");
		Element builtIn = element(roundTrip(smartId, "<reader1><t_cl t_clProto='MifareDESFire'/></reader1>"), "t_cl");
		assertEquals("MifareDESFire", builtIn.getAttribute("t_clProto"));
		// A built-in protocol is exported with two files taken from the kpData.zip resource, the
		// protocol XML and its keytool found by name, each as base64 inside its own child element.
		assertArrayEquals(kpData("readerProtocol/TCL_MifareDESFire.xml"), cdata(builtIn, "XMLProto"));
		assertArrayEquals(kpData("readerProtocol/MifareDESFire.ktl"), cdata(builtIn, "keytool"));

		// The protocol is encoded without line breaks and must come back as the same text. The
		// keytool is MIME encoded with extra line breaks around it and is compared only after
		// decoding, so white space in the CDATA is accepted on import.
		String protocol = Base64.getEncoder().encodeToString("<protocol><keytoolFile>MifareDESFire.ktl</keytoolFile></protocol>".getBytes());
		String keytool = Base64.getMimeEncoder().encodeToString(new byte[100]);
		Element custom = element(roundTrip(smartId, "<reader1><t_cl t_clProto='&lt;&lt;Custom protocol&gt;&gt;'>"
				+ "<XMLProto><![CDATA[" + protocol + "]]></XMLProto><keytool><![CDATA[\n" + keytool + "\n]]></keytool>"
				+ "</t_cl></reader1>"), "t_cl");
		assertEquals("<<Custom protocol>>", custom.getAttribute("t_clProto"));
		assertEquals(protocol, element(custom, "XMLProto").getTextContent());
		assertArrayEquals(new byte[100], cdata(custom, "keytool"));
	}

	@Test
	void customProtocolWithoutFileIsRefused() throws Exception {
		ReaderSetting smartId = setting("SmartID t=cl");
		Element out = xml("<reader1/>".getBytes());
		// Export runs off the event thread because it opens a modal message that blocks until
		// answerMessage closes it; only then does the future complete with false.
		CompletableFuture<Boolean> export = CompletableFuture.supplyAsync(
				() -> smartId.exportConfigurationXml(out.getOwnerDocument(), out));
		assertEquals("Xml protocol is not valid!", answerMessage());
		assertFalse(export.get());
	}
}
