/*
 * Runs the program end to end for the Pluto device. It sets a reader and diagnostics through the
 * configuration pane, saves a TAZ file and checks the XML entries inside it. It then opens that
 * file in a second program window and saves again. The second save must give the same config.xml
 * text, so any value lost or altered on the way through open shows up here.
 */
package com.renvavia.kpcontroler.configuration.pluto;

import static com.renvavia.kpcontroler.SwingDriver.chooseDevice;
import static com.renvavia.kpcontroler.SwingDriver.onEdt;
import static com.renvavia.kpcontroler.SwingDriver.startProgram;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.check;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.combo;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.element;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.entries;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.labelled;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.open;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.save;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.select;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.tab;
import static com.renvavia.kpcontroler.configuration.ConfigurationDriver.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.io.File;
import java.util.Map;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class PlutoConfigurationTest {

	@TempDir
	File dir;

	@Test
	void savesAnOrionReaderAndDiagnosticsAndOpensThemInANewProgram() throws Exception {
		JFrame frame = startProgram();
		chooseDevice(frame, "Pluto device", "Configuration");
		Component pane = frame.getContentPane();

		// The Orion 2 tab's PRT1 interface panel is saved as the reader3 element. Its reader combo
		// is found by a first entry of none and its protocol combo by a first entry beginning with
		// <<Custom.
		Component reader3 = labelled(tab(pane, "Orion 2"), "PRT1 interface");
		select(combo(reader3, 0, "none"), "Vandal proof (801-501x)");
		check(reader3, "Enable Red LED when iProtect sends command: AccessLED", true);
		select(combo(reader3, 0, "<<Custom"), "MifareDESFire");
		Component diagnostics = tab(pane, "Diagnostics settings");
		select(combo(diagnostics, 0, "Off"), "Alert");
		check(diagnostics, "Area Xbee", true);

		File taz = new File(dir, "pluto.taz");
		save(pane, taz);
		Map<String, byte[]> saved = entries(taz);
		Element config = xml(saved.get("config.xml"));
		Element r3 = element(config, "reader3");
		assertEquals("KP_t=cl", r3.getAttribute("protocol"));
		// The test never sets the baudrate; it comes from the chosen Vandal proof reader. The
		// ledflag2 of 3 follows from the AccessLED check box.
		assertEquals("115200,n,8,1", r3.getAttribute("baudrate"));
		assertEquals("3", r3.getAttribute("ledflag2"));
		assertEquals("MifareDESFire", element(r3, "t_cl").getAttribute("t_clProto"));
		assertEquals("", element(config, "reader4").getAttribute("protocol"));
		// The Alert level is stored as 2, and the Xbee area alone is stored as the mask 1000.
		assertEquals("2", element(config, "diagnostics").getAttribute("debugLevel"));
		assertEquals("1000", element(config, "diagnostics").getAttribute("debugArea"));
		assertEquals("Vandal proof (801-501x)",
				element(xml(saved.get("readerName.xml")), "reader3").getAttribute("readerName"));

		JFrame second = startProgram();
		chooseDevice(second, "Pluto device", "Configuration");
		Component opened = second.getContentPane();
		open(opened, taz);
		reader3 = labelled(tab(opened, "Orion 2"), "PRT1 interface");
		assertEquals("Vandal proof (801-501x)", String.valueOf(combo(reader3, 0, "none").getSelectedItem()));
		assertEquals("MifareDESFire", String.valueOf(combo(reader3, 0, "<<Custom").getSelectedItem()));
		save(opened, new File(dir, "again.taz"));
		// Compared as strings, so any change in attribute order or content after the reopen fails
		// the test.
		assertEquals(new String(saved.get("config.xml")), new String(entries(new File(dir, "again.taz")).get("config.xml")));
		onEdt(frame::dispose);
		onEdt(second::dispose);
	}
}
