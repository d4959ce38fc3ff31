/*
 * Tests that the diagnostics panel reads debugLevel and the hexadecimal debugArea mask from
 * polyxSettings XML into its controls and writes them back. A helper imports and then exports on
 * the event thread and returns the exported diagnostics element.
 */
package com.renvavia.kpcontroler.configuration.diagnostics;

import static com.renvavia.kpcontroler.SwingDriver.find;
import static com.renvavia.kpcontroler.SwingDriver.onEdt;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class DiagnosticConfigurationPanelTest {

	static Element exported(DiagnosticConfigurationPanel panel, String config) throws Exception {
		Element in = xml(config.getBytes());
		Element out = xml("<polyxSettings/>".getBytes());
		// The boolean from import && export is dropped, so a null result appears both when export
		// writes no diagnostics and when import returns false.
		onEdt(() -> panel.importConfigXml(in.getOwnerDocument(), in) && panel.exportConfigXml(out.getOwnerDocument(), out));
		return (Element) out.getElementsByTagName("diagnostics").item(0);
	}

	static boolean checked(DiagnosticConfigurationPanel panel, String area) {
		// Fails with NullPointerException if no shown check box has that text.
		return find(panel.getMainClassPane(), JCheckBox.class, c -> c.getText().equals(area)).isSelected();
	}

	@Test
	void areaMaskIsReadAsHexIntoTheAreasAndWrittenBack() throws Exception {
		DiagnosticConfigurationPanel panel = onEdt(() -> new DiagnosticConfigurationPanel(new JTabbedPane()));
		// Read as hex, 30001 has three bits set, matching the three areas asserted checked below.
		Element diagnostics = exported(panel, "<polyxSettings><diagnostics debugLevel='8' debugArea='30001'/></polyxSettings>");
		assertEquals("8", diagnostics.getAttribute("debugLevel"));
		assertEquals("30001", diagnostics.getAttribute("debugArea"));
		assertTrue(checked(panel, "Area Main"));
		assertTrue(checked(panel, "Area offline cards"));
		assertTrue(checked(panel, "Area Mifare/DESFire"));
		assertFalse(checked(panel, "Area Config"));

		assertEquals(null, exported(panel, "<polyxSettings/>"), "a file without diagnostics leaves them unsaved");
	}
}
